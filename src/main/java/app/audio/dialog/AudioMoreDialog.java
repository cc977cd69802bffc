/*
 * Context menu for one Audio. onCreateView reads the audio from the "audio" argument, wires each
 * menu row to onClick and labels the play row from the shared AudioPlayerController state. onClick
 * closes the menu first, then either acts directly (play, set-as, share, edit) or opens a
 * follow-up dialog, passing the same audio in a Bundle under the key that dialog reads.
 * newInstance builds the argument Bundle that onCreateView expects.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioOutputActivity;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import app.ringtone.dialog.ThemedDialogFragment;
import app.audio.clip.AudioPlayerController;
import app.audio.ringtone.RingtoneSetter;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

public class AudioMoreDialog extends ThemedDialogFragment implements View.OnClickListener {
    public Audio audio;

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes this menu for every choice, including those that
        // open another dialog; follow-ups are shown through the activity's fragment manager, not
        // this fragment's.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_item_edit:
                // Playback is paused before the trim screen opens, and only when something is
                // playing.
                if (AudioPlayerController.getInstance().isPlaying()) {
                    AudioPlayerController.getInstance().player.pause();
                }
                AudioTrimActivity.start(activity, audio);
                break;
            case R.id.menu_item_set_ringtone:
                // The three set-as rows call the same RingtoneSetter.setAs with this audio's id,
                // differing only in the integer type argument (8, 4 or 2).
                RingtoneSetter.setAs(activity, audio.id, 8, true);
                break;
            case R.id.menu_item_set_notifaction:
                RingtoneSetter.setAs(activity, audio.id, 4, true);
                break;
            case R.id.menu_item_set_alarm:
                RingtoneSetter.setAs(activity, audio.id, 2, true);
                break;
            case R.id.menu_item_delete: {
                // DeleteAudioDialog reads a list under "audioList", so the single audio is wrapped
                // in a one-element list.
                ArrayList<Audio> list = new ArrayList<>();
                list.add(audio);
                DeleteAudioDialog deleteDialog = new DeleteAudioDialog();
                Bundle args = new Bundle();
                args.putParcelableArrayList("audioList", list);
                deleteDialog.setArguments(args);
                deleteDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_share:
                ViewUtils.shareAudio(activity, audio);
                break;
            case R.id.menu_item_details: {
                AudioDetailsDialog detailsDialog = new AudioDetailsDialog();
                Bundle args = new Bundle();
                args.putParcelable("audio", audio);
                detailsDialog.setArguments(args);
                detailsDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_rename: {
                RenameDialog renameDialog = new RenameDialog();
                Bundle args = new Bundle();
                args.putParcelable("audio", audio);
                renameDialog.setArguments(args);
                renameDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_senior: {
                SeniorDialog seniorDialog = new SeniorDialog();
                Bundle args = new Bundle();
                args.putParcelable("audio", audio);
                seniorDialog.setArguments(args);
                seniorDialog.show(activity.getSupportFragmentManager(), null);
                break;
            }
            case R.id.menu_item_play:
                // A different audio, or no current audio at all, is loaded into the shared
                // controller; the audio that is already current is toggled between play and pause
                // instead.
                if (!audio.equals(AudioPlayerController.getInstance().getCurrentAudio())) {
                    AudioPlayerController.getInstance().loadAudio(audio);
                } else {
                    AudioPlayerController.getInstance().togglePlay();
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
            audio = args.getParcelable("audio");
        }
        // Missing arguments fall back to an empty Audio, so the equals and getDisplayName calls
        // below never see null.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View view = inflater.inflate(R.layout.dialog_item_more, container, false);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_ringtone).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_notifaction).setOnClickListener(this);
        view.findViewById(R.id.menu_item_set_alarm).setOnClickListener(this);
        view.findViewById(R.id.menu_item_delete).setOnClickListener(this);
        view.findViewById(R.id.menu_item_senior).setOnClickListener(this);
        // Rename is offered only when the host is an AudioOutputActivity; elsewhere the row is
        // taken out of the layout with GONE.
        if (activity instanceof AudioOutputActivity) {
            view.findViewById(R.id.menu_item_rename).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_item_rename).setVisibility(View.GONE);
        }
        view.findViewById(R.id.menu_item_details).setOnClickListener(this);
        view.findViewById(R.id.menu_item_share).setOnClickListener(this);
        view.findViewById(R.id.menu_item_edit).setOnClickListener(this);
        TextView txtPlay = view.findViewById(R.id.menu_item_play);
        txtPlay.setOnClickListener(this);
        // The row reads pause only when the controller is playing and its current audio equals
        // this one; any other state, including a different audio playing, shows play, which
        // matches the load-or-toggle branch in onClick.
        txtPlay.setText((AudioPlayerController.getInstance().isPlaying() && audio.equals(AudioPlayerController.getInstance().getCurrentAudio()) ? R.string.main_audio_list_pause : R.string.main_audio_list_play));
        TextView txtTitle = view.findViewById(com.prisario.audio.R.id.title);
        if (audio != null) {
            txtTitle.setText(audio.getDisplayName());
        }
        return view;
    }


    /**
     * Stores the audio under "audio", the key onCreateView reads back.
     */
    public static AudioMoreDialog newInstance(Audio audio) {
        AudioMoreDialog dialog = new AudioMoreDialog();
        Bundle args = new Bundle();
        args.putParcelable("audio", audio);
        dialog.setArguments(args);
        return dialog;
    }
}
