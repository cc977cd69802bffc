/*
 * Builds one page of eight sample pads from a fixed list of sixteen named sounds and plays a pad's
 * sound on a stream sound pool when it is tapped. pageIndex chooses which eight sounds fill the
 * page, and the shown flag picks which of PlayerManager's fades pools plays them. Each pad keeps
 * its sound in its view tag, which onClick reads back.
 */
package app.main.loop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.mix.resources.SampleResources;
import app.player.BeatSound;
import app.player.PlayerManager;
import app.player.StreamSoundPool;
import privacy.ViewUtils;

import com.prisario.mix.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class SamplePanelView extends AttachedViewHolder<MainActivity> implements View.OnClickListener {
    public final int[] sampleViewIds = {
            R.id.samples_1, R.id.samples_2, R.id.samples_3, R.id.samples_4,
            R.id.samples_5, R.id.samples_6, R.id.samples_7, R.id.samples_8
    };
    public final StreamSoundPool sampler;

    public SamplePanelView(MainActivity activity, ViewGroup parent, int pageIndex, boolean shown) {
        super(activity, parent, R.layout.activity_main_sample_layout, shown);
        StreamSoundPool[] pools = PlayerManager.getInstance().fades;
        // Pool 0 when shown is true, else pool 1; the modulo keeps the index in range, so with a
        // single pool both choices use pool 0.
        sampler = pools[(shown ? 0 : 1) % pools.length];
        List<BeatSound> sounds = new ArrayList<>();
        int[] resIds = SampleResources.ids;
        // Background ids are taken modulo the array length, so they repeat in a cycle if
        // SampleResources.ids has fewer than sixteen entries; with 4 ids, sound 5 uses resIds[1].
        sounds.add(new BeatSound(resIds[0 % resIds.length], "sampler/audio_18.mp3", "Alarm"));
        sounds.add(new BeatSound(resIds[1 % resIds.length], "sampler/audio_2.mp3", "Horn"));
        sounds.add(new BeatSound(resIds[2 % resIds.length], "sampler/audio_3.mp3", "Oh yeah"));
        sounds.add(new BeatSound(resIds[3 % resIds.length], "sampler/audio_4.mp3", "Lazer"));
        sounds.add(new BeatSound(resIds[4 % resIds.length], "sampler/audio_13.mp3", "Clap"));
        sounds.add(new BeatSound(resIds[5 % resIds.length], "sampler/audio_14.mp3", "Cymbal"));
        sounds.add(new BeatSound(resIds[6 % resIds.length], "sampler/audio_15.mp3", "Boom"));
        sounds.add(new BeatSound(resIds[7 % resIds.length], "sampler/audio_16.mp3", "Prick"));
        sounds.add(new BeatSound(resIds[8 % resIds.length], "sampler/audio_1.mp3", "Come on"));
        sounds.add(new BeatSound(resIds[9 % resIds.length], "sampler/audio_19.mp3", "Whoosh"));
        sounds.add(new BeatSound(resIds[10 % resIds.length], "sampler/audio_20.mp3", "Yes"));
        sounds.add(new BeatSound(resIds[11 % resIds.length], "sampler/audio_27.mp3", "Ohh oh"));
        sounds.add(new BeatSound(resIds[12 % resIds.length], "sampler/audio_7.mp3", "Drums"));
        sounds.add(new BeatSound(resIds[13 % resIds.length], "sampler/audio_5.mp3", "Gunshot"));
        sounds.add(new BeatSound(resIds[14 % resIds.length], "sampler/audio_6.mp3", "Boing"));
        sounds.add(new BeatSound(resIds[15 % resIds.length], "sampler/audio_24.mp3", "Beat"));
        // Example: pageIndex 1 gives offset 8, so the pads show sounds 8 to 15, "Come on" through
        // "Beat"; pageIndex 2 or more falls past the list and every pad is hidden.
        int offset = sampleViewIds.length * pageIndex;
        for (int i = 0; i < sampleViewIds.length; i++) {
            TextView sampleText = childView.findViewById(sampleViewIds[i]);
            int index = offset + i;
            BeatSound sound = null;
            if (!ViewUtils.isOutOfBounds(sounds, index)) {
                sound = sounds.get(index);
            }
            if (sound != null) {
                sampleText.setVisibility(View.VISIBLE);
                sampleText.setText(sound.title);
                sampleText.setBackgroundResource(sound.resId);
                sampleText.setTag(sound);
                sampleText.setOnClickListener(this);
            } else {
                // INVISIBLE keeps the pad's space in the layout, and such a pad gets no click
                // listener or tag.
                sampleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only pads carrying a BeatSound tag play, and the sound is played by its asset path.
        if (tag instanceof BeatSound) {
            sampler.play(((BeatSound) tag).path);
        }
    }
}
