/*
 * On API 30 and later, launches the system consent prompt for each media file the app cannot
 * write. The pending count lets OperationPool hold back its background run until onAnswered fires
 * after the last answer.
 */
package app.util.operation.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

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
    /** Prompts shown and not answered yet. */
    public int pending;
    /** Runs on the main thread once the last prompt is answered. */
    public Runnable onAnswered;

    public void requestOperation(Context context, ListEntry<? extends MediaItem> entry, boolean delete) {
        MediaSource source = (MediaSource) entry.getValue();
        // Nothing is asked below API 30, without a ComponentActivity to host the result, or when
        // the file is already writable; pending is then left unchanged.
        if (Build.VERSION.SDK_INT < 30 || !(context instanceof ComponentActivity) || new File(source.getPath()).canWrite()) {
            return;
        }
        try {
            // delete chooses a delete request, otherwise a write request, each for this one
            // source's uri.
            PendingIntent request = delete
                    ? MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(source.getUri(1)))
                    : MediaStore.createWriteRequest(context.getContentResolver(), Collections.singletonList(source.getUri(1)));
            // The one-element array lets the result callback reach its own launcher, which is
            // assigned only after the callback is built.
            ActivityResultLauncher<IntentSenderRequest>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = ((ComponentActivity) context).getActivityResultRegistry().register(
                    "PermissionOperation" + REQUEST_CODE + "_" + System.identityHashCode(entry),
                    new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                        // Each launcher handles one result and then unregisters itself.
                        launcher[0].unregister();
                        // The result code is not checked, so a refused prompt also counts as
                        // answered; only the answer that brings pending to zero runs onAnswered.
                        if (--pending == 0 && onAnswered != null) {
                            onAnswered.run();
                        }
                    });
            launcher[0].launch(new IntentSenderRequest.Builder(request.getIntentSender()).build());
            // pending rises only after a successful launch, so a request that throws is never
            // waited for.
            pending++;
        } catch (Exception e) {
            Logger.error("PermissionOperation", e);
        }
    }
}
