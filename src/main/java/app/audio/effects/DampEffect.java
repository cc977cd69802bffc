/*
 * Adds a BASS_FX dynamic amplification effect with fixed target, quiet, rate and delay, and drives
 * its gain from the average of two control values. Both indices share one parameter, so every
 * value change recomputes the gain from the whole values array.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.platform.util.Interpolation;

public class DampEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_DAMP> damp = new EffectHandle<>(new BASS_FX.BASS_BFX_DAMP());

    public DampEffect() {
        super(2);
        damp.value.fTarget = 0.001f;
        damp.value.fQuiet = 0f;
        damp.value.fRate = 0f;
        damp.value.fDelay = 0f;
        damp.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(damp.handle)) {
                damp.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_DAMP, 0);
            }
        } else if (BassError.isHandleValid(damp.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, damp.handle);
            damp.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        // Ignores index and value and rebuilds from the stored array, because both controls feed
        // the single gain.
        applyAll(values);
    }

    @Override
    public void applyAll(float[] values) {
        // Averaging: values 0.2 and 0.6 give 0.1+0.3 = 0.4, which is then mapped into the 0 to 4
        // gain range.
        float val = values[0] / 2 + values[1] / 2;
        damp.value.fGain = Interpolation.lerpInt(0, 4, val);

        if (BassError.isHandleValid(damp.handle)) {
            BASS.BASS_FXSetParameters(damp.handle, damp.value);
        }
    }
}
