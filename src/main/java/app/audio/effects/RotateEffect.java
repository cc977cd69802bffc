/*
 * Adds a BASS_FX channel rotate effect and sets its rate to the average of two control values.
 * Because both controls feed one parameter, applyValue ignores its arguments and recomputes
 * everything through applyAll.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

public class RotateEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_ROTATE> rotate = new EffectHandle<>(new BASS_FX.BASS_BFX_ROTATE());

    public RotateEffect() {
        super(2);
        rotate.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(rotate.handle)) {
                rotate.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ROTATE, 0);
            }
        } else if (BassError.isHandleValid(rotate.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, rotate.handle);
            rotate.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        applyAll(values);
    }

    @Override
    public void applyAll(float[] values) {
        // Values 0.2 and 0.6 give a rate of 0.1+0.3 = 0.4.
        rotate.value.fRate = values[0] / 2 + values[1] / 2;

        if (BassError.isHandleValid(rotate.handle)) {
            // Sent only when a handle exists; otherwise the rate waits in the struct.
            BASS.BASS_FXSetParameters(rotate.handle, rotate.value);
        }
    }
}
