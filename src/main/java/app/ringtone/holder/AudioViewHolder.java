/*
 * Shows one audio in a picker list and ties it to the shared AudioPlayerController and
 * PlaylistManager. bind fills the title, the duration and size line and the check from the
 * playlist, then hands the controller's current audio, pause flag and playing state to
 * setPlayState, which sets the icon and the progress row. A tap on the icon drives the player; a
 * tap on the row does what the holder's type asks. Dragging the seek bar only moves the position
 * text, and the player seeks once the drag ends.
 */
package app.ringtone.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioTrimActivity;
import com.prisario.ringtone.entity.Audio;

import app.audio.clip.AudioPlayerController;
import app.audio.clip.PlaylistManager;
import app.platform.TimeFormatter;
import app.platform.ToastUtils;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * A row of the ringtone picker. Its icon previews the audio through AudioPlayerController; a tap
 * on the row acts by the picker's type: 1 opens the editor, 4 replaces the merge item being
 * changed, 2, 3 and 5 add it to the selection or take it out (mix takes two).
 */
public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public final BActivity activity;
    public final int type;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView infoView;
    public final ImageView checkView;
    public final View progressLayout;
    public final SeekBar progressBar;
    public final TextView positionView;
    public final TextView durationView;
    public Audio audio;

    public AudioViewHolder(View itemView, BActivity activity, int type) {
        super(itemView);
        this.activity = activity;
        this.type = type;
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
        infoView = itemView.findViewById(R.id.info);
        checkView = itemView.findViewById(R.id.checkbox);
        progressLayout = itemView.findViewById(R.id.item_progress_layout);
        progressBar = itemView.findViewById(R.id.item_progress);
        positionView = itemView.findViewById(R.id.item_position);
        durationView = itemView.findViewById(R.id.item_duration);
        itemView.findViewById(R.id.more_view).setVisibility(View.GONE);
        // Only the selection types 2, 3 and 5 show a checkbox; types 1 and 4 act at once on a tap.
        checkView.setVisibility(type == 2 || type == 3 || type == 5 ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
    }

    public void bind(Audio audio, String keyword, int highlightColor) {
        this.audio = audio;
        titleView.setText(ViewUtils.highlightKeyword(audio.getTitle(), keyword, highlightColor));
        infoView.setText(TimeFormatter.format(audio.duration) + " | " + ViewUtils.formatSize(activity, audio.size));
        // Set on every bind, so a recycled row never keeps the check of the audio it showed
        // before.
        checkView.setSelected(PlaylistManager.getInstance().contains(audio));
        AudioPlayerController controller = AudioPlayerController.getInstance();
        // The row counts as selected when its audio equals the controller's current one; the pause
        // flag and the playing state also come from the controller.
        setPlayState(audio.equals(controller.getCurrentAudio()), controller.player.paused, controller.isPlaying());
    }

    /**
     * selected: this row's audio is the player's; its progress row shows, and the icon pauses
     * while it plays.
     */
    public void setPlayState(boolean selected, boolean paused, boolean playing) {
        // Only selected, playing and not paused gives the pause icon. For example, the current
        // audio while paused gets the play icon, and so does every other row.
        imageView.setImageResource(selected && playing && !paused ? R.drawable.vector_main_pause : R.drawable.vector_main_play);
        titleView.setSelected(selected);
        progressLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            AudioPlayerController controller = AudioPlayerController.getInstance();
            // Clamped at 0 so a negative duration from the controller never becomes the bar's
            // maximum.
            int duration = Math.max(controller.getDuration(), 0);
            progressBar.setMax(duration);
            progressBar.setProgress(controller.getPosition());
            positionView.setText(TimeFormatter.formatTime(controller.getPosition()));
            durationView.setText(TimeFormatter.formatTime(duration));
        }
    }

    @Override
    public void onClick(View v) {
        AudioPlayerController controller = AudioPlayerController.getInstance();
        if (v == imageView) {
            // The icon of the audio already loaded toggles play and pause; any other audio is
            // loaded into the controller, taking the place of the current one.
            if (audio.equals(controller.getCurrentAudio())) {
                controller.togglePlay();
            } else {
                controller.loadAudio(audio);
            }
        } else if (type == 1) {
            // The preview is paused first so it does not keep sounding under the editor.
            controller.pause();
            AudioTrimActivity.start(activity, audio);
        } else if (type == 4) {
            controller.pause();
            // The chosen audio takes the place of the merge item being changed, and the picker
            // closes with RESULT_OK.
            PlaylistManager.getInstance().replaceCurrent(audio);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            PlaylistManager manager = PlaylistManager.getInstance();
            // add is true when the audio is not in the playlist yet, so the same tap either adds
            // it or takes it out.
            boolean add = !manager.contains(audio);
            // Mix (type 3) takes at most two: with two already chosen, a third tap only shows a
            // toast. Taking one out still works, since add is then false.
            if (add && type == 3 && manager.size() >= 2) {
                ToastUtils.show(activity, 0, activity.getString(R.string.select_audio_2));
                return;
            }
            manager.addOrRemove(audio, add);
            // The check is flipped in place instead of rebinding the row.
            checkView.setSelected(add);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user change the text; setPlayState already writes it when it sets the
        // progress itself.
        if (fromUser) {
            positionView.setText(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release, to the bar's value, which setPlayState measured against the
        // controller's duration.
        AudioPlayerController.getInstance().player.seekTo(seekBar.getProgress());
    }
}
