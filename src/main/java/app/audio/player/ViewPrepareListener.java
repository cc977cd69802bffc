/*
 * Notifier that TimedPlayer dispatches when the player reaches prepared state 2; it only checks
 * that the player and the cast AudioPreviewDialog are non-null and changes no view.
 */
package app.audio.player;

import app.audio.menu.AudioPreviewDialog;

import java.util.Objects;

/**
 * 视图准备监听器
 */
public final class ViewPrepareListener implements ListenerList.ListenerNotifier {

    public final TimedPlayer timer;

    public ViewPrepareListener(TimedPlayer timer) {
        this.timer = timer;
    }

    @Override
    public final void notifyListener(Object listener) {
        TimedPlayer.TimedPlayerListener l = (TimedPlayer.TimedPlayerListener) listener;
        TimedPlayer timer = this.timer;
        Objects.requireNonNull(timer);
        AudioPreviewDialog dlg = (AudioPreviewDialog) l;
        Objects.requireNonNull(dlg);
    }
}
