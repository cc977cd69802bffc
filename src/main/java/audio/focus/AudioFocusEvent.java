/*
 * Carries one focus-change code through a ListenerList; each listener is cast to
 * OnAudioFocusChangeListener and gets the code unchanged, including the call codes -100 and -101.
 */
package audio.focus;

import android.media.AudioManager;

import app.audio.player.ListenerList;

public final class AudioFocusEvent implements ListenerList.ListenerNotifier {
    public final int focusChange;

    public AudioFocusEvent(int change) {
        this.focusChange = change;
    }

    @Override
    public final void notifyListener(Object object) {
        ((AudioManager.OnAudioFocusChangeListener) object).onAudioFocusChange(this.focusChange);
    }
}
