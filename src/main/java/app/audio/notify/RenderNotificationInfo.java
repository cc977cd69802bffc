/*
 * Holds the data for one render notification and builds the PendingIntent that opens
 * AudioOutputActivity when the notification is tapped.
 */
package app.audio.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.prisario.ringtone.activity.AudioOutputActivity;

public class RenderNotificationInfo implements NotificationInfo {
    public String title;
    public int progress;
    public String text;
    public int outType;

    public RenderNotificationInfo(String title, int progress, String text, int outType) {
        this.title = title;
        this.progress = progress;
        this.text = text;
        this.outType = outType;
    }

    /**
     * 创建内容Intent
     */
    public PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, AudioOutputActivity.class);
        // Sent as one less than the stored value, so an outType of 1 arrives as 0.
        intent.putExtra("outType", outType - 1);
        int requestCode;
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The uptime, truncated to int, usually gives a different request code on each call,
            // so earlier PendingIntents are not reused with old extras. From API level S on a
            // mutability flag is required, hence FLAG_IMMUTABLE.
            requestCode = (int) SystemClock.elapsedRealtime();
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            requestCode = (int) SystemClock.elapsedRealtime();
            flag = 0;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flag);
    }
}
