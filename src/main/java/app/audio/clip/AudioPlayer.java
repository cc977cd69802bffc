/*
 * Plays one audio file at a time through a single reusable MediaPlayer. A load resets the player,
 * sets the file and prepares it asynchronously. onPrepared records the duration, applies the
 * volume capped at 1 and marks a pending speed, then may start playback. State changes go through
 * the main-looper handler, so listeners see them in posting order. lock guards the player and the
 * flags that other threads read.
 */
package app.audio.clip;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.ringtone.entity.Audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.platform.Logger;

/**
 * Plays one audio file of the ringtone screens through a MediaPlayer. Volume above 1 goes through
 * the LoudnessEnhancer, speed through PlaybackParams, and fadeInMs / fadeOutMs ramp the volume at
 * the ends. Listeners are called on the main thread: message 1 carries the play state, 2 is the
 * progress tick (each tick reads getPosition), 3 the completion and 4 an error.
 */
public class AudioPlayer implements Handler.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Interval between progress ticks; AudioMixer2 uses it for its own tick.
     */
    public static final int TICK_MS = 100;

    public final Object lock = new Object();
    public final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public MediaPlayer mediaPlayer;
    public LoudnessEnhancer loudnessEnhancer;
    public Audio loadedAudio;
    /**
     * Run once after the onPrepared listeners, and set again by each load.
     */
    public Runnable preparedTask;
    public boolean prepared;
    public boolean paused;
    /**
     * Lets play() called before preparation take effect once onPrepared arrives; pause clears it.
     */
    public boolean playWhenPrepared;
    /** Set by the merge players, which ramp their volume themselves. */
    public boolean mergeTrack;
    /**
     * Set in onPrepared when speed is not 1; play applies it once, on API 23 and up, and then
     * clears it.
     */
    public boolean speedPending;
    /**
     * Set in onPrepared and reset to 0 by reset; seekTo clamps to it.
     */
    public int duration;
    public float volume = 1f;
    public float speed = 1f;
    public int fadeInMs;
    public int fadeOutMs;

    public AudioPlayer() {
        createPlayer();
    }

    /**
     * One player and session from here until release, so the enhancer stays valid across loads.
     */
    public final void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The enhancer is tied to this player's audio session, so it lasts only as long as this
        // player.
        loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
    }

    public interface PlaybackListener {
        default void onPrepared(Audio audio) {
        }

        default void onPlayStateChanged(boolean playing) {
        }

        default void onProgressChanged(int duration, int position) {
        }

        default void onCompletion() {
        }

        default void onPlayError(int error) {
        }
    }

    public void addListener(PlaybackListener listener) {
        // Duplicates are skipped, so a listener added twice is still called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void load(Audio audio) {
        load(audio, false, null);
    }

    public void setAudio(Audio audio) {
        load(audio, false, null);
    }

    /**
     * Prepares the audio's file; with play it starts once prepared, and onReady runs after the
     * listeners' onPrepared.
     */
    public void load(Audio audio, boolean play, Runnable onReady) {
        synchronized (lock) {
            // Clears prepared and playWhenPrepared first, so a play() arriving before preparation
            // is only recorded.
            reset(false);
            loadedAudio = audio;
            preparedTask = onReady;
            playWhenPrepared = play;
            try {
                // After release the field is null, and a new player and enhancer are created here.
                if (mediaPlayer == null) {
                    createPlayer();
                }
                mediaPlayer.setDataSource(audio.path);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.error("AudioPlayer", e);
                // A failed setDataSource or prepareAsync reaches listeners as onPlayError(1) on
                // the main thread.
                handler.obtainMessage(4, 1, 0).sendToTarget();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (lock) {
            prepared = true;
            duration = mp.getDuration();
            // The player's volume is capped at 1 here; the same cap applies to the faded volume in
            // the tick.
            applyVolume(Math.min(volume, 1f));
            speedPending = speed != 1f;
        }
        // Listeners are called directly here, not through the handler; then preparedTask runs,
        // then the deferred play.
        for (PlaybackListener listener : listeners) {
            listener.onPrepared(loadedAudio);
        }
        if (preparedTask != null) {
            preparedTask.run();
        }
        if (playWhenPrepared) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The tick is stopped and play state false is posted before completion, so listeners see
        // the stop first and then the final progress.
        handler.removeMessages(2);
        handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
        handler.sendEmptyMessage(3);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized (lock) {
            // With prepared false, play() only records playWhenPrepared until the next load
            // prepares again.
            prepared = false;
        }
        handler.removeMessages(2);
        handler.obtainMessage(4, what, extra).sendToTarget();
        // Returning true stops MediaPlayer from also calling onCompletion for this error.
        return true;
    }

    public boolean isPlayerReady() {
        return prepared && mediaPlayer != null;
    }

    public boolean isPlaying() {
        synchronized (lock) {
            return isPlayerReady() && mediaPlayer.isPlaying();
        }
    }

    public void play() {
        synchronized (lock) {
            // Not ready yet: the call is deferred to onPrepared instead of touching an unprepared
            // player.
            if (!isPlayerReady()) {
                playWhenPrepared = true;
                return;
            }
            if (speedPending && Build.VERSION.SDK_INT >= 23) {
                PlaybackParams params = mediaPlayer.getPlaybackParams();
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            }
            speedPending = false;
            mediaPlayer.start();
            paused = false;
            // Removes a pending tick before message 1 starts a new one, so repeated play calls do
            // not double the tick rate.
            handler.removeMessages(2);
            handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
        }
    }

    public void pause() {
        synchronized (lock) {
            // Cleared even when not ready, so pausing during preparation cancels a pending
            // autoplay.
            playWhenPrepared = false;
            if (isPlayerReady()) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                handler.removeMessages(2);
                handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                paused = true;
            }
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void seekTo(int position) {
        synchronized (lock) {
            if (isPlayerReady()) {
                // Clamped to the range 0 to duration: -50 becomes 0, and duration+1000 becomes
                // duration.
                mediaPlayer.seekTo(Math.max(0, Math.min(position, duration)));
            }
        }
        // Listeners are called directly on the caller's thread with the position as passed in,
        // even when no file is ready.
        for (PlaybackListener listener : listeners) {
            listener.onProgressChanged(duration, position);
        }
    }

    public int getPosition() {
        synchronized (lock) {
            return isPlayerReady() ? mediaPlayer.getCurrentPosition() : 0;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void applyVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 0 to 1 at position: rises over fadeInMs from the start and falls over fadeOutMs to the end.
     */
    public float fadeFactor(int position, int start, int end) {
        float factor = 1f;
        if (fadeInMs > 0 && position < start + fadeInMs) {
            factor = Math.max(0, position - start) / (float) fadeInMs;
        }
        if (fadeOutMs > 0 && position > end - fadeOutMs) {
            factor = Math.min(factor, Math.max(0, end - position) / (float) fadeOutMs);
        }
        return factor;
    }

    public float fadeFactor(int position) {
        return fadeFactor(position, 0, duration);
    }

    /**
     * Stops the ticks and empties the MediaPlayer; with notify the listeners hear that play stopped.
     */
    public void reset(boolean notify) {
        synchronized (lock) {
            // Read before the flags are cleared, since isPlaying depends on prepared.
            boolean wasPlaying = isPlaying();
            handler.removeMessages(2);
            prepared = false;
            paused = false;
            playWhenPrepared = false;
            duration = 0;
            if (mediaPlayer != null) {
                // Puts the player back into its idle state so the next load can call setDataSource
                // again.
                mediaPlayer.reset();
            }
            if (notify && wasPlaying) {
                handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
            }
        }
    }

    public void release() {
        synchronized (lock) {
            reset(false);
            handler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null) {
                // The enhancer is released before the player whose session it uses.
                loudnessEnhancer.release();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                boolean playing = (Boolean) msg.obj;
                for (PlaybackListener listener : listeners) {
                    listener.onPlayStateChanged(playing);
                }
                if (playing) {
                    handler.sendEmptyMessage(2);
                }
                return true;
            }
            case 2: {
                // A tick arriving after a pause or completion ends the chain, because it does not
                // reschedule itself.
                if (!isPlaying()) {
                    return true;
                }
                int position = getPosition();
                // Merge players skip this volume ramp; the others apply it only when a fade is
                // set.
                if (!mergeTrack && (fadeInMs > 0 || fadeOutMs > 0)) {
                    applyVolume(Math.min(volume, 1f) * fadeFactor(position));
                }
                for (PlaybackListener listener : listeners) {
                    listener.onProgressChanged(duration, position);
                }
                handler.sendEmptyMessageDelayed(2, TICK_MS);
                return true;
            }
            case 3:
                for (PlaybackListener listener : listeners) {
                    // Reports the position as equal to the duration, so progress views end exactly
                    // at the end.
                    listener.onProgressChanged(duration, duration);
                    listener.onCompletion();
                }
                return true;
            case 4:
                for (PlaybackListener listener : listeners) {
                    listener.onPlayStateChanged(false);
                    // arg1 is the what code from onError, or 1 from a failed load.
                    listener.onPlayError(msg.arg1);
                }
                return true;
        }
        return false;
    }
}
