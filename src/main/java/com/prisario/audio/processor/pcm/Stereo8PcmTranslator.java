/*
 * Mixes unsigned 8-bit stereo PCM down to one float per two-byte frame, written into a zeroed
 * shared buffer.
 */
package com.prisario.audio.processor.pcm;

import androidx.core.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Stereo8PcmTranslator extends BasePcmTranslator {
    public Stereo8PcmTranslator(int hopSize) {
        super(hopSize, 2, 8);
    }

    @Override
    public float[] processBuffer(ByteBuffer byteBuffer, int length) {
        Arrays.fill(mBuffer, 0);
        for (int i = 0; i < length / 2; i++) {
            int valLeft = ((byteBuffer.get(i * 2) & 0xFF) - 128);
            int valRight = ((byteBuffer.get(i * 2 + 1) & 0xFF) - 128);
            // The two centered values sum to -256..254, so dividing by 256 averages them. Inputs
            // of 127 and 127 give 254 / 256, about 0.99.
            mBuffer[i] = MathUtils.clamp((valLeft + valRight) / (float) (1 << 8), -1, 1);
        }
        return mBuffer;
    }
}
