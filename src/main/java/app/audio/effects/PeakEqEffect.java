/*
 * Builds a ten-band BASS_FX peaking equaliser at centres from 31 Hz to 16 kHz, with one control
 * value per band. Each band is its own effect instance with its own handle and an lBand number
 * equal to its list position. applyFx attaches or detaches every band, and applyValue sets one
 * band's gain from its control value.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.audio.util.FloatUtils;
import app.platform.util.Interpolation;

import java.util.ArrayList;
import java.util.List;

public class PeakEqEffect extends AbstractEffect {

    /**
     * Array order defines the band indices: bands.get(i) and lBand i both refer to
     * BAND_FREQUENCIES[i].
     */
    public static final int[] BAND_FREQUENCIES = new int[]{31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public final List<EffectHandle<BASS_FX.BASS_BFX_PEAKEQ>> bands = new ArrayList<>(10);

    public PeakEqEffect() {
        // One control value per frequency, ten in all.
        super(BAND_FREQUENCIES.length);

        for (int i = 0; i < BAND_FREQUENCIES.length; i++) {
            float frequency = BAND_FREQUENCIES[i];
            BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
            // Setting lBand to the loop index ties each struct to its own band number.
            eq.lBand = i;
            eq.fBandwidth = 1f;
            eq.lChannel = BASS_FX.BASS_BFX_CHANALL;
            eq.fCenter = frequency;

            bands.add(new EffectHandle<>(eq));
        }
    }

    @Override
    public void applyFx(boolean enabled) {
        for (int i = 0; i < bands.size(); i++) {
            EffectHandle<BASS_FX.BASS_BFX_PEAKEQ> band = bands.get(i);
            boolean isValid = BassError.isHandleValid(band.handle);
            if (enabled) {
                if (!isValid) {
                    band.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PEAKEQ, 0);
                }
            } else {
                if (isValid) {
                    BASS.BASS_ChannelRemoveFX(channel, band.handle);
                    band.handle = 0;
                }
            }
        }
    }

    @Override
    public boolean isDefaultValue() {
        // Default only when all ten values equal 0.5, the midpoint of the gain mapping.
        for (float value : values) {
            if (!FloatUtils.isEqual(value, 0.5f)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyValue(int index, float value) {
        EffectHandle<BASS_FX.BASS_BFX_PEAKEQ> band = bands.get(index);
        // Gain runs from -12 to 12 through lerpInt; an index outside 0 to 9 throws from bands.get.
        band.value.fGain = Interpolation.lerpInt(-12, 12, value);
        if (BassError.isHandleValid(band.handle)) {
            BASS.BASS_FXSetParameters(band.handle, band.value);
        }
    }
}
