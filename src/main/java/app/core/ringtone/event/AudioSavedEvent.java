package app.core.ringtone.event;

import com.prisario.ringtone.entity.Audio;

/**
 * The trim editor saved audio as the replacement for the playlist entry at index.
 */
public class AudioSavedEvent {
    public final Audio audio;
    public final int index;

    public AudioSavedEvent(Audio audio, int index) {
        this.audio = audio;
        this.index = index;
    }
}
