/*
 * Adds a DirectX 8 reverb to the channel and sets only its reverb mix, in decibels, from the sum
 * of two control values. On creation, the effect's current parameters are read back, so the other
 * fields keep their values when the mix is later sent.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

public class ReverbEffect extends AbstractEffect {

    public final EffectHandle<BASS.BASS_DX8_REVERB> reverb = new EffectHandle<>(new BASS.BASS_DX8_REVERB());

    public ReverbEffect() {
        super(2);
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(reverb.handle)) {
                reverb.handle = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_REVERB, 0);
                if (BassError.isHandleValid(reverb.handle))
                    BASS.BASS_FXGetParameters(reverb.handle, reverb.value); // obtain current values
            }
        } else if (BassError.isHandleValid(reverb.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, reverb.handle);
            reverb.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        // Both controls share one parameter, so any change recomputes from the full array.
        applyAll(values);
    }

    @Override
    public void applyAll(float[] values) {
        // Values 0.5 and 0.5 give 1.0*2.5+15 = 17.5, truncated to 17, so the mix is
        // 20*log10(17/20), about -1.4 dB; both at 1 give 20 and 0 dB.
        int val = (int) ((values[0] + values[1]) * 2.5f + 15f);

        // reverb mix in dB, -96 when the level is zero
        reverb.value.fReverbMix = val == 0 ? -96f : (float)(20.0 * Math.log10(val / 20.0));

        if (BassError.isHandleValid(reverb.handle)) {
            BASS.BASS_FXSetParameters(reverb.handle, reverb.value);
        }
    }
}
