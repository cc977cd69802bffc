/*
 * Notifier that sets the selected state of each BeatMusicActivity's play/pause button;
 * PlayerController dispatches it with true when the state enters 3 and with false when it leaves
 * 3.
 */
package app.audio.player;

import com.prisario.mix.activity.BeatMusicActivity;

import java.util.Objects;

/**
 * 播放按钮状态监听器
 */
public final class PlayButtonStateListener implements ListenerList.ListenerNotifier {

    public final PlayerController controller;
    /**
     * Captured at construction, so a delayed main-thread dispatch shows the transition it was
     * created for rather than the current state.
     */
    public final boolean playing;

    public PlayButtonStateListener(PlayerController controller, boolean playing) {
        this.controller = controller;
        this.playing = playing;
    }

    @Override
    public final void notifyListener(Object listener) {
        PlayerController ctrl = controller;
        boolean selected = playing;
        BeatMusicActivity l = (BeatMusicActivity) listener;
        Objects.requireNonNull(ctrl);
        l.playPauseButton.setSelected(selected);
    }
}
