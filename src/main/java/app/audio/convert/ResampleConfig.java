/*
 * Target sample rate and channel count passed to the decoder's resampler.
 */
package app.audio.convert;

public class ResampleConfig {
    public int sampleRate = 44100;
    public int channels = 2;

    public ResampleConfig(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
