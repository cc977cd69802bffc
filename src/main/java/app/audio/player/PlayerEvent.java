package app.audio.player;

/**
 * 播放事件
 */
public interface PlayerEvent {
}
