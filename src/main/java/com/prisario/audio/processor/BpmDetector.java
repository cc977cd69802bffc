/*
 * Estimates tempo from raw PCM through a native detector. start creates the native instance sized
 * from the translator, each process call converts bytes to floats and feeds them in, and stop
 * frees the instance. The handle field is the only state linking these calls, so process returns 0
 * before start and after stop.
 */
package com.prisario.audio.processor;

import com.prisario.audio.processor.pcm.IPcmTranslator;

import java.nio.ByteBuffer;

/**
 * 分析bpm
 */
public class BpmDetector {
    static {
        // Runs once when the class loads, so the native methods below can be resolved before any
        // instance exists.
        System.loadLibrary("audio_processor");
    }

    private final int mSampleRate;
    private final IPcmTranslator mPcmTranslator;
    private long mAubioPtr;

    public BpmDetector(int mSampleRate, IPcmTranslator mPcmTranslator) {
        this.mSampleRate = mSampleRate;
        this.mPcmTranslator = mPcmTranslator;
    }

    public float process(ByteBuffer byteBuffer, int length) {
        if (mAubioPtr != 0 && mPcmTranslator != null) {
            float[] buffer = mPcmTranslator.processBuffer(byteBuffer, length);
            return processBpm(mAubioPtr, buffer, buffer.length);
        }
        return 0;
    }

    public void start() {
        if (mAubioPtr == 0 && mPcmTranslator != null) {
            mAubioPtr = initBpmDetector(mPcmTranslator.getBufferSize(), mPcmTranslator.getHopSize(),
                    mSampleRate);
        }
    }

    public void stop() {
        if (mAubioPtr != 0) {
            releaseBpmDetector(mAubioPtr);
            mAubioPtr = 0;
        }
    }

    private native long initBpmDetector(int bufferSize, int hopSize, int sampleRate);

    private native float processBpm(long ptr, float[] buffer, int size);

    private native void releaseBpmDetector(long ptr);
}
