/*
 * Requests permanent focus on the music stream with the pre-API-26 AudioManager call, passing the
 * shared listener each time.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioManager;

public class LegacyFocusHelper extends AudioFocusHelper {

    public LegacyFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public int requestFocus() {
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
