/*
 * Base for notification builders. It keeps the Context and the system NotificationManager, fetched
 * once at construction, and leaves building a Notification from a NotificationInfo to subclasses.
 */
package app.audio.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationBase {
    public Context context;
    public NotificationManager manager;

    public NotificationBase(Context context) {
        this.context = context;
        this.manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * 创建Notification
     */
    public abstract Notification buildNotification(NotificationInfo info);
}
