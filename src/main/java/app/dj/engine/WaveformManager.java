/*
 * Runs one waveform decode at a time and moves its results into a shared holder on the main
 * thread. loadWaveform cancels the previous task and clears the holder before starting the new one
 * on the background executor. handleMessage copies each result from a task that is not cancelled
 * into the holder and hands it to the display.
 */
package app.dj.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;

import app.platform.thread.BackgroundExecutor;

public class WaveformManager implements WaveformCallback, Handler.Callback {
    public final WaveformHolder holder;
    public WaveformTask currentTask;
    public final Handler handler;
    public WaveformDisplay display;

    public WaveformManager(int sampleCount) {
        holder = new WaveformHolder(sampleCount);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public final void loadWaveform(AudioItem source, float div, int count) {
        WaveformTask task = new WaveformDecoder(source, div, count, handler);
        // Tasks compare equal by audio item alone, so reloading the current item is ignored even
        // with a different interval or count.
        if (!task.equals(currentTask)) {
            if (currentTask != null) {
                currentTask.canceller.setDone();
            }
            holder.samples = null;
            holder.bpm = 0;
            currentTask = task;
            BackgroundExecutor.get().execute(currentTask);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (display != null) {
            WaveformResult result = (WaveformResult) msg.obj;
            // Results from a cancelled task are dropped, so a stale decode does not overwrite the
            // new track's data.
            if (!result.canceller.isDone()) {
                holder.samples = result.samples;
                holder.bpm = result.bpm;
                ((MainActivity) display).updateSampleState(holder);
            }
        }
        return true;
    }
}
