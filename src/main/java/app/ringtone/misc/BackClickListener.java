/*
 * Click listener that sends every click to the stored AudioOutputActivity's onBackPressed, so it
 * acts like the back action.
 */
package app.ringtone.misc;

import android.view.View;

import com.prisario.ringtone.activity.AudioOutputActivity;

public final class BackClickListener implements View.OnClickListener {
    public final AudioOutputActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public BackClickListener(AudioOutputActivity activity2) {
        this.activity = activity2;
    }
}
