/*
 * Checks how the 16-bit mono, 16-bit stereo and 8-bit mono PCM translators turn raw bytes into
 * floats. Each case traces fixed bytes to exact output values, including that a reused output
 * array is cleared after a shorter read.
 */
package com.prisario.audio.processor.pcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class PcmTranslatorTest {

    /**
     * The buffer is returned without flip(), so its position sits after the last byte written.
     */
    private static ByteBuffer bytes(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length);
        for (int value : values) {
            buffer.put((byte) value);
        }
        return buffer;
    }

    @Test
    public void mono16ReadsLittleEndianSignedSamplesAndClearsTheRest() {
        Mono16PcmTranslator translator = new Mono16PcmTranslator(4);
        // For 4 the buffer size is 8 bytes, which is two bytes per 16-bit sample.
        assertEquals(8, translator.getBufferSize());
        // Little-endian pairs: FF 7F is 32767 and maps to 1. 00 80 is -32768 and maps to -1. 00 40
        // is 16384 and maps to 16384/32767. Every slot after the third stays 0.
        float[] out = translator.processBuffer(bytes(0xFF, 0x7F, 0x00, 0x80, 0x00, 0x40), 6);
        assertArrayEquals(new float[]{1f, -1f, 16384f / 32767, 0, 0, 0, 0, 0}, out, 1e-6f);
        // a shorter read leaves nothing of the one before
        out = translator.processBuffer(bytes(0x00, 0x00), 2);
        // The three values from the previous read must be gone, not just overwritten by the one
        // new zero sample.
        assertArrayEquals(new float[8], out, 0f);
    }

    @Test
    public void stereo16SumsBothChannelsOfAFrame() {
        Stereo16PcmTranslator translator = new Stereo16PcmTranslator(2);
        // Frame one sums 0x4000 + 0x4000 = 32768 and divides by 65535. Frame two sums 32767 +
        // (-32768) = -1.
        float[] out = translator.processBuffer(bytes(0x00, 0x40, 0x00, 0x40, 0xFF, 0x7F, 0x00, 0x80), 8);
        assertArrayEquals(new float[]{32768f / 65535, -1f / 65535, 0, 0, 0, 0, 0, 0}, out, 1e-6f);
    }

    @Test
    public void mono8IsUnsignedAroundTheMiddle() {
        // Bytes are read as unsigned and mapped as (v - 128) / 128, so 0 gives -1, 128 gives 0 and
        // 255 gives 127/128.
        float[] out = new Mono8PcmTranslator(3).processBuffer(bytes(0, 128, 255), 3);
        assertArrayEquals(new float[]{-1f, 0f, 127f / 128}, out, 1e-6f);
    }
}
