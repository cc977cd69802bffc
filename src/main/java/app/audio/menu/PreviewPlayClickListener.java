/*
 * Toggles the preview dialog's player, pausing it while it plays and otherwise trying to start it.
 */
package app.audio.menu;

import android.view.View;

import audio.focus.AudioFocusManager;
import app.audio.player.TimedPlayer;

/**
 * 预览播放点击事件
 */
public final class PreviewPlayClickListener implements View.OnClickListener {
    public final AudioPreviewDialog dialog;

    public PreviewPlayClickListener(AudioPreviewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        TimedPlayer player = this.dialog.player;
        // state 3: playing
        if (player.player.getState() == 3) {
            player.player.pause();
        } else if (AudioFocusManager.getInstance().requestFocus()) {
            player.player.start();
        }
    }
}
