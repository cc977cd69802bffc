/*
 * A marker type with no members, passed to buildNotification and cast there to a concrete type
 * such as RenderNotificationInfo.
 */
package app.audio.notify;

public interface NotificationInfo {

}
