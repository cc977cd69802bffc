/*
 * Asks for a new name for one audio and starts renaming it, keeping its parent folder and
 * extension so only the base name changes. onCreateView reads the audio from the arguments, fills
 * in and selects its current name, and opens the keyboard. The OK click validates the name, stops
 * playback if this audio is the one playing, and records the new name and path through the audio
 * DAO. It then submits an operation pool built around AudioSource2, with a permission step and a
 * RenameCallback. Dismissing hides the keyboard again.
 */
package app.audio.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.audio.callback.RenameCallback;
import app.audio.clip.AudioPlayerController;
import app.audio.data.AudioDaoHolder;
import app.audio.output.AudioSource2;
import app.audio.output.ClipConfigLoader;
import app.platform.FileUtils;
import app.platform.ToastUtils;
import app.ringtone.dialog.ThemedDialogFragment;
import app.text.StringHelper;
import app.util.operation.OperationPool;
import app.util.operation.ScopeOperation;
import app.util.operation.permission.PermissionOperation;
import privacy.ViewUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mix.music.djing.remix.song.R;

public class RenameDialog extends ThemedDialogFragment implements View.OnClickListener {
    /**
     * Holds the typed name; it is read on OK and used again to hide the keyboard on dismiss.
     */
    public EditText nameEdit;
    public Audio audio;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
            {
                String editName = ViewUtils.getText(nameEdit, false);
                // Empty input only shows a message and leaves the dialog open for another try.
                if (TextUtils.isEmpty(editName))
                {
                    ToastUtils.showToast(activity, R.string.filename_null);
                }
                else
                {
                    String suffixName = FileUtils.getExtension(audio.path, true);
                    File file = new File(audio.path);
                    File parentFile = file.getParentFile();
                    // The target sits next to the original with the same extension, so only the
                    // base name changes.
                    File newFile = new File(parentFile, StringHelper.concat(editName, suffixName));
                    // An existing file with the target name blocks the rename and keeps the dialog
                    // open.
                    if (newFile.exists())
                    {
                        ToastUtils.showToast(activity, R.string.edit_input_name_repeat);
                    }
                    else
                    {
                        BaseActivity activity = this.activity;
                        Audio newAudio = audio;
                        // A missing source file shows the invalid-ringtone message; the dialog
                        // still closes below.
                        if (!FileUtils.exists(newAudio.path))
                            ToastUtils.showMessage(activity, 0, activity.getResources().getString(R.string.invalid_ringtone));
                        else
                        {
                            AudioPlayerController controller = AudioPlayerController.getInstance();
                            // The check compares this audio with the player's current audio using
                            // equals; on a match, playback stops before the file operation is
                            // queued.
                            if (Arrays.asList(new Audio[]{newAudio}).contains(controller.getCurrentAudio()))
                                controller.stop();
                            String ext = FileUtils.getExtension(newAudio.path, true);
                            File f = new File(new File(newAudio.path).getParentFile(), StringHelper.concat(editName, ext));
                            String path = f.getAbsolutePath();
                            // The copy carries the new name and path while newAudio keeps the old
                            // values, so the callback receives both the before and after state.
                            Audio audio = newAudio.copy();
                            audio.name = editName;
                            audio.path = path;
                            // The stored record is updated here, before the queued file operation
                            // runs.
                            AudioDaoHolder.getInstance().rename(audio, editName, path);
                            RenameCallback callback = new RenameCallback(activity, path, newAudio, audio, editName);
                            AtomicBoolean init = ClipConfigLoader.initialized;
                            AudioSource2 proc = new AudioSource2(newAudio, path);
                            List operations = ViewUtils.listOf(new ScopeOperation<>(proc));
                            OperationPool pool = new OperationPool(activity, operations);
                            pool.permissionOperation = new PermissionOperation();
                            pool.callback = callback;
                            // The pool holds one ScopeOperation wrapping AudioSource2, runs behind
                            // a PermissionOperation and reports to the callback; it is submitted
                            // to the object that loadConfig returns.
                            ClipConfigLoader.loadConfig().submit(pool);
                        }
                        // Closes whichever way the source-exists check went, but not after an
                        // empty or taken name.
                        dismiss();
                    }
                }
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if (bundle != null)
            audio = bundle.getParcelable("audio");
        if (audio == null)
            audio = Audio.createDefault();
        View view = inflater.inflate(R.layout.dialog_rename, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        nameEdit = view.findViewById(R.id.edittext);
        nameEdit.setText(audio.name);
        // Selecting the whole name lets the first keystroke replace it.
        Selection.selectAll(nameEdit.getText());
        ViewUtils.setMaxLength(nameEdit, 120);
        ViewUtils.showSoftInput(nameEdit, activity);
        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard must be hidden explicitly, because getSoftInputMode keeps it visible while
        // the dialog is shown.
        ViewUtils.hideSoftInput(nameEdit, activity);
    }

    @Override
    public int getSoftInputMode() {
        // Always-visible keeps the keyboard up, and adjust-pan shifts the window so the edit field
        // stays in view.
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
