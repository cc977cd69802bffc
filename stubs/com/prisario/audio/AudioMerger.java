// Stand-in for the native renderer com.prisario.audio.AudioMerger: plays its sources one after another,
// with a gap of silence or a cross-fade between them (see AudioProcessor for the rest).
package com.prisario.audio;

import java.util.List;

public class AudioMerger extends AudioProcessor {
    public float crossSecond;
    public float intervalSecond;

    public void addAudioSource(String path, long startMs, long durationMs, float gain) {
        add(path, startMs, durationMs, gain);
    }

    public void setCrossSecond(float seconds) {
        crossSecond = seconds;
    }

    public void setIntervalSecond(float seconds) {
        intervalSecond = seconds;
    }

    @Override
    float[] render(List<float[]> parts) {
        int n = parts.size();
        int gap = Math.max(0, Math.round(intervalSecond * sampleRate));
        int cross = Math.max(0, Math.round(crossSecond * sampleRate));
        // overlaps[i]: frames that part i shares with part i - 1, faded across
        int[] overlaps = new int[n + 1];
        int[] offsets = new int[n];
        int end = 0;
        for (int i = 0; i < n; i++) {
            int frames = parts.get(i).length / CHANNELS;
            if (i > 0) {
                overlaps[i] = Math.min(cross, Math.min(frames, parts.get(i - 1).length / CHANNELS));
                end += gap - overlaps[i];
            }
            offsets[i] = end;
            end += frames;
        }
        float[] out = new float[end * CHANNELS];
        for (int i = 0; i < n; i++) {
            float[] part = parts.get(i);
            int frames = part.length / CHANNELS;
            for (int f = 0; f < frames; f++) {
                float g = Math.min(f < overlaps[i] ? (f + 1f) / (overlaps[i] + 1) : 1,
                        frames - f <= overlaps[i + 1] ? (frames - f) / (overlaps[i + 1] + 1f) : 1);
                for (int c = 0; c < CHANNELS; c++) {
                    out[(offsets[i] + f) * CHANNELS + c] += part[f * CHANNELS + c] * g;
                }
            }
        }
        return out;
    }
}
