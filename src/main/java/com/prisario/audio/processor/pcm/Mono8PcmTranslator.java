/*
 * Turns unsigned 8-bit mono PCM into floats, one per byte, after zeroing the shared buffer.
 */
package com.prisario.audio.processor.pcm;

import androidx.core.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Mono8PcmTranslator extends BasePcmTranslator {
    public Mono8PcmTranslator(int hopSize) {
        super(hopSize, 1, 8);
    }

    @Override
    public float[] processBuffer(ByteBuffer byteBuffer, int length) {
        Arrays.fill(mBuffer, 0);
        for (int i = 0; i < length; i++) {
            int mask = ((byteBuffer.get(i) & 0xFF) - 128);
            // The byte is first centered to -128..127. The divisor is 1 << 7 = 128 because
            // subtraction binds tighter than the shift, so -128 maps to -1 and 127 to about 0.99.
            mBuffer[i] = MathUtils.clamp(mask / (float) (1 << 8 - 1), -1, 1);
        }
        return mBuffer;
    }
}
