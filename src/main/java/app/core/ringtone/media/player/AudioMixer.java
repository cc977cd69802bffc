package app.core.ringtone.media.player;

/**
 * What the mix screen's dialogs set on its two-track player: the fades (ms) and each track's
 * volume (0..1), applied to the long and the short track through setLongGain / setShortGain.
 */
public abstract class AudioMixer {
    public int fadeInMs;
    public int fadeOutMs;
    public float longVolume = 1f;
    public float shortVolume = 1f;

    public abstract void setLongGain(float gain);

    public abstract void setShortGain(float gain);
}
