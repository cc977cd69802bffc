package app.util.operation.permission;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.Collections;

import app.media.MediaItem;
import app.media.MediaSource;
import app.platform.Logger;
import app.util.operation.ListEntry;

/**
 * With scoped storage (API 30+), asks the user to let the app change or delete a media file it
 * may not write itself.
 */
public class PermissionOperation {
    public static final int REQUEST_CODE = 1300;

    public void requestOperation(Context context, ListEntry<? extends MediaItem> entry, boolean delete) {
        MediaSource source = (MediaSource) entry.getValue();
        if (Build.VERSION.SDK_INT < 30 || !(context instanceof Activity) || new File(source.getPath()).canWrite()) {
            return;
        }
        try {
            PendingIntent request = delete
                    ? MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(source.getUri(1)))
                    : MediaStore.createWriteRequest(context.getContentResolver(), Collections.singletonList(source.getUri(1)));
            ((Activity) context).startIntentSenderForResult(request.getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
        } catch (Exception e) {
            Logger.error("PermissionOperation", e);
        }
    }
}
