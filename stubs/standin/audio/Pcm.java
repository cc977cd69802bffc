// Shared by the stand-ins for the BASS engine (com.un4seen.bass) and the com.prisario.audio codec:
// 16-bit PCM decoded from a WAV (RIFF) or MP3 (javazoom jlayer) file, with linear resampling.
package standin.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

public final class Pcm {
    public final int sampleRate;
    public final int channels;
    /** Interleaved samples. */
    public final short[] data;

    public Pcm(int sampleRate, int channels, short[] data) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.data = data;
    }

    public int frames() {
        return data.length / channels;
    }

    public long durationMs() {
        return frames() * 1000L / sampleRate;
    }

    /** The channels of a frame averaged, in -1..1. */
    public float mono(int frame) {
        int sum = 0;
        for (int c = 0; c < channels; c++) {
            sum += data[frame * channels + c];
        }
        return sum / (32768f * channels);
    }

    /**
     * Only WAV (RIFF) and MP3 are decoded here, and any other file is handed to the MP3 decoder,
     * whereas BASS itself also opens OGG and AIFF files.
     */
    public static Pcm decode(String path) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            in.mark(12);
            byte[] head = new byte[12];
            int n = 0;
            for (int r; n < 12 && (r = in.read(head, n, 12 - n)) > 0; ) {
                n += r;
            }
            in.reset();
            if (n == 12 && "RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    && "WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return readWav(new DataInputStream(in));
            }
            return readMp3(in);
        }
    }

    static Pcm readWav(DataInputStream in) throws IOException {
        in.skipBytes(12);
        int format = 0, channels = 0, rate = 0, bits = 0;
        byte[] id = new byte[4];
        while (true) {
            in.readFully(id);
            long size = readInt(in) & 0xffffffffL;
            String name = new String(id, StandardCharsets.US_ASCII);
            if (name.equals("fmt ")) {
                byte[] b = new byte[(int) size];
                in.readFully(b);
                format = u16(b, 0);
                channels = u16(b, 2);
                rate = u16(b, 4) | u16(b, 6) << 16;
                bits = u16(b, 14);
                if (format == 0xFFFE && size >= 26) {
                    format = u16(b, 24);
                }
            } else if (name.equals("data")) {
                if (channels == 0 || rate == 0 || !(format == 1 && bits % 8 == 0 && bits <= 32 || format == 3 && bits == 32)) {
                    throw new IOException("Unsupported WAV format " + format + "/" + bits);
                }
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int r; raw.size() < size && (r = in.read(buf, 0, (int) Math.min(buf.length, size - raw.size()))) > 0; ) {
                    raw.write(buf, 0, r);
                }
                byte[] b = raw.toByteArray();
                int bytes = bits / 8;
                short[] out = new short[b.length / bytes / channels * channels];
                for (int i = 0, p = 0; i < out.length; i++, p += bytes) {
                    if (format == 3) {
                        int v = u16(b, p) | u16(b, p + 2) << 16;
                        out[i] = (short) Math.max(-32768, Math.min(32767, Math.round(Float.intBitsToFloat(v) * 32767)));
                    } else if (bytes == 1) {
                        out[i] = (short) (((b[p] & 0xff) - 128) << 8);
                    } else {
                        // the two most significant bytes of a little-endian sample
                        out[i] = (short) (b[p + bytes - 1] << 8 | b[p + bytes - 2] & 0xff);
                    }
                }
                return new Pcm(rate, channels, out);
            } else {
                in.skipBytes((int) size);
            }
            if ((size & 1) != 0) {
                in.skipBytes(1);
            }
        }
    }

    static Pcm readMp3(InputStream in) throws IOException {
        Bitstream stream = new Bitstream(in);
        Decoder decoder = new Decoder();
        short[] out = new short[65536];
        int length = 0, rate = 0, channels = 0;
        try {
            Header header;
            while ((header = stream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, stream);
                rate = buffer.getSampleFrequency();
                channels = buffer.getChannelCount();
                int n = buffer.getBufferLength();
                if (length + n > out.length) {
                    out = Arrays.copyOf(out, Math.max(out.length * 2, length + n));
                }
                System.arraycopy(buffer.getBuffer(), 0, out, length, n);
                length += n;
                stream.closeFrame();
            }
        } catch (JavaLayerException | RuntimeException e) {
            // a damaged frame ends the file; what was decoded before it is kept
            if (length == 0) {
                throw new IOException("Not an audio file", e);
            }
        } finally {
            try {
                stream.close();
            } catch (JavaLayerException ignored) {
            }
        }
        if (length == 0 || channels == 0) {
            throw new IOException("Not an audio file");
        }
        return new Pcm(rate, channels, Arrays.copyOf(out, length / channels * channels));
    }

    /** Linear resampling to rate; channels are averaged down to mono or repeated up. */
    public Pcm convert(int rate, int outChannels) {
        if (rate == sampleRate && outChannels == channels) {
            return this;
        }
        int inFrames = frames();
        int outFrames = (int) ((long) inFrames * rate / sampleRate);
        short[] out = new short[outFrames * outChannels];
        double step = (double) sampleRate / rate;
        for (int i = 0; i < outFrames; i++) {
            double pos = i * step;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double t = pos - i0;
            for (int c = 0; c < outChannels; c++) {
                double a = sample(i0, c, outChannels);
                out[i * outChannels + c] = (short) Math.round(a + (sample(i1, c, outChannels) - a) * t);
            }
        }
        return new Pcm(rate, outChannels, out);
    }

    private double sample(int frame, int channel, int outChannels) {
        if (outChannels == 1 && channels > 1) {
            return mono(frame) * 32768.0;
        }
        return data[frame * channels + channel % channels];
    }

    private static int u16(byte[] b, int p) {
        return b[p] & 0xff | (b[p + 1] & 0xff) << 8;
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }
}
