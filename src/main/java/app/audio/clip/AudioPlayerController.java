/*
 * Holds one process-wide playback controller that wraps an AudioPlayer, remembers the current
 * Audio and relays the player's callbacks to registered AudioPlaybackListener objects. The
 * constructor registers the controller on its own player, so prepared, play-state and progress
 * events arrive through the PlaybackListener methods and fan out to the listeners. loadAudio
 * stores the audio before loading and, once loading finishes, writes any newly measured duration
 * back to storage and asks PlaylistManager to refresh.
 */
package app.audio.clip;

import android.content.Context;
import android.util.Log;

import com.prisario.ringtone.entity.Audio;

import java.util.LinkedList;
import java.util.List;

import app.audio.data.AudioDaoHolder;
import app.platform.ActivityTracker;
import app.platform.MainHandler;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import app.ringtone.dialog.AudioPlaybackListener;
import mix.music.djing.remix.song.R;

public final class AudioPlayerController implements AudioPlayer.PlaybackListener {
    public static volatile AudioPlayerController instance;
    public Audio currentAudio;
    public Context context = ActivityTracker.getInstance().application;
    public final List<AudioPlaybackListener> listeners = new LinkedList<>();
    public AudioPlayer player;

    /**
     * Listeners are called only on the main thread; from any other thread the method reposts
     * itself through the main handler and runs the loop there.
     */
    public void notifyAudioChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (AudioPlaybackListener onAudioChanged : this.listeners) {
                onAudioChanged.onAudioChanged(getCurrentAudio());
            }
            return;
        }
        MainHandler.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                AudioPlayerController.this.notifyAudioChanged();
            }
        });
    }

    public void togglePlay() {
        if (isPlaying()) {
            this.player.pause();
        } else {
            this.player.play();
        }
    }

    public void stop() {
        // Only a prepared player is reset; otherwise the current audio stays and no listener is
        // told.
        if (this.player.prepared) {
            this.player.reset(true);
            this.currentAudio = null;
            notifyAudioChanged();
        }
    }

    /**
     * Works under the player's lock so the ready check and the pause do not interleave with other
     * locked player work. It removes pending what-2 messages before posting what-1 with false, and
     * sets paused even when the media player was not playing.
     */
    public void pause() {
        AudioPlayer player = this.player;
        synchronized (player.lock) {
            if (player.isPlayerReady()) {
                if (player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.pause();
                }
                player.handler.removeMessages(2);
                player.handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                player.paused = true;
            }
        }
    }

    /**
     * Double-checked locking on the volatile field creates one instance on the first call; later
     * calls skip the lock.
     */
    public static AudioPlayerController getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerController.class) {
                if (instance == null) {
                    instance = new AudioPlayerController();
                }
            }
        }
        return instance;
    }

    public AudioPlayerController() {
        AudioPlayer player = new AudioPlayer();
        this.player = player;
        // The contains check keeps the controller from being registered twice on the same player.
        if (!player.listeners.contains(this)) {
            player.listeners.add(this);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onPlayError(int i) {
        Log.v("myout", "error = [" + i + "]");
        ToastUtils.show(this.context, R.string.invalid_ringtone);
    }

    @Override
    public void onPlayStateChanged(boolean z) {
        Log.v("myout", "isPlaying = [" + z + "]");
        for (AudioPlaybackListener onPlayStateChanged : this.listeners) {
            onPlayStateChanged.onPlayStateChanged(z);
        }
    }

    @Override
    public void onProgressChanged(int i, int i2) {
        for (AudioPlaybackListener onProgressChanged : this.listeners) {
            onProgressChanged.onProgressChanged(i, i2);
        }
    }

    /**
     * Never returns null: a missing current audio is replaced by Audio.empty() and kept, so later
     * calls return that same placeholder.
     */
    public final Audio getCurrentAudio() {
        if (this.currentAudio == null) {
            this.currentAudio = Audio.empty();
        }
        return this.currentAudio;
    }

    public int getPosition() {
        return this.player.getPosition();
    }

    public int getDuration() {
        return this.player.getDuration();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    @Override
    public void onPrepared(Audio audio) {
        Log.v("myout", "onAudioPrepared-audio = [" + audio + "]");
        // Listeners receive getCurrentAudio() rather than the prepared argument, so they see
        // whatever loadAudio last stored.
        for (AudioPlaybackListener onAudioChanged : this.listeners) {
            onAudioChanged.onAudioChanged(getCurrentAudio());
        }
    }

    public void loadAudio(final Audio audio) {
        // Stored before loading so anything notified during preparation already sees the new
        // audio.
        this.currentAudio = audio;
        this.player.load(audio, true, new Runnable() {
            @Override
            public void run() {
                int duration = AudioPlayerController.this.player.getDuration();
                // Example: stored duration 0 and player reporting 31000 saves 31000 and refreshes
                // playlists; a reported 0 or an unchanged value writes nothing.
                if (duration > 0 && duration != audio.duration) {
                    audio.duration = duration;
                    AudioDaoHolder.getInstance().updateDuration(audio, duration);
                    PlaylistManager.getInstance().notifyRefresh();
                }
            }
        });
    }
}
