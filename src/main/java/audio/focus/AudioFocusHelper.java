/*
 * Base for the focus-request strategies: it resolves the AudioManager and, only below API 31, a
 * PhoneStateHelper that reports call changes to the same listener. Subclasses supply requestFocus
 * and return the AudioManager's request result code.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public abstract class AudioFocusHelper {
    public final AudioManager.OnAudioFocusChangeListener listener;
    public final AudioManager audioManager;
    public final PhoneStateHelper phoneStateHelper;
    public boolean focusRequested;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        if (Build.VERSION.SDK_INT >= 31) {
            this.phoneStateHelper = null;
        } else {
            this.phoneStateHelper = new PhoneStateHelper(context, listener);
        }
    }

    public abstract int requestFocus();
}
