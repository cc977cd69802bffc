/*
 * Receives each player state change as old and new codes plus an optional message.
 */
package app.audio.player;

/**
 * 播放器状态监听器
 */
public interface PlayerStateListener {
    void onStateChanged(AudioPlayer source, int oldState, int newState, Object extra);
}
