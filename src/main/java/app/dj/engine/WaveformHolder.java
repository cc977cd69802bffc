/*
 * Latest waveform samples and tempo that WaveformManager keeps for the display.
 */
package app.dj.engine;

public class WaveformHolder {
    public final int sampleCount;
    public float[] samples;
    public float bpm;

    public WaveformHolder(int sampleCount) {
        this.sampleCount = sampleCount;
    }
}
