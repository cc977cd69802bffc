/*
 * Notifier that tells each BeatMusicActivity listener to show no selected music; PlayerController
 * dispatches it after a playback error.
 */
package app.audio.player;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

/**
 * 清除条目监听器
 */
public final class ActivityClearItemListener implements ListenerList.ListenerNotifier {

    public final PlayerController controller;

    public ActivityClearItemListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void notifyListener(Object listener) {
        PlayerController ctrl = controller;
        BeatMusicActivity l = (BeatMusicActivity) listener;
        Objects.requireNonNull(ctrl);
        // Passing null instead of the controller's current item is what clears the selection.
        l.updateSelectedMusic(ctrl, null);
    }
}
