/*
 * Builds a three-band DirectX 8 parametric equaliser centred at 125, 1000 and 8000 Hz, with one
 * control value per band. Each band is a separate BASS effect with its own handle, so applyFx
 * walks the list adding or removing each one, and applyValue sets the gain of the band at the
 * given index.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import app.audio.util.FloatUtils;
import app.platform.util.Interpolation;

import java.util.ArrayList;
import java.util.List;

public class ParamEqEffect extends AbstractEffect {

    /**
     * List order matches the control values: 0 is 125 Hz, 1 is 1000 Hz and 2 is 8000 Hz.
     */
    public final List<EffectHandle<BASS.BASS_DX8_PARAMEQ>> bands = new ArrayList<>(3);

    public ParamEqEffect() {
        super(3);
        bands.add(createBand(125f));
        bands.add(createBand(1000f));
        bands.add(createBand(8000f));
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Being final, it cannot be overridden, so the constructor's calls always run this version.
     */
    public final EffectHandle<BASS.BASS_DX8_PARAMEQ> createBand(float frequency) {
        BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
        eq.fBandwidth = 18f;
        eq.fCenter = frequency;
        return new EffectHandle<>(eq);
    }

    @Override
    public void applyFx(boolean enabled) {
        for (int i = 0; i < bands.size(); i++) {
            EffectHandle<BASS.BASS_DX8_PARAMEQ> band = bands.get(i);
            // Each band is checked on its own, so a partly attached set is completed on enable and
            // fully cleared on disable.
            boolean isValid = BassError.isHandleValid(band.handle);
            if (enabled) {
                if (!isValid) {
                    band.handle = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_PARAMEQ, 0);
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
        // Default only when every band sits at 0.5, the middle of the -12 to 12 gain mapping.
        for (float value : values) {
            if (!FloatUtils.isEqual(value, 0.5f)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyValue(int index, float value) {
        EffectHandle<BASS.BASS_DX8_PARAMEQ> band = bands.get(index);
        // index must be 0 to 2; bands.get throws for anything else.
        band.value.fGain = Interpolation.lerpInt(-12, 12, value);
        if (BassError.isHandleValid(band.handle)) {
            BASS.BASS_FXSetParameters(band.handle, band.value);
        }
    }
}
