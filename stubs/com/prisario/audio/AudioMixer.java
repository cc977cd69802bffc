// Stand-in for the native renderer com.prisario.audio.AudioMixer: plays its sources together from the
// start, as long as the longest (see AudioProcessor for the rest).
package com.prisario.audio;

import java.util.List;

public class AudioMixer extends AudioProcessor {

    public void addAudioSource(String path, long startMs, long durationMs, float gain) {
        add(path, startMs, durationMs, gain);
    }

    @Override
    float[] render(List<float[]> parts) {
        int length = 0;
        for (float[] part : parts) {
            length = Math.max(length, part.length);
        }
        float[] out = new float[length];
        for (float[] part : parts) {
            for (int i = 0; i < part.length; i++) {
                out[i] += part[i];
            }
        }
        return out;
    }
}
