/*
 * Volume dialog for the merge and mix screens: it reads a volume argument, clamps it to 0 through
 * 5, shows it on a 0 to 500 seek bar and applies the value when save is tapped.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.ringtone.activity.AudioMergeActivity;
import com.prisario.ringtone.activity.AudioMixActivity;

import app.audio.clip.MergePlaybackController;

import mix.music.djing.remix.song.R;

public class VolumeDialog extends SetVolumeDialog {

    @Override
    public void loadArguments()
    {
        Bundle bundle = getArguments();
        if (bundle != null) this.volume = bundle.getFloat("volume");
        // Clamps to [0, 5]: 7.0 becomes 5.0 and -1 becomes 0; with no arguments, the field's
        // existing value is clamped.
        this.volume = Math.max(0.0f, Math.min(5.0f, volume));
    }

    @Override
    public void initSeekBar()
    {
        // Progress is volume times 100: 500 is the 5x cap, 100 is volume 1.0, and 1.25 becomes
        // 125. setMax reports the old progress to onProgressChanged, which overwrites the field.
        float volume = this.volume;
        this.seekBar.setMax(500);
        this.seekBar.setSignProgress(100);
        this.seekBar.setProgress((int) (volume * 100.0f));
    }

    @Override
    public void onProgressChanged(SeekBar v, int progress, boolean fromUser)
    {
        // Runs for programmatic changes too, so the field always tracks the bar; progress 125
        // gives 1.25.
        volume = progress / 100.0f;
        updateVolumeText(progress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save)
        {
            dismiss();
            BActivity activity = this.activity;
            // Merge screens store the value and set both tracks; mix screens pass it to
            // setVolumeGain; on any other activity nothing is applied.
            if (activity instanceof AudioMergeActivity)
            {
                AudioMergeActivity activity2 = (AudioMergeActivity) this.activity;
                float volume = this.volume;
                activity2.volume = volume;
                MergePlaybackController controller = activity2.playbackController;
                controller.trackA.setVolume(volume);
                controller.trackB.setVolume(volume);
            }
            else if (activity instanceof AudioMixActivity)
            {
                AudioMixActivity activity3 = (AudioMixActivity) activity;
                activity3.setVolumeGain(this.volume);
            }
        }
        else
        {
            // Every view other than save falls back to the base dialog's handling.
            super.onClick(v);
        }
    }}
