/*
 * Keeps two MediaPlayers in step, using playerA's position as the single clock. playerB is started
 * only while that position is inside its own length. Every player access goes through lock, and
 * listener calls reach the main thread through the handler. Message 1 reports the play state and,
 * when playing, starts the message-2 tick. Each tick reapplies the fade gains, reports progress
 * and schedules the next tick, and the chain stops once isPlaying is false. reset must run before
 * new players are assigned, and setAudios after both are prepared.
 */
package app.audio.clip;

import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.ringtone.entity.Audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.ringtone.media.player.AudioMixer;
import app.platform.Logger;

/**
 * Plays the mix screen's two audios together from the start: playerA the longer, playerB the
 * shorter (MediaPreparer loads them). With adaptShort the mix ends with the short one. The
 * fades ramp both gains; listeners are called on the main thread.
 */
public class AudioMixer2 extends AudioMixer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Handler.Callback {
    /**
     * Guards playerA and playerB; Java monitors are reentrant, so methods holding it can still
     * call getPosition and getDuration.
     */
    public final Object lock = new Object();
    /**
     * Copy-on-write, so the loops here iterate over a snapshot even if listeners are added or
     * removed during a call.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public MediaPlayer playerA;
    public MediaPlayer playerB;
    public LoudnessEnhancer enhancerA;
    public LoudnessEnhancer enhancerB;
    /** The same enhancers as A and B: playerA always holds the long audio. */
    public LoudnessEnhancer longEnhancer;
    public LoudnessEnhancer shortEnhancer;
    /**
     * shorterDuration is not read by any method shown here.
     */
    public String shorterDuration;
    /**
     * When true the mix length is playerB's duration, and playback is stopped by the tick or by
     * playerB's completion.
     */
    public boolean adaptShort;
    /**
     * volumeGain is not read by any method shown here.
     */
    public float volumeGain = 1f;
    public float longGain = 1f;
    public float shortGain = 1f;

    public interface Listener {
        void onAudiosSet(Audio longAudio, Audio shortAudio);

        void onProgressChanged(int duration, int position);

        void onPlayStateChanged(boolean playing);

        void onUnknownError(int code);
    }

