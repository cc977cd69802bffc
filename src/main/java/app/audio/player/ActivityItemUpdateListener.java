/*
 * Notifier that pushes the controller's current AudioItem to each BeatMusicActivity listener;
 * stopPlayback dispatches it right after setting currentItem to null.
 */
package app.audio.player;

import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.data.AudioItem;

/**
 * 播放条目更新监听器
 */
public final class ActivityItemUpdateListener implements ListenerList.ListenerNotifier {

    public final PlayerController controller;

    public ActivityItemUpdateListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void notifyListener(Object listener) {
        PlayerController ctrl = controller;
        BeatMusicActivity l = (BeatMusicActivity) listener;
        // Read when the notifier runs, so after stopPlayback listeners receive null unless a new
        // item was set before the main-thread dispatch ran.
        AudioItem item = ctrl.currentItem;
        l.updateSelectedMusic(ctrl, item);
    }
}
