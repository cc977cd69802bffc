/*
 * Handles a failed asynchronous prepare of a SystemAudioPlayer.PrepareTask. It logs the exception
 * with its stack trace and, only if the task's data source is still the player's current one,
 * releases the player into error state 7. A failure for a source that has since been replaced is
 * only logged.
 */
package app.audio.player;

import android.util.Log;

import app.platform.Logger;
import app.platform.ObjectUtils;
import privacy.ViewUtils;

import java.util.Objects;

/**
 * 准备失败回调
 */
public final class PrepareFailedRunnable implements Runnable {

    public final SystemAudioPlayer.PrepareTask task;
    public final Exception exception;

    public PrepareFailedRunnable(SystemAudioPlayer.PrepareTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public final void run() {
        SystemAudioPlayer.SourceToken token = task.token;
        String dataSource = task.dataSource;
        Objects.requireNonNull(token);
        if (Logger.enabled) {
            Log.i("SystemAudioPlayer", new StringBuilder().append("onPrepareFailed:").append(dataSource).append("\n").append(ViewUtils.stackTraceToString(exception)).toString());
        }
        // Comparing sources keeps a late failure from an earlier setDataSource from tearing down
        // the newer source.
        if (ObjectUtils.equals(dataSource, token.player.dataSource)) {
            //错误状态
            token.player.releasePlayer(7);
        }
    }
}
