/*
 * Notifier that pushes the controller's current AudioItem to each BeatMusicActivity listener;
 * PlayerController dispatches it when the player reaches prepared state 2.
 */
package app.audio.player;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.data.AudioItem;

/**
 * 播放条目监听器
 */
public final class ActivityItemListener implements ListenerList.ListenerNotifier {

    public final PlayerController controller;

    public ActivityItemListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void notifyListener(Object listener) {
        PlayerController ctrl = controller;
        BeatMusicActivity l = (BeatMusicActivity) listener;
        // Read when the notifier runs, not at construction, so a dispatch deferred to the main
        // thread sees the latest item.
        AudioItem item = ctrl.currentItem;
        l.updateSelectedMusic(ctrl, item);
    }
}
