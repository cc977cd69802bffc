/*
 * Converts raw PCM bytes to float samples and reports the format sizes used to set up detection.
 */
package com.prisario.audio.processor.pcm;

import java.nio.ByteBuffer;

public interface IPcmTranslator {
    float[] processBuffer(ByteBuffer byteBuffer, int length);

    int getBits();

    int getBufferSize();

    int getChannelCount();

    int getHopSize();
}
