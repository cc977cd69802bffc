/*
 * Asks the user to confirm deleting one or more audio items and, on confirmation, queues the
 * deletion. The items come from the fragment arguments. The confirm button turns each item into an
 * OperationItem over an AudioSource2. The resulting OperationPool goes to PlaylistSettings with a
 * PlaylistRemover that reports to an ItemsDeleteCallback.
 */
package app.library.action;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import app.audio.fragment.ThemedDialogFragment;
import app.platform.ActivityTracker;
import app.playlist.ops.AudioSource2;
import app.playlist.ops.PlaylistRemover;
import app.playlist.ops.PlaylistSettings;
import app.util.operation.OperationItem;
import app.util.operation.OperationPool;
import app.util.operation.progress.ProgressCallback;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class DeleteItemsDialog extends ThemedDialogFragment implements View.OnClickListener {
    public static final int TYPE_ITEM=0;

    public List<AudioItem> list;

    /**
     * The tag passed in is ignored, so every instance is shown under the same fixed tag.
     */
    @Override public void show(FragmentManager fm, String tag) {
        super.show(fm, "DialogAudioItemDelete");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // A list under KEY_AUDIO_ITEMS takes priority over a single KEY_AUDIO_ITEM, which is
        // wrapped into a list. The arguments must carry one of the two keys, because the message
        // below reads list.size().
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("KEY_AUDIO_ITEMS")) {
                list = args.getParcelableArrayList("KEY_AUDIO_ITEMS");
            } else if (args.containsKey("KEY_AUDIO_ITEM")) {
                list = ViewUtils.wrapItem((AudioItem) args.getParcelable("KEY_AUDIO_ITEM"));
            }
        }

        View view = inflater.inflate(R.layout.dialog_audio_item_delete, null);
        View confirm = view.findViewById(R.id.dialog_button_ok);
        confirm.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView messageView = view.findViewById(com.prisario.audio.R.id.message);
        // A single item shows its title in the delete_file_tip text; for example, three items give
        // delete_x_songs with the count 3.
        messageView.setText(list.size() == 1 ? activity.getString(R.string.delete_file_tip, list.get(0).title) : activity.getString(R.string.delete_x_songs, list.size()));
        return view;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
            return;
        }

        if (id == R.id.dialog_button_ok) {
            // The dialog is dismissed before the work starts; the list and the activity are
            // captured into the callback built below.
            dismiss();
            BaseActivity baseActivity = activity;
            List<AudioItem> items = list;
            ItemsDeleteCallback callback = new ItemsDeleteCallback(items, baseActivity);
            Application application = ActivityTracker.getInstance().application;
            Object lock = OperationPool.LOCK;
            // Builds one operation per item, in list order, each over an AudioSource2 created with
            // an empty second argument.
            ArrayList operations = new ArrayList<>(items.size());
            for (AudioItem item : items) {
                AudioSource2 source = new AudioSource2(item, "");
                operations.add(new OperationItem(source));
            }
            OperationPool pool = new OperationPool(application, operations);
            pool.callback = new PlaylistRemover(callback);
            pool.progress = new ProgressCallback();
            // Execution is delegated to the loaded PlaylistSettings, with progress reported to a
            // plain ProgressCallback.
            PlaylistSettings.loadSettings().execute(pool);
        }
    }
}
