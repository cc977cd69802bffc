/*
 * Completes a successful asynchronous prepare. If the task's data source is still the
 * SystemAudioPlayer's current one, it copies the MediaPlayer's duration, sets state 2, notifies
 * the listener, and then starts playback when autoPlay was requested. Results for a replaced
 * source are only logged.
 */
package app.audio.player;

import android.media.MediaPlayer;
import android.util.Log;

import app.platform.Logger;
import app.platform.ObjectUtils;

import java.util.Objects;

/**
 * 准备成功回调
 */
public final class PrepareSucceededRunnable implements Runnable {

    public final SystemAudioPlayer.PrepareTask task;

    public PrepareSucceededRunnable(SystemAudioPlayer.PrepareTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        SystemAudioPlayer.SourceToken token = task.token;
        MediaPlayer mediaPlayer = task.player;
        String dataSource = task.dataSource;
        Objects.requireNonNull(token);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", new StringBuilder().append("onPrepareSucceed:").append(dataSource).toString());
        }
        if (ObjectUtils.equals(dataSource, token.player.dataSource)) {
            // A failing getDuration is logged and the earlier duration is kept, so preparation
            // still completes.
            try {
                token.player.duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                Logger.error("SystemAudioPlayer", e);
            }
            SystemAudioPlayer player = token.player;
            int oldState = player.state;
            // State is written directly and the listener hears 2 before autoPlay's start, so it
            // sees the prepared state before playing.
            player.state = 2;
            PlayerStateListener listener = player.listener;
            if (listener != null) {
                listener.onStateChanged(player, oldState, 2, null);
            }
            SystemAudioPlayer current = token.player;
            if (current.autoPlay) {
                current.start();
            }
        }
    }
}
