/*
 * Playback contract for BassAudioPlayer and SystemAudioPlayer: callers load, start, pause, seek
 * and reset, and observe integer state changes through one listener.
 */
package app.audio.player;

/**
 * 音频播放器接口
 */
public interface AudioPlayer {

    void setDataSource(String path, boolean autoPlay);

    void pause();

    int getStreamHandle();

    void setListener(PlayerStateListener listener);

    void setVolume(float volume);

    void seekTo(int progress, boolean autoPlay);

    int getDuration();

    int getPosition();

    int getState();

    void release();

    void reset();

    void start();

}
