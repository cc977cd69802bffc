/*
 * Confirmation dialog that deletes the playlist passed in its arguments under "AudioItemSet". On
 * OK it removes the playlist row, and its playlist_map entries only if that row existed, then
 * closes the database whatever happened. On success it shows a toast, posts a PlaylistChangedEvent
 * through AudioDataManager and calls the activity's onBackPressed. On failure it only shows a
 * toast.
 */
package app.library.action;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.data.AudioItemSet;

import app.audio.fragment.ThemedDialogFragment;
import app.model.PlaylistChangedEvent;
import app.platform.Logger;
import app.platform.ToastUtils;
import app.playlist.AudioDataManager;
import app.playlist.database.DatabaseHelper;

import mix.music.djing.remix.song.R;

public class DeletePlaylistDialog extends ThemedDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; both the message text and onClick need it non-null.
     */
    public AudioItemSet playlist;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            // Stays false if the delete throws or matches no row, for example an id already
            // removed, which leads to the failure toast.
            boolean succeed = false;
            DatabaseHelper helper = DatabaseHelper.getInstance();
            try {
                SQLiteDatabase database = helper.openHelper.openDatabase();
                boolean deleted = database.delete("playlist", "_id = " + playlist.id, null) > 0;
                // Remove the playlist's entries only once the playlist itself is gone
                if (deleted) {
                    database.delete("playlist_map", "p_id = " + playlist.id, null);
                }
                succeed = deleted;
            } catch (Exception e) {
                Logger.error(helper.getClass().getSimpleName(), e);
            } finally {
                // Runs on success and on error, so each openDatabase here is paired with a close.
                helper.openHelper.closeDatabase();
            }
            if (succeed) {
                ToastUtils.showToast(activity, R.string.delete_success);
                AudioDataManager.getInstance().post(new PlaylistChangedEvent());
                activity.onBackPressed();
            } else {
                ToastUtils.showToast(activity, R.string.delete_failed);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            playlist = getArguments().getParcelable("AudioItemSet");
        }
        View rootView = inflater.inflate(R.layout.dialog_audio_item_delete, null);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView removeMessage = rootView.findViewById(com.prisario.audio.R.id.message);
        removeMessage.setText(activity.getString(R.string.delete_tip, playlist.name));
        return rootView;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // The caller's tag is ignored; the dialog is always added under this fixed tag.
        super.show(fm, "DialogPlayListDelete");
    }
}
