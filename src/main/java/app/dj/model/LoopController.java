/*
 * Wraps a MusicPlayer so loop code can read its position and active flag and seek it, posting the
 * player's delay timer once after each seek.
 */
package app.dj.model;

import app.player.MusicPlayer;

public class LoopController {
    public final MusicPlayer player;

    public LoopController(MusicPlayer musicPlayer) {
        this.player = musicPlayer;
    }

    public int getCurrentTime() {
        return this.player.getPosition2();
    }

    public boolean isLoopAllowed() {
        return this.player.isActive();
    }

    public void setLoopPosition(int position, boolean start) {
        this.player.engine.seekTo(position, start);
        this.player.delayTimer.postOnce();
    }
}
