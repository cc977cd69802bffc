/*
 * Forwards every click on its view to the set-select activity's onBackPressed, so the view acts
 * like the back key.
 */
package app.mix.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAudioSetSelect;

public final class SetSelectBackListener implements View.OnClickListener {
    public final ActivityAudioSetSelect activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public SetSelectBackListener(ActivityAudioSetSelect activityAudioSetSelect) {
        this.activity = activityAudioSetSelect;
    }
}
