package app.ringtone.misc;

import android.os.Build;
import android.widget.TextView;

import c.j.m.d_2;
import c.j.m.r;

import com.prisario.ringtone.activity.AudioTrimActivity;

public final class LineSpacingUpdater implements Runnable {
    public final AudioTrimActivity activity;

    @Override
    public final void run() {
        float minTextSize;
        AudioTrimActivity audioTrimActivity = this.activity;
        float textSize = audioTrimActivity.titleView.getPaint().getTextSize();
        TextView textView = audioTrimActivity.titleView;
        // Before API 27 only d_2 views report a minimum auto-size. For any other view -1 is used,
        // so the spacing stays at 1.0 in normal use.
        if (Build.VERSION.SDK_INT >= 27) {
            minTextSize = r.b(textView);
        } else if (textView instanceof d_2) {
            minTextSize = ((d_2) textView).getAutoSizeMinTextSize();
        } else {
            minTextSize = -1;
        }
        // Text already shrunk to its minimum auto-size gets a little more line spacing
        if (textSize == minTextSize) {
            // A multiplier of 1.1 turns a 20 px line into 22 px.
            audioTrimActivity.titleView.setLineSpacing(0.0f, 1.1f);
        } else {
            audioTrimActivity.titleView.setLineSpacing(0.0f, 1.0f);
        }
    }

    public LineSpacingUpdater(AudioTrimActivity audioTrimActivity) {
        this.activity = audioTrimActivity;
    }
}
