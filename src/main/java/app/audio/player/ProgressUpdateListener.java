/*
 * Notifier that moves an AudioPreviewDialog's progress bar to the position sampled by a
 * PlaybackTimer tick.
 */
package app.audio.player;

import app.audio.menu.AudioPreviewDialog;

/**
 * 进度更新监听器
 */
public final class ProgressUpdateListener implements ListenerList.ListenerNotifier {

    public final TimedPlayer timer;
    public final int progress;

    public ProgressUpdateListener(TimedPlayer timer, int progress) {
        this.timer = timer;
        this.progress = progress;
    }

    @Override
    public final void notifyListener(Object listener) {
        TimedPlayer.TimedPlayerListener l = (TimedPlayer.TimedPlayerListener) listener;
        TimedPlayer timer = this.timer;
        timer.player.getDuration();
        AudioPreviewDialog dlg = (AudioPreviewDialog) l;
        // While the user presses the bar the update is skipped, so ticks do not override a drag in
        // progress.
        if (!dlg.progressBar.isPressed()) {
            dlg.progressBar.setProgress(progress);
        }
    }
}
