package app.audio.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import c.j.c.p;
import c.j.c.r;

import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Builds the progress notification shown while audio is rendered.
 */
@SuppressLint("WrongConstant")
public class RenderNotification extends NotificationBase {

    public RenderNotification(Context context) {
        super(context);
    }

    @Override
    public Notification buildNotification(NotificationInfo iInfo) {
        p builder = new p(context, "audio_render_channel_id");
        // The channel is created only when absent, so the settings below take effect only on first
        // creation.
        if (ViewUtils.hasNotificationChannels()) {
            if (manager.getNotificationChannel("audio_render_channel_id") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "audio_render_channel_id",
                        "audio_render_channel_name",
                        NotificationManager.IMPORTANCE_LOW);
                // Low importance, visible on the lock screen, and no launcher badge.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
            builder.u = "audio_render_channel_id";
        } else {
            builder.w.defaults = 0;
        }
        // iInfo must be a RenderNotificationInfo, or this cast throws ClassCastException.
        RenderNotificationInfo info = (RenderNotificationInfo) iInfo;
        builder.g = info.createContentIntent(context);
        builder.e(info.title);
        builder.d(info.text);
        builder.l = 100;
        builder.m = info.progress;
        builder.n = false;
        builder.f(Notification.FLAG_AUTO_CANCEL, true);
        builder.w.icon = R.drawable.notify_icon;
        builder.f(Notification.FLAG_ONGOING_EVENT, false);
        builder.g(info.title);
        builder.i = 2;
        builder.w.when = System.currentTimeMillis();
        builder.j = false;
        builder.f(Notification.FLAG_ONLY_ALERT_ONCE, false);
        builder.p = "service";
        r style = new r();
        String subText = info.text;
        // A null text is skipped rather than added.
        if (subText != null) {
            style.b.add(p.c(subText));
        }
        if (builder.k != style) {
            builder.k = style;
            style.j(builder);
        }

        builder.r = 1;

        // 创建
        return builder.a();
    }
}
