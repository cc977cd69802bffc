/*
 * Samples a playback position on one shared background HandlerThread and delivers it to the main
 * thread: postOnce takes a single sample, and startPeriodic repeats every intervalMs while running
 * is true. Both runnables call callback.getPosition on the background thread and send the result
 * as arg1 of a message to mainHandler, whose handleMessage calls onTick on the main thread.
 * Clearing running stops rescheduling and drops periodic ticks already queued, but ticks from
 * postOnce are still delivered.
 */
package app.audio.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 播放定时器
 * 使用单一 HandlerThread 避免多线程开销
 */
public class PlaybackTimer implements Handler.Callback {

    private static final int MSG_TICK = 1;

    private static final int MSG_PERIODIC_TICK = 2;

    /**
     * Built lazily in getSharedHandler with double-checked locking; volatile so other threads see
     * the handler only once it is fully constructed. Every PlaybackTimer shares this one thread.
     */
    public static volatile Handler sharedHandler;

    public static final Object lock = new Object();


    public interface TimerTickListener {
        int getPosition();
        void onTick(int position);
    }


    public final long intervalMs;
    public final TimerTickListener callback;
    public final Handler mainHandler;
    /**
     * Controls both rescheduling in periodicUpdate and delivery in handleMessage; callers stop the
     * timer by setting it to false.
     */
    public boolean running;

    /**
     * 创建播放定时器
     * @param intervalMs 当 startPeriodic 被调用时的定时间隔（ms）
     * @param callback   定时器回调
     */
    public PlaybackTimer(long intervalMs, TimerTickListener callback) {
        this.intervalMs = intervalMs;
        this.callback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    public static Handler getSharedHandler() {
        if (sharedHandler == null) {
            synchronized (lock) {
                if (sharedHandler == null) {
                    HandlerThread thread = new HandlerThread("AudioPlayerTimer");
                    thread.start();
                    sharedHandler = new Handler(thread.getLooper());
                }
            }
        }
        return sharedHandler;
    }

    public void postOnce() {
        getSharedHandler().post(singleUpdate);
    }

    /**
     * 启动定时更新
     * @param delayMs 开始延迟（ms）
     */
    public void startPeriodic(long delayMs) {
        // Removing the earlier periodicUpdate first keeps a single tick chain alive when
        // startPeriodic is called again; a negative delay is treated as 0.
        running = true;
        // 清理之前的回调
        Handler handler = getSharedHandler();
        handler.removeCallbacks(periodicUpdate);
        // 启动新的回调
        handler.postDelayed(periodicUpdate, Math.max(delayMs, 0));
    }


    /**
     * 单次更新
     */
    public final Runnable singleUpdate = new Runnable() {
        @Override
        public void run() {
            int position = callback.getPosition();
            mainHandler.obtainMessage(MSG_TICK, position, 0).sendToTarget();
        }
    };

    public final Runnable periodicUpdate = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Reschedules before sampling, so the interval counts from the start of each tick;
                // once running is false, the chain ends after this last sample.
                getSharedHandler().postDelayed(this, intervalMs);
            }
            int position = callback.getPosition();
            mainHandler.obtainMessage(MSG_PERIODIC_TICK, position, 0).sendToTarget();
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // 单次更新或运行状态下的定时更新
        if (msg.what == MSG_TICK || running) {
            // Every tick from postOnce reaches onTick, but a periodic tick does so only while
            // running is still true, so ticks queued before stopping are dropped.
            callback.onTick(msg.arg1);
        }
        return true;
    }
}
