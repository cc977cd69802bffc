/*
 * Callback contract for changes of the current audio, its play or pause state and its playback
 * progress.
 */
package app.ringtone.dialog;

import com.prisario.ringtone.entity.Audio;

public interface AudioPlaybackListener {
    void onAudioChanged(Audio audio);

    void onPlayStateChanged(boolean isPlaying);

    void onProgressChanged(int position, int duration);
}
