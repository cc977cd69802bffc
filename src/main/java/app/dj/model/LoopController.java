package app.dj.model;

import app.player.MusicPlayer;

public class LoopController {
    public final MusicPlayer loopState;

    public LoopController(MusicPlayer musicPlayer) {
        this.loopState = musicPlayer;
    }

    public int getCurrentTime() {
        return this.loopState.getPosition2();
    }

    public boolean isLoopAllowed() {
        return this.loopState.isActive();
    }

    /**
     * Every loop jump goes through here, so the player's delayTimer is reset on each seek.
     */
    public void setLoopPosition(int position, boolean start) {
        this.loopState.engine.seekTo(position, start);
        this.loopState.delayTimer.postOnce();
    }
}
