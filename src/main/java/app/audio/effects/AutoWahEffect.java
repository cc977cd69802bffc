/*
 * Adds a BASS_FX auto-wah to the current channel with fixed dry/wet mix, rate and range, and maps
 * two control values onto its feedback and centre frequency. applyFx adds or removes the effect
 * handle, while applyValue updates the parameter struct and sends it to BASS only when a handle
 * exists.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.platform.util.Interpolation;

public class AutoWahEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_AUTOWAH> autowah = new EffectHandle<>(new BASS_FX.BASS_BFX_AUTOWAH());

    public AutoWahEffect() {
        // Two control values, matching the two branches in applyValue.
        super(2);
        autowah.value.fDryMix = 0.5f;
        autowah.value.fWetMix = 1.5f;
        autowah.value.fRate = 5.0f;
        autowah.value.fRange = 4.3f;
        autowah.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            // Creating only when the handle is invalid stops a repeated enable from stacking a
            // second auto-wah on the channel.
            if (!BassError.isHandleValid(autowah.handle)) {
                autowah.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_AUTOWAH, 0);
            }
        } else if (BassError.isHandleValid(autowah.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, autowah.handle);
            autowah.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        // Index 0 drives feedback; any other index drives the centre frequency.
        if (index == 0) {
            autowah.value.fFeedback = Interpolation.lerp(0.2f, 0.4f, value);
        } else {
            autowah.value.fFreq = Interpolation.lerp(250f, 450f, value);
        }

        // Without a live handle the struct still keeps the new setting, but nothing is sent to
        // BASS.
        if (BassError.isHandleValid(autowah.handle)) {
            BASS.BASS_FXSetParameters(autowah.handle, autowah.value);
        }
    }
}
