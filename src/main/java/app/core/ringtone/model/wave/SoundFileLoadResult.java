package app.core.ringtone.model.wave;

import lib.core.app.audio.edit.ClipSource;

/**
 * What AudioPlayer2 hands the trim editor once a file is loaded: the source and its wave.
 */
public class SoundFileLoadResult {
    public final ClipSource soundFile;
    public final float[] waveData;

    public SoundFileLoadResult(ClipSource soundFile, float[] waveData) {
        this.soundFile = soundFile;
        this.waveData = waveData;
    }
}
