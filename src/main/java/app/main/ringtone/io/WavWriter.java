/*
 * The constructor writes a header with a zero data size. write appends PCM bytes and adds them to
 * dataLength. updateHeader reopens the file by path and overwrites its first 44 bytes with
 * header(dataLength). This needs output and path to point to the same file. With autoUpdateHeader
 * off, the sizes are right only after close.
 */
package app.main.ringtone.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM as a WAV file: a 44-byte header, then the data. The header's sizes are
 * rewritten through the file's path after each write (autoUpdateHeader) or on close.
 */
public class WavWriter implements Closeable {
    public final OutputStream output;
    public final String path;
    public final int sampleRate;
    public final int channels;
    public boolean autoUpdateHeader = true;
    public long dataLength;

    public WavWriter(OutputStream output, String path, int sampleRate, int channels) throws IOException {
        this.output = output;
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        output.write(header(0));
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        output.write(buffer, offset, length);
        dataLength += length;
        if (autoUpdateHeader) {
            // Flushed first so the counted bytes are in the file before its header is rewritten.
            output.flush();
            updateHeader();
        }
    }

    public byte[] header(long dataLength) {
        byte[] h = new byte[44];
        // For 44100 Hz stereo: 44100 × 2 × 2 = 176400 bytes per second.
        int byteRate = sampleRate * channels * 2;
        put(h, 0, "RIFF");
        // The RIFF size counts everything after its own field: the 36 remaining header bytes plus
        // the data.
        putInt(h, 4, (int) (dataLength + 36));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        // Format 1 is PCM; the unset high bytes of these two-byte fields stay zero.
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        // Block align: bytes per frame, 4 for 16-bit stereo.
        h[32] = (byte) (channels * 2);
        h[34] = 16;
        put(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    public void updateHeader() throws IOException {
        // Mode "rw" does not truncate, so only the header bytes are replaced and the data stays.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.write(header(dataLength));
        }
    }

    @Override
    public void close() throws IOException {
        output.flush();
        output.close();
        updateHeader();
    }

    private static void put(byte[] h, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, lowest byte first: 176400 (0x2B110) is stored as 10 B1 02 00.
            h[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
