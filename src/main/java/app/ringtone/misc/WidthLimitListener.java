/*
 * One-shot layout listener that caps the title view's width at the title layout's width minus 35
 * dp. It only shrinks the title, and only when the title is wider than that cap.
 */
package app.ringtone.misc;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.prisario.ringtone.activity.AudioPreviewActivity;

import privacy.ViewUtils;

public class WidthLimitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AudioPreviewActivity activity;

    public WidthLimitListener(AudioPreviewActivity audioPreviewActivity) {
        this.activity = audioPreviewActivity;
    }

    @Override
    public void onGlobalLayout() {
        // It removes itself first, so the layout pass that setLayoutParams triggers below does not
        // run it again.
        this.activity.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int margin = ViewUtils.dpToPx(activity, 35.0f);
        // For example, a 400 px layout with a 70 px margin gives a 330 px cap. A 360 px title is
        // set to 330 px, and a 300 px title is left alone.
        int width = activity.titleLayout.getWidth() - margin;
        if (activity.titleView.getWidth() > width) {
            ViewGroup.LayoutParams layoutParams = activity.titleView.getLayoutParams();
            layoutParams.width = width;
            activity.titleView.setLayoutParams(layoutParams);
        }
    }
}
