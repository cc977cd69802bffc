/*
 * Forwards every click on its view to the recording activity's onBackPressed, so the view acts
 * like the back key.
 */
package app.mix.listener;

import android.view.View;

import com.prisario.mix.activity.ActivityMyRecording;

public final class MyRecordingBackListener implements View.OnClickListener {
    public final ActivityMyRecording activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public MyRecordingBackListener(ActivityMyRecording activityMyRecording) {
        this.activity = activityMyRecording;
    }
}
