/*
 * Marks a MediaStore audio row with the kinds in a bit mask and makes it the system default for
 * each of ringtone, notification and alarm that is set. On Android M and later, any kind besides
 * music needs the write-settings grant first; without it the grant screen opens, a hint shows and
 * false returns with nothing changed. The row update and the defaults run in separate try blocks,
 * so a failed update is only logged while a failed default makes the result false.
 */
package app.audio.ringtone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import app.platform.Logger;
import app.platform.ToastUtils;

import mix.music.djing.remix.song.R;

/**
 * Sets a MediaStore audio (by id) as the phone's sound. The app's kinds 8 ringtone, 4
 * notification, 2 alarm and 1 music may be combined; the first three become the default of
 * RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
 */
public class RingtoneSetter {
    public static final int KIND_MUSIC = 1;
    public static final int KIND_ALARM = 2;
    public static final int KIND_NOTIFICATION = 4;
    public static final int KIND_RINGTONE = 8;

    public static boolean setAs(Context context, long id, int kind, boolean showToast) {
        // Changing the default sounds needs the "modify system settings" grant; ask for it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (kind & ~KIND_MUSIC) != 0 && !Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
            // The flag is needed when context is not an activity; a failed start is only logged,
            // and the hint and false return follow either way.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.error("RingtoneSetter", e);
            }
            ToastUtils.show(context, 0, context.getString(R.string.set_ringtone_permission));
            return false;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        // A negative id skips both the row update and the defaults and counts as failure.
        boolean success = id >= 0;
        if (success) {
            try {
                ContentValues values = new ContentValues();
                // Every flag is written, so absent bits clear earlier marks: kind 12 sets ringtone
                // and notification and clears alarm and music.
                values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, (kind & KIND_RINGTONE) != 0);
                values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, (kind & KIND_NOTIFICATION) != 0);
                values.put(MediaStore.Audio.AudioColumns.IS_ALARM, (kind & KIND_ALARM) != 0);
                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, (kind & KIND_MUSIC) != 0);
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                Logger.error("RingtoneSetter", e);
            }
            // All three defaults share one try, so an exception on the first skips the rest.
            try {
                if ((kind & KIND_RINGTONE) != 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }
                if ((kind & KIND_NOTIFICATION) != 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
                if ((kind & KIND_ALARM) != 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                }
            } catch (Exception e) {
                Logger.error("RingtoneSetter", e);
                success = false;
            }
        }
        if (showToast) {
            ToastUtils.show(context, 0, context.getString(success ? R.string.set_ringtone_success : R.string.set_ringtone_failed));
        }
        return success;
    }
}
