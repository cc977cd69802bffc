/*
 * Notifier that changes no activity state; it only checks that the controller and the cast
 * BeatMusicActivity are non-null, so dispatching it after completion leaves the UI as it was.
 */
package app.audio.player;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

/**
 * 无操作Activity监听器
 */
public final class NoopActivityListener implements ListenerList.ListenerNotifier {

    public final PlayerController controller;

    public NoopActivityListener(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void notifyListener(Object listener) {
        PlayerController ctrl = controller;
        BeatMusicActivity l = (BeatMusicActivity) listener;
        Objects.requireNonNull(ctrl);
        Objects.requireNonNull(l);
    }
}
