/*
 * Drives an AudioPreviewDialog preview by owning a SystemAudioPlayer, listening to its state and
 * using a PlaybackTimer to push progress. Entering state 3 starts periodic ticks with no delay,
 * and leaving it stops them. Error and completion each take one extra sample with postOnce so the
 * bar shows the position after the reset or rewind. Every UI change goes through
 * listeners.dispatch, so it runs on the main thread.
 */
package app.audio.player;

import com.prisario.mix.data.AudioItem;

import app.platform.ActivityTracker;
import app.platform.ToastUtils;

import mix.music.djing.remix.song.R;

/**
 * 定时器播放器
 */
public class TimedPlayer implements PlaybackTimer.TimerTickListener, PlayerStateListener {

    public AudioItem currentItem;
    public final AudioPlayer player = new SystemAudioPlayer();
    public final PlaybackTimer timer;
    public final ListenerList<TimedPlayerListener> listeners;

    public TimedPlayer() {
        player.setListener(this);
        // Ticks every 1000 ms while playing, with this object supplying the position and receiving
        // each tick.
        timer = new PlaybackTimer(1000, this);
        listeners = new ListenerList<>();
    }

    @Override
    public void onStateChanged(AudioPlayer source, int oldState, int newState, Object extra) {
        if (newState == 2) {
            //播放准备完成
            listeners.dispatch(new ViewPrepareListener(this));
        } else if (newState == 7) {
            //播放错误
            stopPlayback();
            ToastUtils.showToast(ActivityTracker.getInstance().application, R.string.play_error);
            // stopPlayback has already cleared running, so this single sample is what updates the
            // bar after the error.
            timer.postOnce();
            listeners.dispatch(new ViewInitListener(this));
        } else if (newState == 6) {
            //播放时长结束
            player.seekTo(0, false);
            // Samples once after the rewind to 0, so the bar follows even though periodic ticks
            // are stopping.
            timer.postOnce();
            listeners.dispatch(new ViewResetListener(this));
        }
        boolean wasPlaying = oldState == 3;
        boolean isPlaying = newState == 3;
        if (wasPlaying != isPlaying) {
            //播放状态改变
            listeners.dispatch(new PlayerViewSelectedListener(this, isPlaying));
            if (isPlaying) {
                timer.startPeriodic(0L);
            } else {
                // Clearing running ends the tick chain and drops periodic ticks already queued on
                // the main thread.
                timer.running = false;
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // running is cleared here as well, so ticks stop even without a later move out of state 3.
        player.release();
        timer.running = false;
    }

    @Override
    public void onTick(int position) {
        listeners.dispatch(new ProgressUpdateListener(this, position));
    }

    @Override
    public int getPosition() {
        // Called on the timer's background thread, not the main thread.
        return player.getPosition();
    }

    public interface TimedPlayerListener {
    }
}
