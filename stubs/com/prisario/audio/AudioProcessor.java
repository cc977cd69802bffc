// Stand-in for the common part of the native renderers of com.prisario.audio (AudioMerger, AudioMixer,
// AudioTranscoder): sources decoded from WAV or MP3 files, cut, given gain and resampled to stereo at the
// output rate, put together by the subclass, faded in and out, and encoded to WAV or MP3 through AudioCodec.
package com.prisario.audio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.audio.Pcm;

public abstract class AudioProcessor {
    public static final int RESULT_OK = 0;
    /** The output format has no encoder here (only 1 wav and 2 mp3 have one; 3 aac, 4 flac, 5 m4a do not). */
    public static final int ERROR_UNSUPPORTED_FORMAT = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_CANCELLED = 3;
    static final int CHANNELS = 2;

    public interface Listener {
        void onProgress(AudioProcessor processor, int progress);
    }

    static final class Source {
        String path;
        long startMs;
        /** 0 or less: to the end of the file. */
        long durationMs;
        float gain = 1;
    }

    final List<Source> sources = new ArrayList<>();
    /** Seconds. */
    public float fadeIn;
    public float fadeOut;
    public int audioFormat = AudioCodec.CODEC_MP3;
    public int bitrate = 192000;
    public int sampleRate = 44100;
    public volatile boolean cancelled;
    public int progress;
    public Listener listener;

    public void setFadeIn(float seconds) {
        fadeIn = seconds;
    }

    public void setFadeOut(float seconds) {
        fadeOut = seconds;
    }

    public void setAudioFormat(int format) {
        audioFormat = format;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void cancel() {
        cancelled = true;
    }

    void add(String path, long startMs, long durationMs, float gain) {
        Source source = new Source();
        source.path = path;
        source.startMs = startMs;
        source.durationMs = durationMs;
        source.gain = gain;
        sources.add(source);
    }

    /** Puts the decoded parts (interleaved stereo at sampleRate) into one. */
    abstract float[] render(List<float[]> parts);

    /**
     * Renders into outputPath on the calling thread, reporting progress 0..100 to the listener.
     * Returns RESULT_OK or an ERROR_ code.
     */
    public int start(String outputPath) {
        if (audioFormat != AudioCodec.CODEC_WAV && audioFormat != AudioCodec.CODEC_MP3) {
            return ERROR_UNSUPPORTED_FORMAT;
        }
        long codec = 0;
        try {
            List<float[]> parts = new ArrayList<>();
            for (Source source : sources) {
                if (cancelled) {
                    return ERROR_CANCELLED;
                }
                parts.add(load(source));
                setProgress(parts.size() * 50 / sources.size());
            }
            float[] out = render(parts);
            fade(out);
            codec = AudioCodec.create(true);
            AudioCodec.setParami(codec, "key_sample_rate", sampleRate);
            AudioCodec.setParami(codec, "key_channels", CHANNELS);
            AudioCodec.setParami(codec, "key_bit_rate", bitrate);
            if (!AudioCodec.openEncoder(codec, outputPath, audioFormat)) {
                return ERROR_IO;
            }
            byte[] buffer = new byte[AudioCodec.FRAME_SIZE * CHANNELS * 2];
            for (int i = 0; i < out.length; ) {
                if (cancelled) {
                    return ERROR_CANCELLED;
                }
                int n = Math.min(buffer.length / 2, out.length - i);
                for (int j = 0; j < n; j++) {
                    int v = Math.max(-32768, Math.min(32767, Math.round(out[i + j])));
                    buffer[j * 2] = (byte) v;
                    buffer[j * 2 + 1] = (byte) (v >> 8);
                }
                if (AudioCodec.write(codec, buffer, n / CHANNELS) < 0) {
                    return ERROR_IO;
                }
                i += n;
                setProgress(50 + (int) (50L * i / out.length));
            }
            AudioCodec.close(codec);
            codec = 0;
            setProgress(100);
            return RESULT_OK;
        } catch (IOException | RuntimeException e) {
            return ERROR_IO;
        } finally {
            if (codec != 0) {
                AudioCodec.release(codec);
            }
        }
    }

    float[] load(Source source) throws IOException {
        Pcm pcm = Pcm.decode(source.path).convert(sampleRate, CHANNELS);
        int from = (int) Math.min(pcm.frames(), Math.max(0, source.startMs) * sampleRate / 1000);
        int to = source.durationMs > 0 ? (int) Math.min(pcm.frames(), from + source.durationMs * sampleRate / 1000) : pcm.frames();
        float[] part = new float[(to - from) * CHANNELS];
        for (int i = 0; i < part.length; i++) {
            part[i] = pcm.data[from * CHANNELS + i] * source.gain;
        }
        return part;
    }

    void fade(float[] out) {
        int frames = out.length / CHANNELS;
        int in = Math.min(frames, Math.round(fadeIn * sampleRate));
        int end = Math.min(frames, Math.round(fadeOut * sampleRate));
        for (int f = 0; f < frames; f++) {
            float g = Math.min(f < in ? (float) f / in : 1, frames - f <= end ? (float) (frames - f - 1) / end : 1);
            for (int c = 0; c < CHANNELS; c++) {
                out[f * CHANNELS + c] *= g;
            }
        }
    }

    void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            if (listener != null) {
                listener.onProgress(this, progress);
            }
        }
    }
}
