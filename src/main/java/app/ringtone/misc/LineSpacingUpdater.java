package app.ringtone.misc;

import android.os.Build;
import android.widget.TextView;

import androidx.core.widget.AutoSizeableTextView;
import androidx.core.widget.TextViewCompat;

import com.prisario.ringtone.activity.AudioTrimActivity;

public final class LineSpacingUpdater implements Runnable {
    public final AudioTrimActivity activity;

    @Override
    public final void run() {
        float minTextSize;
        AudioTrimActivity audioTrimActivity = this.activity;
        float textSize = audioTrimActivity.titleView.getPaint().getTextSize();
        TextView textView = audioTrimActivity.titleView;
        // Before API 27 only AutoSizeableTextView views report a minimum auto-size. For any other view -1 is used,
        // so the spacing stays at 1.0 in normal use.
        if (Build.VERSION.SDK_INT >= 27) {
            minTextSize = TextViewCompat.getAutoSizeMinTextSize(textView);
        } else if (textView instanceof AutoSizeableTextView) {
            minTextSize = ((AutoSizeableTextView) textView).getAutoSizeMinTextSize();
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
