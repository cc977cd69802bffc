/*
 * Adds a BASS_FX chorus to the channel with a full dry mix and a light wet mix, and maps two
 * control values to feedback and rate. applyFx manages the effect handle, and applyValue updates
 * the struct and sends it only while the effect is attached.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

public class ChorusEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_CHORUS> chorus = new EffectHandle<>(new BASS_FX.BASS_BFX_CHORUS());

    public ChorusEffect() {
        super(2);
        chorus.value.fDryMix = 1.0f;
        chorus.value.fWetMix = 0.35f;
        chorus.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(chorus.handle)) {
                chorus.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_CHORUS, 0);
            }
        } else if (BassError.isHandleValid(chorus.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, chorus.handle);
            // Resetting to 0 makes isHandleValid fail, so the next enable creates a new chorus.
            chorus.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        if (index == 0) {
            // Linear map: value 0.5 gives 0.5*0.2+0.2 = 0.3 feedback, 0 gives 0.2 and 1 gives 0.4.
            chorus.value.fFeedback = value * 0.2f + 0.2f;
        } else {
            // Rate follows the same shape: value 0.5 gives 300 and value 0 gives 200.
            chorus.value.fRate = value * 200 + 200;
        }

        if (BassError.isHandleValid(chorus.handle)) {
            BASS.BASS_FXSetParameters(chorus.handle, chorus.value);
        }
    }
}
