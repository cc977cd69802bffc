/*
 * Dialog that asks for a name and creates a playlist with it. onCreateView styles the dialog, caps
 * the name at 120 characters and schedules a delayed task on the edit field. onClick rejects an
 * empty name or one that already exists. Only then does it dismiss and hand creation to the
 * background executor. The overrides give a full-width window with a transparent background and
 * the soft keyboard kept visible, and onDismiss hides the keyboard again.
 */
package app.library.action;

import android.content.DialogInterface;
import android.content.res.Configuration;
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

import app.audio.fragment.ThemedDialogFragment;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistDao;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import mix.music.djing.remix.song.R;

/**
 * 新建歌单弹窗
 */

public class NewPlaylistDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; onClick reads the name from it and onDismiss uses it to hide the
     * keyboard.
     */
    public EditText nameEdit;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String text = ViewUtils.getText(nameEdit, false);
            // Empty input keeps the dialog open with an error toast, so the user can retype.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToast(activity, R.string.input_error);
                return;
            }
            PlaylistDao playlistDao = AudioDataManager.getInstance().playlistDao;
            // A duplicate name also keeps the dialog open; this check runs before any background
            // task is started.
            if (playlistDao.playlistExists(text)) {
                ToastUtils.showToast(activity, R.string.name_exist);
                return;
            }
            dismiss();
            // The dialog is already gone while the playlist is written off the calling thread.
            BackgroundExecutor.getInstance().execute(new CreatePlaylistTask(this, playlistDao, text));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_new_playlist, null);
        rootView.findViewById(R.id.dialog_bg).setBackground(SkinManager.getInstance().getStyle().getPlaceholderDrawable());
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = rootView.findViewById(R.id.new_playlist_edittext);
        ViewUtils.setMaxLength(nameEdit, 120);
        final ViewGroup layout = activity.findViewById(android.R.id.content);
        // Posted so the focus held in the activity's content view is cleared after the current
        // setup work finishes.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.clearFocus();
            }
        });
        // Runs ShowItemNotice on the edit field 100 ms later rather than during view creation.
        nameEdit.postDelayed(new ShowItemNotice(this), 100);
        return rootView;
    }

    @Override
    public boolean onTagApplied(SkinStyle style, Object tag, View view) {
        // Views tagged dialogEditText get the secondary text and highlight colors and are reported
        // as handled; other tags go to the base class.
        if ("dialogEditText".equals(tag)) {
            ViewUtils.applyEditTextStyle((EditText) view, style.getSecondaryTextColor(), style.getHighlightColor());
            return true;
        }
        return super.onTagApplied(style, tag, view);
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
    public Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
