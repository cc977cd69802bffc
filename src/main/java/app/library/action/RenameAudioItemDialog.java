/*
 * Dialog that renames an audio file and updates what refers to it. On OK with a non-empty name,
 * API 30 and above first request MediaStore write access for the item; the result returns through
 * onActivityResult, which calls renameItem. If building that request throws, or on older versions,
 * renameItem runs directly. renameItem finds a free target path in the same folder, runs a
 * MediaTitleUpdater through an OperationPool and, on success, updates the cached audio list and
 * the playlist_map rows stored under the old path.
 */
package app.library.action;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItem;

import app.audio.fragment.ThemedDialogFragment;
import app.platform.ActivityTracker;
import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.ObjectUtils;
import app.platform.ToastUtils;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.playlist.ops.AudioSource2;
import app.playlist.ops.GuardedRemoveOperation;
import app.playlist.ops.MediaTitleUpdater;
import app.playlist.ops.PlaylistSettings;
import app.model.TitledItem;
import app.media.MediaItem;
import app.util.operation.ListEntry;
import app.util.operation.OperationPool;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import java.io.File;
import java.util.List;

import mix.music.djing.remix.song.R;

public class RenameAudioItemDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments under KEY_AUDIO_ITEM in onCreateView; its id, path and title drive
     * the rename.
     */
    public AudioItem item;
    public EditText nameEdit;
    /**
     * Kept as a field because renameItem may run later from onActivityResult, after onClick has
     * returned.
     */
    public String newName;
    /**
     * Passed as the fill-in intent, mask, values and extra flags of the intent sender request.
     */
    public static final int NO_VALUE = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            newName = ViewUtils.getText(nameEdit, false);
            if (TextUtils.isEmpty(newName)) {
                ToastUtils.showToast(activity, R.string.input_error);
                return;
            }
            // On API 30 and above the rename first waits for the user to grant write access
            // through MediaStore.createWriteRequest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            item.id);
                    List<Uri> urisToModify = ViewUtils.singletonList(uri);
                    PendingIntent editPendingIntent = MediaStore.createWriteRequest(
                            activity.getContentResolver(), urisToModify);
                    // Request code 1200 (3 * 400) is the code onActivityResult checks before
                    // renaming.
                    startIntentSenderForResult(editPendingIntent.getIntentSender(),
                            3 * 400, null, NO_VALUE, NO_VALUE,
                            NO_VALUE, null);
                    // Returning here leaves renameItem to onActivityResult, which calls it only
                    // when the user grants access.
                    return;
                } catch (Exception e) {
                    // A failure to build or launch the request falls through to a direct rename
                    // attempt.
                    Logger.error(getClass().getSimpleName(), e);
                }
            }
            renameItem();
        }
    }

    public final void renameItem() {
        // An unchanged title counts as success and touches no file.
        if (ObjectUtils.isEqual(item.title, newName)) {
            dismiss();
            ToastUtils.showToast(activity, R.string.succeed);
            return;
        }
        String path = item.path;
        String newPath = buildTargetPath(path, newName);
        // Appends (1), (2) and so on until no file exists at the path. For example, song.mp3
        // renamed to Mix while Mix.mp3 exists becomes Mix(1).mp3.
        int index = 1;
        while (new File(newPath).exists()) {
            newPath = buildTargetPath(path, newName + "(" + (index) + ")");
            index++;
        }
        OperationPool.Callback renameCallback = new OperationPool.Callback() {
            @Override
            public void onFinished(List<ListEntry<? extends MediaItem>> results, int index) {
                // A positive index is taken as success, and the first result's value is cast back
                // to the submitted AudioSource2.
                if (index > 0) {
                    ToastUtils.showToast(activity, R.string.succeed);
                    dismiss();
                    AudioSource2 utils = (AudioSource2) results.get(0).getValue();
                    AudioDataManager.getInstance().post(new TitledItem(utils.audioItem, utils.displayName));
                    AudioDataManager dataManager = AudioDataManager.getInstance();
                    AudioItem renamedItem = utils.audioItem;
                    String renamedPath = utils.displayName;
                    // The new path comes from displayName, and the title is derived from it by
                    // FileUtils.getFileTitle.
                    String renamedTitle = FileUtils.getFileTitle(renamedPath);
                    // Every cached item equal to the renamed one gets the new title and path, then
                    // listeners are notified once.
                    for (AudioItem audioItem : dataManager.audioItems) {
                        if (renamedItem.equals(audioItem)) {
                            audioItem.title = renamedTitle;
                            audioItem.path = renamedPath;
                        }
                    }
                    dataManager.notifyAudioItemsChanged();
                    // Point the playlist entries stored under the old path at the renamed file
                    DatabaseHelper helper = DatabaseHelper.getInstance();
                    try {
                        SQLiteDatabase database = helper.openHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        // The row is rewritten from the dialog's item, except title and data,
                        // which take the renamed values.
                        values.put("a_id", item.id);
                        values.put("title", renamedTitle);
                        values.put("album", item.album);
                        values.put("album_Id", item.albumId);
                        values.put("artist", item.artist);
                        values.put("data", renamedPath);
                        values.put("duration", item.duration);
                        // Matched on the old path captured before the rename, so every playlist
                        // entry for this file is updated.
                        database.update("playlist_map", values, "data = ?", new String[]{path});
                    } catch (Exception e) {
                        Logger.error(helper.getClass().getSimpleName(), e);
                    } finally {
                        // Runs on success and on error, pairing the openDatabase above with a
                        // close.
                        helper.openHelper.closeDatabase();
                    }
                } else {
                    ToastUtils.showToast(activity, R.string.failed);
                }
            }
        };
        if (Logger.enabled) {
            Log.e("marlow", "onClick path:" + item.path);
            Log.e("marlow", "onClick newPath:" + newPath);
        }
        // A one-operation pool that moves the item to newPath. GuardedRemoveOperation is its
        // permission step, and PlaylistSettings runs it and reports to renameCallback.
        OperationPool pool = new OperationPool(ActivityTracker.getInstance().application,
                ViewUtils.singletonList(new MediaTitleUpdater<>(new AudioSource2(item, newPath))));
        pool.callback = renameCallback;
        pool.permissionOperation = new GuardedRemoveOperation();
        PlaylistSettings.loadSettings().execute(pool);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            item = getArguments().getParcelable("KEY_AUDIO_ITEM");
        }
        View rootView = inflater.inflate(R.layout.dialog_audio_item_rename, null);
        rootView.findViewById(R.id.dialog_bg).setBackground(SkinManager.getInstance().getStyle().getPlaceholderDrawable());
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = rootView.findViewById(R.id.new_playlist_edittext);
        // The field starts with the current title for the user to edit.
        nameEdit.setText(item.title);
        ViewUtils.setMaxLength(nameEdit, 120);
        final ViewGroup layout = activity.findViewById(android.R.id.content);
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.clearFocus();
            }
        });
        // Runs ShowSetNotice on the edit field 100 ms later rather than during view creation.
        nameEdit.postDelayed(new ShowSetNotice(this), 100);
        return rootView;
    }

    @Override
    public boolean onTagApplied(SkinStyle style, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            ViewUtils.applyEditTextStyle((EditText) view, style.getSecondaryTextColor(), style.getHighlightColor());
            return true;
        }
        return super.onTagApplied(style, tag, view);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // The caller's tag is ignored; the dialog is always added under this fixed tag.
        super.show(fm, "DialogAudioItemRename");
    }

    @Override
    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        ViewUtils.hideKeyboard(nameEdit, activity);
    }

    @Override
    public int getWidth(Configuration newConfig) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public float getDimAmount() {
        // Dims the screen behind the dialog by 0.8 on the 0 to 1 scale.
        return 0.8f;
    }

    @Override
    public Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Keeps the source's folder and extension and swaps only the base name. With newName b:
     * /music/a.mp3 gives /music/b.mp3, /music/ gives /music/b, and an empty source gives b.
     * /music.d/a, whose last dot comes before the last slash, gives /music.d/b with no extension.
     */
    public final String buildTargetPath(String sourcePath, String newName) {
        if (TextUtils.isEmpty(sourcePath)) {
            return newName;
        }
        if (sourcePath.endsWith(File.separator)) {
            return sourcePath + newName;
        }
        int slashIndex = sourcePath.lastIndexOf(File.separator);
        String path = slashIndex == -1 ? "" : sourcePath.substring(0, slashIndex + 1);
        int dotIndex = sourcePath.lastIndexOf(".");
        String last = (dotIndex == -1 || dotIndex <= slashIndex ? "" : sourcePath.substring(dotIndex));
        return path + newName + last;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted write request triggers the rename; a refusal leaves the dialog open with
        // no toast.
        if (requestCode == 3 * 400 && resultCode == Activity.RESULT_OK) {
            renameItem();
        }
    }
}
