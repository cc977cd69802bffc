/*
 * Mixes 16-bit stereo little-endian PCM down to one float per frame. It reads four bytes per frame
 * and writes into a zeroed shared buffer.
 */
package com.prisario.audio.processor.pcm;

import androidx.core.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Stereo16PcmTranslator extends BasePcmTranslator {
    public Stereo16PcmTranslator(int hopSize) {
        super(hopSize, 2, 16);
    }

    @Override
    public float[] processBuffer(ByteBuffer byteBuffer, int length) {
        Arrays.fill(mBuffer, 0);
        for (int i = 0; i < length / (2 * (Short.SIZE / Byte.SIZE)); i++) {
            int maskLeft = (byteBuffer.get(i * (Short.SIZE / Byte.SIZE) * 2) & 0xFF) | (byteBuffer.get(i * (Short.SIZE / Byte.SIZE) * 2 + 1) << 8);
            int maskRight = (byteBuffer.get(i * (Short.SIZE / Byte.SIZE) * 2 + 2) & 0xFF) | (byteBuffer.get(i * (Short.SIZE / Byte.SIZE) * 2 + 3) << 8);
            // Summing both signed channels and dividing by 65535 averages them into [-1, 1]. Two
            // full-scale 32767 samples give 65534 / 65535, just under 1.
            mBuffer[i] = MathUtils.clamp((maskLeft + maskRight) / (float) ((1 << 16) - 1), -1, 1);
        }
        return mBuffer;
    }
}
