/*
 * Data a waveform task posts; the shared canceller tells receivers whether the task was cancelled.
 */
package app.dj.engine;

import app.platform.OneShotFlag;

public class WaveformResult {
    public int state;
    public float bpm;
    public float[] samples;
    public final OneShotFlag canceller;

    public WaveformResult(OneShotFlag canceller) {
        this.canceller = canceller;
    }
}
