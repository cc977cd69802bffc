/*
 * Drives player progress updates through messages on a main-looper Handler, so every listener
 * callback runs on the main thread. Subclasses supply play, stop and the state queries.
 * scheduleTick posts a tick message (what 2) carrying position and duration, and each handled tick
 * schedules the next while playing and enabled. Message 1 reports a play-state change and starts
 * ticking when it is true; message 3 reports completion and message 4 an error, with its code in
 * arg1.
 */
package app.audio.clip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

/**
 * 进度轮询
 */
public abstract class ProgressController<Callback extends ProgressController.ProgressListener> implements Handler.Callback {
    /**
     * addListener skips any object already present, compared by equals.
     */
    public final List<Callback> listeners = new LinkedList<>();
    public Handler handler;

    /**
     * Tick interval. scheduleTick replaces any value under 100 with 1000.
     */
    public int delayMs = 1000;
    /**
     * When false, ticks are not forwarded and no new tick is scheduled, which ends the loop.
     */
    public boolean enabled = true;
    /**
     * Read only on completion: when true, onPlayState(false) is not sent.
     */
    public boolean paused = false;

    /**
     * Calls play or stop to match isPlaying, with the effect depending on the subclass.
     */
    public void sync() {
        if (isPlaying()) {
            play();
        } else {
            stop();
        }
    }

    public ProgressController() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void addListener(Callback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public abstract void play();
    public abstract void stop();

    public abstract boolean isPlaying();
    public abstract int getPosition();
    public abstract int getDuration();

    /**
     * 调度下一个Tick
     */
    public final void scheduleTick() {
        if (!enabled) return;
        if (isPlaying()) {
            int delay = delayMs;
            if (delay < 100) delay = 1000;
            // Position and duration are sampled at scheduling time, so listeners get values as old
            // as the delay. For example, delayMs 50 becomes 1000, so values arrive one second
            // late.
            Message message = handler.obtainMessage(2, getPosition(), getDuration());
            handler.sendMessageDelayed(message, delay);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                if (enabled) {
                    for (ProgressListener listener : listeners) {
                        listener.onProgress(msg.arg1, msg.arg2);
                    }
                }
                // 延长轮询
                scheduleTick();
                return true;
            }
            case 1: {
                // obj must hold a Boolean, and the cast unboxes it.
                boolean state = (boolean) msg.obj;
                for (ProgressListener listener : listeners) {
                    listener.onPlayState(state);
                }
                if (state) {
                    // start delay to next tick
                    scheduleTick();
                }
                return true;
            }
            case 3: {
                // 结束事件
                int pos = getPosition();
                for (ProgressListener listener : listeners) {
                    listener.onProgress(pos, pos);
                    if (!paused) {
                        listener.onPlayState(false);
                    }
                    listener.onFinished();
                }
                return true;
            }
            case 4: {
                // 结束事件
                for (ProgressListener listener : listeners) {
                    listener.onPlayState(false);
                    listener.onError(msg.arg1);
                }
                return true;
            }
        }
        // Any other what value is left unhandled here.
        return false;
    }



    /**
     * 进度回调
     */
    public interface ProgressListener {

        /**
         * 进度更新
         */
        void onProgress(int position, int duration);

        /**
         * 状态改变
         */
        void onPlayState(boolean isPlaying);

        /**
         * 结束事件回调
         */
        void onFinished();

        /**
         * 错误
         */
        void onError(int messageId);
    }
}
