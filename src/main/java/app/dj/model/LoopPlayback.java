package app.dj.model;

import android.util.Log;

import app.audio.player.ListenerList;
import app.audio.player.PlaybackTimer;
import app.mix.config.LoopConfig;
import app.platform.Logger;

/**
 * Helper class which implements the logic for starting/stopping the loop.
 *
 */
public class LoopPlayback implements PlaybackTimer.TimerTickListener {
    public static final int NONE = 0;

    public final int baseTime;
    public final LoopState loopState;
    public final PlaybackTimer timer;
    public boolean timerRunning;

    public final ListenerList<LoopStateListener> listeners;
    public final LoopController controller;

    public interface LoopStateListener {
        void onLoopStateChanged(int baseTime, LoopState loopState);
    }

    /**
     * The loop index starts at 3. The timer is created with 15L and this as its tick listener, but
     * it is not started here.
     */
    public LoopPlayback(int baseTime, LoopController controller) {
        this.baseTime = baseTime;
        this.controller = controller;
        loopState = new LoopState();
        loopState.loopIndex = 3;
        timer = new PlaybackTimer(15L, this);
        listeners = new ListenerList<>();
    }

    @Override
    public int getPosition() {
        return controller.getCurrentTime();
    }

    @Override
    public void onTick(int position) {
        // While looping, reaching or passing endTime jumps back to startTime without a start flag.
        if (loopState.looping) {
            if (position >= loopState.endTime) {
                controller.setLoopPosition(loopState.startTime, false);
            }
        }
    }

    /**
     * Updates this loop and starts/stops the looping playback.
     * <p>
     * If a loop start time already exists, this method can be called to start the actual looping playback using the
     * longest loop level that fits.
     * <p>
     * If loop playback has already been started, and this method is called, then loop playback will get stopped again.
     */
    public void updateLoop() {
        if (!controller.isLoopAllowed()) {
            return;
        }

        if (loopState.looping) {
            // the loop was started, so we disable it...
            stopLoop();
            return;
        } else if (loopState.startTime >= 0) {
            // a loop start time was set, but looping wasn't started...
            int loopIndex = findLoopIndex(currentRoundedTime() - loopState.startTime);
            if (loopIndex != -1) {
                // The end is the current rounded time, not the start plus the level length, so the
                // loop keeps the span that was marked.
                loopState.endTime = currentRoundedTime();
                loopState.loopIndex = loopIndex;
                loopState.looping = true;
                if (timerRunning) {
                    timer.startPeriodic(0L);
                }
                notifyStateChanged();
            }
        }
    }

    public void startLoopAt(int loopIndex) {
        if (!controller.isLoopAllowed()) {
            return;
        }

        if (loopState.looping && (loopState.loopIndex == loopIndex)) {
            // the loop was started with this quality, so we disable it...
            stopLoop();
            return;
        }
        // Out-of-range indexes are ignored, but only after the same-index toggle check.
        if (loopIndex < 0 || loopIndex >= LoopConfig.speedLevels.length) {
            return;
        }
        // An existing start point is kept; otherwise the loop starts at the current rounded time.
        if (loopState.startTime < 0) {
            loopState.startTime = currentRoundedTime();
        }
        // Example: a start of 2000 and a ratio of 2 give an end of 3000. A loop reaching the track
        // duration is refused.
        int endTime = (int) (loopState.startTime + 500 * LoopConfig.speedLevels[loopIndex].ratio);
        if (endTime >= controller.player.getDuration()) {
            return;
        }
        loopState.endTime = endTime;
        loopState.loopIndex = loopIndex;
        loopState.looping = true;
        if (timerRunning) {
            timer.startPeriodic(0L);
        }
        notifyStateChanged();
    }

    public final int findLoopIndex(int timeSpan) {
       // Spans under 500 never loop. Returns the highest index whose 500 × ratio fits; with ratios
       // 1, 2 and 4, a span of 1200 gives index 1.
       if (timeSpan < 500) {
           return -1;
       }
       for (int i = LoopConfig.speedLevels.length - 1; i >= 0; i--) {
           if (timeSpan >= 500 * LoopConfig.speedLevels[i].ratio) {
               return i;
           }
       }
       return -1;
    }

    /**
     * Convenient function to retrieve the current playback position, rounded down to a multiple of 500.
     */
    public final int currentRoundedTime() {
        // Integer division floors, so 1740 becomes 1500.
        return controller.getCurrentTime() / 500 * 500;
    }

    public final void notifyStateChanged() {
        if (Logger.DEBUG) Log.e("loopdebug", "notifyLoopStateChanged :" + loopState);
        listeners.dispatch(new LoopStateEvent(this));
    }

    public final void stopLoop() {
        // Both ends are cleared, so the next start takes a fresh start point.
        timer.running = false;
        loopState.looping = false;
        loopState.startTime = -1;
        loopState.endTime = -1;
        notifyStateChanged();
    }
}
