/*
 * Base Runnable for waveform work, holding its inputs, a handler for updates and a cancellation
 * flag that its results share.
 */
package app.dj.engine;

import android.os.Handler;

import com.prisario.mix.data.AudioItem;

import app.platform.OneShotFlag;

public abstract class WaveformTask implements Runnable {
    public final AudioItem audioItem;
    public final Handler handler;
    public final float sampleInterval;
    public final int sampleCount;
    public final OneShotFlag canceller;

    public WaveformTask(AudioItem audioItem, float sampleInterval, int sampleCount, Handler handler) {
        this.audioItem = audioItem;
        this.sampleInterval = sampleInterval;
        this.sampleCount = sampleCount;
        this.handler = handler;
        canceller = new OneShotFlag();
    }

    /**
     * Stamps the state on the result and sends it as a message with what 0 to the handler's
     * thread.
     */
    public void postProgress(int state, WaveformResult result) {
        result.state = state;
        handler.obtainMessage(0, result).sendToTarget();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WaveformTask task = (WaveformTask) o;
        // Only the class and the audio item decide equality, which WaveformManager uses to skip
        // duplicate loads.
        return audioItem.equals(task.audioItem);
    }
}
