/*
 * Runnable that reports a finished clip to each ClipListener of an AudioClipper, passing the audio
 * and the integer it was built with.
 */
package app.audio.clip;

import com.prisario.ringtone.entity.Audio;

public class AudioPositionNotifier implements Runnable {
    public final AudioClipper player;
    public final Audio audio;
    public final int temp;

    public AudioPositionNotifier(AudioClipper clipper, Audio audio, int i) {
        this.player = clipper;
        this.audio = audio;
        this.temp = i;
    }

    @Override
    public void run() {
        for (AudioClipper.ClipListener onClipReady : this.player.listeners) {
            onClipReady.onClipReady(this.audio, this.temp);
        }
    }
}
