// Stand-in for the native renderer com.prisario.audio.AudioTranscoder: one source, cut and given gain,
// written in the chosen format, bitrate and sample rate (see AudioProcessor for the rest).
package com.prisario.audio;

import java.util.List;

public class AudioTranscoder extends AudioProcessor {

    public AudioTranscoder() {
        add(null, 0, 0, 1);
    }

    public void setDataSource(String path) {
        sources.get(0).path = path;
    }

    public void setGain(float gain) {
        sources.get(0).gain = gain;
    }

    public void setStartPos(long startMs) {
        sources.get(0).startMs = startMs;
    }

    public void setDuration(long durationMs) {
        sources.get(0).durationMs = durationMs;
    }

    @Override
    float[] render(List<float[]> parts) {
        return parts.get(0);
    }
}
