package app.core.ringtone.media.player.render;

import android.content.Context;

import com.prisario.audio.AudioTranscoder;
import com.prisario.ringtone.entity.Audio;

/**
 * Renders one source in another format into the output audio.
 */
public class TranscodeTask extends ConvertJob {

    public TranscodeTask(Context context, Audio audio) {
        super(context, audio, new AudioTranscoder());
    }
}
