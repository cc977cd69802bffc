package app.core.ringtone.media.player.render;

import android.content.Context;

import com.prisario.audio.AudioMixer;
import com.prisario.ringtone.entity.Audio;

/**
 * Renders sources played together into the output audio.
 */
public class MixTask extends ConvertJob {

    public MixTask(Context context, Audio audio) {
        super(context, audio, new AudioMixer());
    }
}
