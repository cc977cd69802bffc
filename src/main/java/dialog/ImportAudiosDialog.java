/*
 * Shows a spinner dialog while a background task copies the paths passed in the arguments into
 * sampler/import under the app root. When the copy ends it toasts success or failure on the main
 * thread and closes itself. The copy runs on TaskExecutors.io(). The result comes back through the
 * root view and is dropped if the fragment is no longer added.
 */
package dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.audio.fragment.ThemedDialogFragment;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.ToastUtils;
import concurrent.TaskExecutors;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * Imports the 16 audios picked in AudioPickerActivity ("KEY_DATA") as a sample pack: they are
 * copied in pad order, as audio_1 .. audio_16, into the sampler folder beside the downloaded packs.
 */
public class ImportAudiosDialog extends ThemedDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        int padding = ViewUtils.dpToPx(inflater.getContext(), 24);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Not cancelable, so the dialog stays up until the copy finishes and dismisses it.
        setCancelable(false);
        // With no arguments or no list, the task below reports failure without touching the disk.
        ArrayList<String> paths = getArguments() == null ? null : getArguments().getStringArrayList("KEY_DATA");
        TaskExecutors.io().execute(() -> {
            boolean success = paths != null && importAudios(paths, new File(FileUtils.getRootPath() + "sampler/import"));
            // Posting through the view brings the result back to the main thread.
            root.post(() -> {
                // The fragment may have been removed while the copy ran, in which case nothing is
                // shown.
                if (isAdded()) {
                    ToastUtils.showToast(getActivity(), success ? R.string.succeed : R.string.failed);
                    // Allows state loss because the copy may end after the activity has saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            });
        });
        return root;
    }

    private static boolean importAudios(ArrayList<String> paths, File dir) {
        // Creates the folder when it is missing. A path that exists but is not a folder, or one
        // that can't be created, fails the import.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // Named by list position plus the source's extension, so index 2 becomes audio_3. A
            // file already there under that name is overwritten.
            File target = new File(dir, "audio_" + (i + 1) + FileUtils.getExtension(path, true));
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                ViewUtils.copy(in, out);
            } catch (Exception e) {
                Logger.error("ImportAudiosDialog", e);
                // The first failed copy stops the import. Files copied before it stay in the
                // folder.
                return false;
            }
        }
        return true;
    }
}
