/*
 * Confirmation dialog for deleting one or more Audio items passed as a list under "audioList". On
 * OK it stops playback if the current audio is among them, wraps each audio in an AudioSource2
 * inside an OperationItem, and hands a single OperationPool carrying a ProgressCallback and a
 * DeleteCallback to the shared FileOperationManager.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ringtone.dialog.ThemedDialogFragment;
import app.audio.clip.AudioPlayerController;
import app.audio.output.AudioSource2;
import app.audio.media.file.FileOperationManager;
import app.audio.task.DeleteCallback;
import app.util.operation.OperationItem;
import app.util.operation.OperationPool;
import app.util.operation.progress.ProgressCallback;

import mix.music.djing.remix.song.R;

public class DeleteAudioDialog extends ThemedDialogFragment implements View.OnClickListener {
    public ArrayList<Audio> audios;

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                dismiss();
                // An empty list submits nothing; the dialog just closes.
                if (!audios.isEmpty()) {
                    List<Audio> list = audios;
                    AudioPlayerController controller = AudioPlayerController.getInstance();
                    // Stop playback when the playing audio is going to be deleted
                    if (list.contains(controller.getCurrentAudio())) {
                        controller.stop();
                    }
                    DeleteCallback callback = new DeleteCallback(list, activity);
                    AtomicBoolean busy = FileOperationManager.busy;
                    ArrayList<OperationItem> items = new ArrayList<>();
                    // One OperationItem per audio, in list order, so the pool holds exactly as
                    // many items as there are confirmed audios.
                    for (Audio audio : list) {
                        AudioSource2 entry = new AudioSource2(audio);
                        items.add(new OperationItem(entry));
                    }
                    OperationPool request = new OperationPool(activity, items);
                    request.progress = new ProgressCallback();
                    // The callback is built from the same list that fed the items, so both
                    // describe the same audios.
                    request.callback = callback;
                    FileOperationManager.getInstance().execute(request);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            audios = args.getParcelableArrayList("audioList");
        }
        // A missing list becomes empty rather than null, so isEmpty in onClick and size below
        // never run on null.
        if (audios == null) {
            audios = new ArrayList<>();
        }
        View view = inflater.inflate(R.layout.dialog_delete, container, false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        TextView mTxtMsg = view.findViewById(com.prisario.audio.R.id.message);
        // Exactly one audio gets the message that names it; zero or several get the generic text,
        // so a list of 3 shows confirm_deletes.
        mTxtMsg.setText(audios.size() == 1 ? activity.getString(R.string.confirm_delete, audios.get(0).getDisplayName()) : activity.getString(R.string.confirm_deletes));
        return view;
    }
}
