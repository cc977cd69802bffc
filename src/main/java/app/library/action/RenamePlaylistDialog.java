/*
 * Dialog that renames the playlist passed in its arguments. onClick rejects an empty or already
 * used name with a toast and keeps the dialog open. Otherwise it updates the name column of the
 * playlist row and closes the database. On success it posts a NamedAudioSet and a
 * PlaylistChangedEvent, and it dismisses the dialog whether or not the update succeeded.
 * onCreateView fills the field with the current name and caps it at 120 characters; the other
 * overrides set window width, dim, background and keyboard behaviour.
 */
package app.library.action;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItemSet;

import app.audio.fragment.ThemedDialogFragment;
import app.model.NamedAudioSet;
import app.model.PlaylistChangedEvent;
import app.platform.Logger;
import app.platform.ToastUtils;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;
import app.playlist.db.PlaylistDao;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import mix.music.djing.remix.song.R;

public class RenamePlaylistDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Read under "AudioItemSet" in onCreateView; its id selects the database row and its name
     * prefills the field.
     */
    public AudioItemSet playlist;
    public EditText nameEdit;
    public String newName;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel skips straight to the dismiss at the end; ids other than cancel and OK return
        // without dismissing.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                return;
            }
            newName = ViewUtils.getText(nameEdit, false);
            if (TextUtils.isEmpty(newName)) {
                ToastUtils.showToast(activity, R.string.input_error);
                return;
            }
            PlaylistDao playlistDao = AudioDataManager.getInstance().playlistDao;
            // Checked before the database is opened; a taken name returns early and leaves the
            // dialog open.
            boolean exists = playlistDao.playlistExists(newName);
            if (exists) {
                ToastUtils.showToast(activity, R.string.name_exist);
                return;
            }
            boolean success = false;
            DatabaseHelper helper = DatabaseHelper.getInstance();
            try {
                SQLiteDatabase database = helper.openHelper.openDatabase();
                ContentValues values = new ContentValues();
                values.put("name", newName);
                // Success needs at least one updated row; an id that matches no row gives the
                // failure toast.
                if (database.update("playlist", values, "_id = " + playlist.id, null) > 0) {
                    success = true;
                }
            } catch (Exception e) {
                Logger.error(helper.getClass().getSimpleName(), e);
            } finally {
                helper.openHelper.closeDatabase();
            }
            if (success) {
                ToastUtils.showToast(activity, R.string.rename_success);
                // The NamedAudioSet event carries the original set object together with the new
                // name, followed by the general change event.
                AudioDataManager.getInstance().post(new NamedAudioSet(playlist, newName));
                AudioDataManager.getInstance().post(new PlaylistChangedEvent());
            } else {
                ToastUtils.showToast(activity, R.string.failed);
            }
        }
        // Reached after cancel and after every completed OK attempt, whether it succeeded or
        // failed.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            playlist = getArguments().getParcelable("AudioItemSet");
        }
        View rootView = inflater.inflate(R.layout.dialog_audio_item_rename, null);
        rootView.findViewById(R.id.dialog_bg).setBackground(SkinManager.getInstance().getStyle().getPlaceholderDrawable());
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = rootView.findViewById(R.id.new_playlist_edittext);
        // The field starts with the current playlist name for the user to edit.
        nameEdit.setText(playlist.name);
        ViewUtils.setMaxLength(nameEdit, 120);
        final ViewGroup layout = activity.findViewById(android.R.id.content);
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.clearFocus();
            }
        });
        // Runs ShowListNotice on the edit field 100 ms later rather than during view creation.
        nameEdit.postDelayed(new ShowListNotice(this), 100);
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
        super.show(fm, "DialogPlayListRename");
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
}
