/*
 * Samples FFT spectrum data from a BASS channel on a background thread and hands it to listeners
 * on the main thread. A worker Runnable reposts itself every 100 ms while isRunning holds, fills a
 * shared 128-bin array and posts it to the main-thread handler, which also starts and stops the
 * worker thread. setEnabled and setChannel re-evaluate isRunning and call setRunning, which starts
 * at once but delays teardown of the thread by a minute. The message codes 0, 1 and 2 used outside
 * the handler must match its MSG_START, MSG_STOP and MSG_SPECTRUM constants.
 */
package app.audio.effects;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.animation.DecelerateInterpolator;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import app.audio.player.ListenerList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VisualizerEffect implements Effect {

    /**
     * Identifier passed to listeners with each spectrum; the channel actually sampled is
     * audioChannel.
     */
    public final int channel;
    public final ListenerList<Listener> listeners;
    public boolean enabled;
    public boolean attached;
    public int audioChannel = 0;
    /**
     * Worker-thread handler; null while no thread exists, created by MSG_START and cleared by
     * MSG_STOP.
     */
    public Handler handler;

    public final Runnable visualizerTask = new Runnable() {

        // One array is reused for every frame and sent by reference, so both threads lock on it.
        private final float[] spectrum = new float[128];
        private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        private final ByteBuffer buffer = ByteBuffer.allocate(128 * 4).order(ByteOrder.nativeOrder());

        @Override
        public void run() {
            if (isRunning()) {
                // Scheduling the next run first keeps the 100 ms cadence even when the read below
                // is slow or fails.
                handler.postDelayed(this, 100);

                // 128 FFT bins as floats
                if (BASS.BASS_ChannelGetData(audioChannel, buffer, BASS.BASS_DATA_FFT256 | BASS.BASS_DATA_FLOAT) > 0) {
                    synchronized (spectrum) {
                        FloatBuffer fb = buffer.asFloatBuffer();
                        fb.get(spectrum);

                        for (int i = 0; i < spectrum.length; ++i) {
                            // The square root lifts quiet bins before the decelerate curve: a bin
                            // of 0.04 becomes 0.2, then 1-(1-0.2)^2 = 0.36.
                            float scale = androidx.core.math.MathUtils.clamp((float) Math.sqrt((double) spectrum[i]), 0f, 1f);
                            spectrum[i] = interpolator.getInterpolation(scale);
                        }
                    }
                }

                // Sent even when no data was read, in which case listeners receive the previous
                // frame again.
                messageHandler.obtainMessage(2, spectrum).sendToTarget();
            }
        }
    };

    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        private static final int MSG_START = 0;
        private static final int MSG_STOP = 1;
        private static final int MSG_SPECTRUM = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START: {
                    if (handler == null) {
                        HandlerThread thread = new HandlerThread("BVisualizerThread");
                        thread.start();
                        handler = new Handler(thread.getLooper());
                    }

                    // Removing first ensures only one task chain runs on the worker.
                    handler.removeCallbacks(visualizerTask);
                    handler.post(visualizerTask);
                    break;
                }

                case MSG_STOP: {
                    if (handler != null) {
                        handler.removeCallbacks(visualizerTask);
                        // Quitting ends the HandlerThread, and clearing the field makes the next
                        // start create a new one.
                        handler.getLooper().quit();
                        handler = null;
                    }
                    break;
                }

                case MSG_SPECTRUM: {
                    // Checked again here because the state may have changed after the frame was
                    // posted.
                    if (isRunning()) {
                        float[] spectrum = (float[]) msg.obj;

                        if (!listeners.list.isEmpty()) {
                            synchronized (spectrum) {

                                for (Listener listener : listeners.list) {
                                    listener.onSpectrum(channel, spectrum);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    public VisualizerEffect(int channel) {
        this.channel = channel;
        this.listeners = new ListenerList<>();
    }

    @Override
    public boolean isSupported() {
        // Reports unsupported and has no values: the value getters return empty arrays and
        // setValues ignores its input.
        return false;
    }

    @Override
    public void setValues(float[] values) {
        // nothing
    }

    @Override
    public float[] getDefaultValues() {
        return new float[0];
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public float[] getValues() {
        return new float[0];
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setRunning(isRunning());
    }

    @Override
    public void setChannel(int channel) {
        audioChannel = channel;
        setRunning(isRunning());
    }

    public void setRunning(boolean attached) {
        // Cancels a pending delayed stop, so a quick restart keeps the existing thread.
        messageHandler.removeMessages(1);
        if (attached) {
            messageHandler.sendEmptyMessage(0);
        } else {
            if (handler != null) {
                // Stops sampling at once, while the thread itself lives on until the delayed stop
                // fires 60 seconds later.
                handler.removeCallbacks(visualizerTask);
            }
            messageHandler.sendEmptyMessageDelayed(1, 60000);
        }
    }

    public final boolean isRunning() {
        // All three must hold: a valid audio channel, enabled and attached.
        return BassError.isHandleValid(audioChannel) && enabled && attached;
    }

    public interface Listener {
        void onSpectrum(int channel, float[] spectrum);
    }
}
