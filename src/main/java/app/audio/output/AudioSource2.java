/*
 * Presents an Audio as a MediaSource, with a display title that defaults to an empty string.
 */
package app.audio.output;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import app.media.MediaSource;

public class AudioSource2 implements MediaSource {
    public Audio audio;
    public String title;

    public AudioSource2(Audio audio) {
        this.audio = audio;
        this.title = "";
    }

    public AudioSource2(Audio audio, String title) {
        this.audio = audio;
        this.title = title;
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    public String getPath() {
        return audio.path;
    }

    /**
     * Type 1 gives an audio-collection URI with the id clamped at 0, so id -1 becomes 0. Any other
     * type uses the external Files collection with the id unchanged.
     */
    @Override
    public Uri getUri(int type) {
        Uri uri;
        long id;

        if (type == 1) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            id = Math.max(audio.id, 0);
        } else {
            uri = MediaStore.Files.getContentUri("external");
            id = audio.id;
        }

        return ContentUris.withAppendedId(uri, id);
    }
}