    /**
     * Called by MediaPreparer once both players are prepared.
     */
    public void setAudios(Audio longAudio, Audio shortAudio) {
        // Sets the long and short enhancers to the A and B ones after MediaPreparer assigns them.
        longEnhancer = enhancerA;
        shortEnhancer = enhancerB;
        // Applies the gains at the current position at once, so a fade-in starts at zero volume
        // before the first tick.
        applyGains(getPosition());
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onAudiosSet(longAudio, shortAudio);
            }
        });
    }

    public boolean canSave() {
        synchronized (lock) {
            return playerA != null && playerB != null;
        }
    }

    /**
     * Returns 0 while either player is missing, which applyGains and the progress listeners
     * receive as is.
     */
    public int getDuration() {
        synchronized (lock) {
            if (playerA == null || playerB == null) {
                return 0;
            }
            return adaptShort ? playerB.getDuration() : playerA.getDuration();
        }
    }

    public int getPosition() {
        synchronized (lock) {
            return playerA == null ? 0 : playerA.getCurrentPosition();
        }
    }

    public boolean isPlaying() {
        synchronized (lock) {
            return playerA != null && playerA.isPlaying();
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        synchronized (lock) {
            if (playerA == null || playerB == null) {
                return;
            }
            // Restarts from 0 when within 50 ms of the end; for example, with duration 30000 and
            // position 29960 the mix seeks to 0 first.
            if (getPosition() >= getDuration() - 50) {
                seekPlayers(0);
            }
            playerA.start();
            // The short track joins only if playerA's position is still inside it; past its end it
            // stays paused.
            if (playerA.getCurrentPosition() < playerB.getDuration()) {
                playerB.start();
            }
        }
        // Called outside the lock; the message then starts the tick chain on the main thread.
        notifyPlayState(true);
    }

    public void pause() {
        synchronized (lock) {
            if (playerA == null || playerB == null) {
                return;
            }
            if (playerA.isPlaying()) {
                playerA.pause();
            }
            if (playerB.isPlaying()) {
                playerB.pause();
            }
        }
        notifyPlayState(false);
    }

    public void seekTo(int position) {
        synchronized (lock) {
            if (playerA == null || playerB == null) {
                return;
            }
            // Both players are moved first; then, while playing, playerB is restarted inside its
            // range or paused beyond it.
            seekPlayers(position);
            if (playerA.isPlaying()) {
                if (position < playerB.getDuration()) {
                    playerB.start();
                } else if (playerB.isPlaying()) {
                    playerB.pause();
                }
            }
        }
        notifyProgress();
    }

    public final void seekPlayers(int position) {
        playerA.seekTo(position);
        // playerB is clamped to its own length: seeking to 50000 on a 20000 ms short track puts it
        // at 20000.
        playerB.seekTo(Math.min(position, playerB.getDuration()));
    }

    public void setShortAdapt(boolean adaptShort) {
        this.adaptShort = adaptShort;
        // Switching to the short length while already past it ends playback immediately.
        if (adaptShort && getPosition() >= getDuration()) {
            finishPlayback();
        }
        notifyProgress();
    }

    @Override
    public void setLongGain(float gain) {
        longGain = gain;
        applyGains(getPosition());
    }

    @Override
    public void setShortGain(float gain) {
        shortGain = gain;
        applyGains(getPosition());
    }

    /**
     * The gains, ramped over fadeInMs from the start and fadeOutMs to the end.
     */
    public final void applyGains(int position) {
        // Read before taking the lock; getDuration takes the lock itself.
        int duration = getDuration();
        float factor = 1f;
        if (fadeInMs > 0 && position < fadeInMs) {
            factor = position / (float) fadeInMs;
        }
        if (fadeOutMs > 0 && position > duration - fadeOutMs) {
            factor = Math.min(factor, Math.max(0, duration - position) / (float) fadeOutMs);
        }
        synchronized (lock) {
            if (playerA != null && playerB != null) {
                playerA.setVolume(longGain * factor, longGain * factor);
                playerB.setVolume(shortGain * factor, shortGain * factor);
            }
        }
    }

    /**
     * Pauses both players and rewinds them to 0 under the lock, so the next play starts from the
     * beginning.
     */
    public final void finishPlayback() {
        synchronized (lock) {
            if (playerA == null || playerB == null) {
                return;
            }
            if (playerA.isPlaying()) {
                playerA.pause();
            }
            if (playerB.isPlaying()) {
                playerB.pause();
            }
            seekPlayers(0);
        }
        notifyPlayState(false);
        notifyProgress();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // playerA finishing always ends the mix; playerB finishing ends it only when the mix
        // length follows the short track.
        if (mp == playerA || adaptShort) {
            // Posted so finishPlayback and its notifications run on the main thread.
            handler.post(this::finishPlayback);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("AudioMixer2", "error " + what + "," + extra);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onUnknownError(what);
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public final void notifyPlayState(boolean playing) {
        // Drops any pending tick; message 1 starts a new one when playing, so only one tick chain
        // runs at a time.
        handler.removeMessages(2);
        handler.obtainMessage(1, playing).sendToTarget();
    }

    public final void notifyProgress() {
        int duration = getDuration();
        int position = getPosition();
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onProgressChanged(duration, position);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            boolean playing = (Boolean) msg.obj;
            for (Listener listener : listeners) {
                listener.onPlayStateChanged(playing);
            }
            if (playing) {
                handler.sendEmptyMessage(2);
            }
            return true;
        } else if (msg.what == 2 && isPlaying()) {
            int position = getPosition();
            int duration = getDuration();
            // With adaptShort, playerA keeps running past the short track's end, so the tick
            // itself stops the mix there.
            if (adaptShort && position >= duration) {
                finishPlayback();
                return true;
            }
            applyGains(position);
            for (Listener listener : listeners) {
                listener.onProgressChanged(duration, position);
            }
            // Reschedules the tick only on this path; a tick that finds the mix paused or finished
            // simply ends the chain.
            handler.sendEmptyMessageDelayed(2, AudioPlayer.TICK_MS);
            return true;
        }
        return false;
    }

    public void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Logger.error("AudioMixer2", e);
            }
        }
    }

    /**
     * Frees both players; MediaPreparer calls it before loading.
     */
    public void reset() {
        // The enhancers are released before their players, and the tick is stopped so it does not
        // touch players that are being released.
        synchronized (lock) {
            handler.removeMessages(2);
            if (enhancerA != null) {
                enhancerA.release();
            }
            if (enhancerB != null) {
                enhancerB.release();
            }
            releasePlayer(playerA);
            releasePlayer(playerB);
            playerA = null;
            playerB = null;
            enhancerA = enhancerB = longEnhancer = shortEnhancer = null;
        }
    }

    public void release() {
        reset();
        // Also removes pending listener posts, which reset leaves in the queue.
        handler.removeCallbacksAndMessages(null);
    }
}
