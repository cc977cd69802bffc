package app.core.ringtone.media.player.render;

import android.content.Context;

import com.prisario.audio.AudioMerger;
import com.prisario.ringtone.entity.Audio;

/**
 * Renders sources one after another, with a gap or a cross-fade into the output audio.
 */
public class MergeTask extends ConvertJob {

    public MergeTask(Context context, Audio audio) {
        super(context, audio, new AudioMerger());
    }
}
