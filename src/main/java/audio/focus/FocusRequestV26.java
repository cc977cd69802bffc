/*
 * Requests media music focus on API 26+ through an AudioFocusRequest that is built on the first
 * call and reused on every later one.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class FocusRequestV26 extends AudioFocusHelper {
    public AudioFocusRequest focusRequest;

    public FocusRequestV26(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public int requestFocus() {
        // Because delayed gain is accepted, the call below can return AUDIOFOCUS_REQUEST_DELAYED,
        // which AudioFocusManager.requestFocus reports as false; the later grant reaches the
        // listener as AUDIOFOCUS_GAIN.
        if (focusRequest == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(listener)
                    .build();
        }
        return audioManager.requestAudioFocus(focusRequest);
    }
}
