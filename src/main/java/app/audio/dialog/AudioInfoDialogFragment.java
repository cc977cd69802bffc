/*
 * Loads the audio given under "audio" into an AudioPlayer and shows its title and formatted
 * duration. The play button toggles playback. OK or Cancel closes the dialog, and onDismiss
 * detaches from and releases the player. On the trim screen with segments in ClipManager, OK also
 * builds a MixTask from the trim activity's wave view and submits it to AudioClipper.
 */
package app.audio.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import app.audio.clip.AudioClipper;
import app.audio.clip.AudioPlayer;
import app.audio.clip.ClipManager;
import app.platform.TimeFormatter;
import app.ringtone.dialog.ThemedDialogFragment;

import mix.music.djing.remix.song.R;

/**
 * Lets the trim editor's paste be heard first: "audio" is the audio with the clipboard pasted in
 * at the end marker. Paste makes it so (the clipper returns it as operation 2).
 */
public class AudioInfoDialogFragment extends ThemedDialogFragment implements View.OnClickListener, AudioPlayer.PlaybackListener {
    public Audio audio;
    public AudioPlayer player;
    public ImageView playView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            audio = args.getParcelable("audio");
        }
        // A missing argument falls back to an empty audio, so the views and the player still get
        // an object to work with.
        if (audio == null) {
            audio = Audio.createEmpty();
        }
        View view = inflater.inflate(R.layout.dialog_audio_info, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(audio.getTitle());
        ((TextView) view.findViewById(R.id.info)).setText(TimeFormatter.format(audio.duration));
        playView = view.findViewById(R.id.play_pause);
        playView.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        player = new AudioPlayer();
        // The listener is added before load, so any play-state change from loading already reaches
        // the button.
        player.addListener(this);
        player.load(audio);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_pause) {
            player.togglePlay();
            return;
        }
        // Dismissing here means both buttons close the dialog, and onDismiss releases the player
        // before the task is submitted.
        dismiss();
        // The task is submitted only for OK, only when the host is an AudioTrimActivity, and only
        // when ClipManager holds segments. Otherwise the tap just closes the dialog.
        if (id == R.id.dialog_button_ok && activity instanceof AudioTrimActivity && ClipManager.getInstance().hasSegments()) {
            AudioTrimActivity trimActivity = (AudioTrimActivity) activity;
            AudioClipper.MixTask task = new AudioClipper.MixTask();
            task.source = trimActivity.waveView.getSoundFile();
            task.start = trimActivity.waveView.getRightClipPosition();
            // Start and end are both the right marker, so the task's range has zero length.
            task.end = task.start;
            task.length = trimActivity.waveView.getDuration();
            // A copy, so later changes to ClipManager's segments do not alter the submitted task.
            task.segments = new ArrayList<>(ClipManager.getInstance().segments);
            task.title = trimActivity.currentAudio.getTitle();
            AudioClipper.getInstance().submit(trimActivity, task);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playView.setSelected(playing);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check and the reset below make a second dismissal harmless once the player is
        // released.
        if (player != null) {
            player.listeners.remove(this);
            player.release();
            player = null;
        }
    }
}
