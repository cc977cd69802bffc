// Stand-in for the native codec com.prisario.audio.AudioCodec: a handle decodes a WAV or MP3 file
// (standin.audio.Pcm, resampled as asked) into 16-bit frames, or encodes 16-bit frames to WAV, or to MP3
// through de.sciss jump3r. Other output codecs are refused (openEncoder returns false).
package com.prisario.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import standin.audio.Pcm;

public class AudioCodec {
    public static final int CODEC_WAV = 1;
    public static final int CODEC_MP3 = 2;
    static final int FRAME_SIZE = 1152;

    static final class Codec {
        final boolean encoder;
        final Map<String, Integer> params = new ConcurrentHashMap<>();
        Pcm pcm;
        int frame;
        RandomAccessFile file;
        LameEncoder mp3;
        byte[] mp3Buffer;
        boolean finished;

        Codec(boolean encoder) {
            this.encoder = encoder;
        }

        int param(String key, int fallback) {
            Integer value = params.get(key);
            return value == null || value <= 0 ? fallback : value;
        }
    }

    static final Map<Long, Codec> codecs = new ConcurrentHashMap<>();
    static final AtomicLong lastHandle = new AtomicLong();

    public static long create(boolean encoder) {
        long handle = lastHandle.incrementAndGet();
        codecs.put(handle, new Codec(encoder));
        return handle;
    }

    public static void setParami(long handle, String key, int value) {
        Codec codec = codecs.get(handle);
        if (codec != null) {
            codec.params.put(key, value);
        }
    }

    public static int getParami(long handle, String key) {
        Codec codec = codecs.get(handle);
        return codec == null ? 0 : codec.param(key, 0);
    }

    /** Decodes the file; key_sample_rate and key_channels then give the output format (key_resample_* if set). */
    public static boolean openDecoder(long handle, String path) {
        Codec codec = codecs.get(handle);
        if (codec == null || codec.encoder) {
            return false;
        }
        try {
            Pcm pcm = Pcm.decode(path);
            codec.pcm = pcm.convert(codec.param("key_resample_sample_rate", pcm.sampleRate), codec.param("key_resample_channels", pcm.channels));
        } catch (IOException e) {
            return false;
        }
        codec.frame = 0;
        codec.params.put("key_sample_rate", codec.pcm.sampleRate);
        codec.params.put("key_channels", codec.pcm.channels);
        codec.params.put("key_duration", (int) codec.pcm.durationMs());
        codec.params.put("key_frame_size", FRAME_SIZE);
        return true;
    }

    /** Reads up to frames 16-bit little-endian frames; 0 at the end, -1 on error. */
    public static int read(long handle, byte[] buffer, int frames) {
        Codec codec = codecs.get(handle);
        if (codec == null || codec.pcm == null) {
            return -1;
        }
        int channels = codec.pcm.channels;
        int count = Math.min(Math.min(frames, buffer.length / (channels * 2)), codec.pcm.frames() - codec.frame);
        for (int i = 0, s = codec.frame * channels; i < count * channels; i++, s++) {
            short v = codec.pcm.data[s];
            buffer[i * 2] = (byte) v;
            buffer[i * 2 + 1] = (byte) (v >> 8);
        }
        codec.frame += count;
        return count;
    }

    /** Opens path for CODEC_WAV or CODEC_MP3 at key_sample_rate, key_channels and key_bit_rate. */
    public static boolean openEncoder(long handle, String path, int codecType) {
        Codec codec = codecs.get(handle);
        if (codec == null || !codec.encoder || codecType != CODEC_WAV && codecType != CODEC_MP3) {
            return false;
        }
        int rate = codec.param("key_sample_rate", 44100);
        int channels = codec.param("key_channels", 2);
        try {
            if (codecType == CODEC_MP3) {
                codec.mp3 = new LameEncoder(new AudioFormat(rate, 16, channels, true, false), codec.param("key_bit_rate", 128000) / 1000,
                        channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
                codec.mp3Buffer = new byte[codec.mp3.getMP3BufferSize()];
            }
            codec.file = new RandomAccessFile(path, "rw");
            codec.file.setLength(0);
            if (codecType == CODEC_WAV) {
                codec.file.write(new byte[44]);
            }
        } catch (IOException | RuntimeException e) {
            codec.mp3 = null;
            return false;
        }
        codec.params.put("key_frame_size", FRAME_SIZE);
        return true;
    }

    /** Encodes frames 16-bit little-endian frames from buffer; returns the frames taken or -1. */
    public static int write(long handle, byte[] buffer, int frames) {
        Codec codec = codecs.get(handle);
        if (codec == null || codec.file == null || codec.finished) {
            return -1;
        }
        int length = Math.min(buffer.length, frames * codec.param("key_channels", 2) * 2);
        try {
            if (codec.mp3 == null) {
                codec.file.write(buffer, 0, length);
            } else {
                for (int offset = 0, step = codec.mp3.getPCMBufferSize(); offset < length; offset += step) {
                    int n = codec.mp3.encodeBuffer(buffer, offset, Math.min(step, length - offset), codec.mp3Buffer);
                    codec.file.write(codec.mp3Buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        return frames;
    }

    /** Writes what the encoder still holds (and the WAV header); no frames are taken after it. */
    public static void flush(long handle) {
        Codec codec = codecs.get(handle);
        if (codec == null || codec.file == null || codec.finished) {
            return;
        }
        codec.finished = true;
        try {
            if (codec.mp3 != null) {
                codec.file.write(codec.mp3Buffer, 0, codec.mp3.encodeFinish(codec.mp3Buffer));
            } else {
                int channels = codec.param("key_channels", 2), rate = codec.param("key_sample_rate", 44100);
                int size = (int) codec.file.length();
                codec.file.seek(0);
                codec.file.writeBytes("RIFF");
                codec.file.writeInt(Integer.reverseBytes(size - 8));
                codec.file.writeBytes("WAVEfmt ");
                codec.file.writeInt(Integer.reverseBytes(16));
                codec.file.writeShort(Short.reverseBytes((short) 1));
                codec.file.writeShort(Short.reverseBytes((short) channels));
                codec.file.writeInt(Integer.reverseBytes(rate));
                codec.file.writeInt(Integer.reverseBytes(rate * channels * 2));
                codec.file.writeShort(Short.reverseBytes((short) (channels * 2)));
                codec.file.writeShort(Short.reverseBytes((short) 16));
                codec.file.writeBytes("data");
                codec.file.writeInt(Integer.reverseBytes(size - 44));
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** Finishes an open output and frees the handle. */
    public static void close(long handle) {
        flush(handle);
        Codec codec = codecs.remove(handle);
        if (codec == null) {
            return;
        }
        if (codec.mp3 != null) {
            codec.mp3.close();
        }
        try {
            if (codec.file != null) {
                codec.file.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void release(long handle) {
        close(handle);
    }
}
