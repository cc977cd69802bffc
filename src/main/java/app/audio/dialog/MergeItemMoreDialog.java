/*
 * Per-item menu for one entry of the merge list, given a type, the entry's index and its Audio
 * through arguments. Volume opens SetVolumeDialog for that index, trim and replace launch other
 * screens with the index attached, and delete removes the audio from the shared PlaylistManager
 * and asks the merge screen to rebuild playback from its adapter items. Trim and replace appear
 * only when type is 2.
 */
package app.audio.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.dialog.ThemedDialogFragment;
import app.audio.clip.PlaylistManager;

import mix.music.djing.remix.song.R;

public class MergeItemMoreDialog extends ThemedDialogFragment implements View.OnClickListener {
    public Listener listener;
    /**
     * Selects which rows are offered; only the value 2 enables trim and replace.
     */
    public int type;
    /**
     * Position of this entry in the merge list, passed on to the volume dialog, the trim screen
     * and the replace flow.
     */
    public int index;
    public Audio audio;

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.menu_item_volume: {
                SetVolumeDialog volumeDialog = new SetVolumeDialog();
                Bundle args = new Bundle();
                // SetVolumeDialog receives the index and the audio's current volume as its
                // starting value.
                args.putInt("index", index);
                args.putFloat("volume", audio.volume);
                volumeDialog.setArguments(args);
                volumeDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_trim: {
                Context context = activity;
                int defaultMode = AudioTrimActivity.DEFAULT_FROM;
                Intent intent = new Intent(context, AudioTrimActivity.class);
                intent.putExtra("audio", audio);
                intent.putExtra("from", 0);
                intent.putExtra("index", index);
                context.startActivity(intent);
                break;
            }
            case R.id.menu_item_replace: {
                // The slot to replace goes into the shared PlaylistManager.playIndex, not into the
                // intent, and it is written before the select screen starts.
                PlaylistManager.getInstance().playIndex = index;
                // The host must be a BaseActivity or this cast throws ClassCastException; the
                // select screen is started for a result with request code 100 and type 4.
                ComponentActivity selectHost = (BaseActivity) activity;
                int defaultType = AudioSelectActivity.DEFAULT_VALUE;
                Intent intent = new Intent(selectHost, AudioSelectActivity.class);
                intent.putExtra("type", 4);
                selectHost.startActivityForResult(intent, 100);
                break;
            }
            case R.id.menu_item_delete:
                // Volume is reset to 1 on the Audio object itself before it leaves the playlist.
                audio.volume = 1f;
                PlaylistManager.getInstance().addOrRemove(audio, false);
                if (listener != null) {
                    // The listener is the hosting merge screen
                    AudioMergeActivity mergeActivity = (AudioMergeActivity) listener;
                    mergeActivity.refreshPlayback(mergeActivity.adapter.items);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, type and index stay 0 and audio stays null, so trim and replace are
        // hidden and the title is left unset.
        if (args != null) {
            type = args.getInt("type");
            index = args.getInt("index");
            audio = args.getParcelable("audio");
        }
        View view = inflater.inflate(R.layout.dialog_merge_item_more, container, false);
        TextView txtTitle = view.findViewById(com.prisario.audio.R.id.title);
        view.findViewById(R.id.menu_item_volume).setOnClickListener(this);
        if (type == 2) {
            view.findViewById(R.id.menu_item_trim).setOnClickListener(this);
            view.findViewById(R.id.menu_item_replace).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_item_trim).setVisibility(View.GONE);
            view.findViewById(R.id.menu_item_replace).setVisibility(View.GONE);
        }
        view.findViewById(R.id.menu_item_delete).setOnClickListener(this);
        if (audio != null) {
            txtTitle.setText(audio.title);
        }
        return view;
    }


    @Override
    public float getDimAmount() {
        // Half-strength dim behind this menu, in place of the base class value.
        return 1f / 2f;
    }


    /**
     * Writes type, index and audio under the keys onCreateView reads back.
     */
    public static MergeItemMoreDialog newInstance(int type, int index, Audio audio) {
        MergeItemMoreDialog dialog = new MergeItemMoreDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("index", index);
        args.putParcelable("audio", audio);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Declares no methods; the delete branch casts the listener to AudioMergeActivity, so a
     * listener of any other class fails that cast.
     */
    public interface Listener {
    }
}
