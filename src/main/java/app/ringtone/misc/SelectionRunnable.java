/*
 * Runnable that fills AudioSelectActivity's search field with the given text and places the cursor
 * after its last character.
 */
package app.ringtone.misc;

import android.text.Selection;

import com.prisario.ringtone.activity.AudioSelectActivity;

public final class SelectionRunnable implements Runnable {
    public final AudioSelectActivity activity;
    public final String text;

    @Override
    public final void run() {
        AudioSelectActivity audioSelectActivity = this.activity;
        String str = this.text;
        audioSelectActivity.searchEdit.setText(str);
        // The selection is set on the Editable read back after setText, so the offset matches the
        // new text. The text must not be null, because length() is called on it.
        Selection.setSelection(audioSelectActivity.searchEdit.getText(), str.length());
    }

    public SelectionRunnable(AudioSelectActivity audioSelectActivity, String str) {
        this.activity = audioSelectActivity;
        this.text = str;
    }
}
