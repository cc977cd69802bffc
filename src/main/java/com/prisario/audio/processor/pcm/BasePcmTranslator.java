/*
 * Holds the format and one reusable float buffer that subclasses overwrite on every processBuffer
 * call. A returned array therefore holds its values only until the next call.
 */
package com.prisario.audio.processor.pcm;

public abstract class BasePcmTranslator implements IPcmTranslator {
    public final int mHopSize;
    public final int mChannelCount;
    public final int mBits;
    public final int mBufferSize;
    public final float[] mBuffer;

    public BasePcmTranslator(int hopSize, int channelCount, int bits) {
        this.mHopSize = hopSize;
        this.mChannelCount = channelCount;
        this.mBits = bits;
        // Byte count of one hop: 16-bit stereo with hop 512 gives 2 * 512 * 2 = 2048, and the
        // float buffer gets the same length.
        this.mBufferSize = (bits / Byte.SIZE) * hopSize * channelCount;
        mBuffer = new float[mBufferSize];
    }

    @Override
    public int getBits() {
        return mBits;
    }

    @Override
    public int getBufferSize() {
        return mBufferSize;
    }

    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public int getHopSize() {
        return mHopSize;
    }
}
