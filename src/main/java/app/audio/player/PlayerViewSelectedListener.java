/*
 * Notifier that sets an AudioPreviewDialog's play button to selected when playing; TimedPlayer
 * dispatches it whenever the state enters or leaves 3.
 */
package app.audio.player;

import app.audio.menu.AudioPreviewDialog;

import java.util.Objects;

/**
 * 播放器视图选中监听器
 */
public final class PlayerViewSelectedListener implements ListenerList.ListenerNotifier {

    public final TimedPlayer player;
    public final boolean selected;

    public PlayerViewSelectedListener(TimedPlayer player, boolean selected) {
        this.player = player;
        this.selected = selected;
    }

    @Override
    public final void notifyListener(Object listener) {
        TimedPlayer.TimedPlayerListener l = (TimedPlayer.TimedPlayerListener) listener;
        Objects.requireNonNull(player);
        // Listeners are expected to be AudioPreviewDialog instances; any other TimedPlayerListener
        // fails this cast.
        AudioPreviewDialog dlg = (AudioPreviewDialog) l;
        dlg.playButton.setSelected(selected);
    }
}
