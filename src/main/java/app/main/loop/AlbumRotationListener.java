/*
 * Pauses a deck's engine while its album disc is touched and restarts it on release, only if it
 * was playing when the touch began.
 */
package app.main.loop;

import com.prisario.mix.view.RotateAlbumView;

import app.player.MusicPlayer;
import app.player.PlayerManager;
import app.player.ScrapingSoundPlayer;

public class AlbumRotationListener implements RotateAlbumView.OnRotateTouchListener {

    public boolean rotating;
    public final MusicPlayer player;
    public final ScrapingSoundPlayer disc;

    public AlbumRotationListener(MusicPlayer player) {
        this.player = player;
        PlayerManager parent = PlayerManager.getInstance();
        disc = parent.volumes[player.playerId % parent.fades.length];
    }


    public void onTouchChanged(boolean rotateReset) {
        if (rotateReset) {
            // Sampled at touch start so a deck that was stopped stays stopped on release.
            rotating = player.isPlaying();
            if (rotating) player.engine.pause();
        } else {
            if (rotating) player.engine.start();
        }
    }
}
