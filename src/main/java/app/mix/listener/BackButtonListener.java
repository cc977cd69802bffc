/*
 * Forwards every click on its view to the item-select activity's onBackPressed, so the view acts
 * like the back key.
 */
package app.mix.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityAudioItemSelect;

public final class BackButtonListener implements View.OnClickListener {
    public final ActivityAudioItemSelect activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public BackButtonListener(ActivityAudioItemSelect activityAudioItemSelect) {
        this.activity = activityAudioItemSelect;
    }
}
