/*
 * Builds a rendering progress notification on the "audio_render_channel_id" channel, creating that
 * low-importance channel on first use. The info passed in must be a RenderNotificationInfo, which
 * supplies the title, text, progress and the intent opened on tap.
 */
package app.audio.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

@SuppressLint("WrongConstant")
public class RenderNotification extends NotificationBase {

    public RenderNotification(Context context) {
        super(context);
    }

    @Override
    public Notification buildNotification(NotificationInfo iInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "audio_render_channel_id");
        // The channel is created only when missing, so later builds reuse it. Without channel
        // support, defaults are set to none, so no default sound, vibration or light is added.
        if (ViewUtils.hasNotificationChannels()) {
            if (manager.getNotificationChannel("audio_render_channel_id") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "audio_render_channel_id",
                        "audio_render_channel_name",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
            builder.setChannelId("audio_render_channel_id");
        } else {
            builder.setDefaults(0);
        }
        // Any other NotificationInfo type throws ClassCastException here.
        RenderNotificationInfo info = (RenderNotificationInfo) iInfo;
        builder.setContentIntent(info.createContentIntent(context));
        builder.setContentTitle(info.title);
        builder.setContentText(info.text);
        // A determinate bar out of 100, so progress is expected in the range 0 to 100.
        builder.setProgress(100, info.progress, false);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notify_icon);
        builder.setOngoing(false);
        builder.setTicker(info.title);
        // 2 is NotificationCompat.PRIORITY_MAX.
        builder.setPriority(2);
        builder.setWhen(System.currentTimeMillis());
        // The time is set above but not shown.
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setCategory("service");
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        String subText = info.text;
        if (subText != null) {
            style.addLine(subText);
        }
        builder.setStyle(style);

        // 1 is NotificationCompat.VISIBILITY_PUBLIC, matching the channel's lock-screen setting.
        builder.setVisibility(1);

        // 创建
        return builder.build();
    }
}
