/*
 * Turns 16-bit mono little-endian PCM into floats in [-1, 1]. The shared buffer is zeroed first,
 * so entries past length / 2 stay 0.
 */
package com.prisario.audio.processor.pcm;

import androidx.core.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Mono16PcmTranslator extends BasePcmTranslator {
    public Mono16PcmTranslator(int hopSize) {
        super(hopSize, 1, 16);
    }

    @Override
    public float[] processBuffer(ByteBuffer byteBuffer, int length) {
        Arrays.fill(mBuffer, 0);
        for (int i = 0; i < length / (Short.SIZE / Byte.SIZE); i++) {
            // The high byte is not masked, so its sign carries into the result and gives a signed
            // value. -32768 divides to just below -1 and is clamped.
            int mask = (byteBuffer.get(i * 2) & 0xFF) | (byteBuffer.get(i * 2 + 1) << 8);
            mBuffer[i] = MathUtils.clamp(mask / (float) ((1 << 15) - 1), -1, 1);
        }
        return mBuffer;
    }
}
