/*
 * Adds a BASS_FX phaser with near-unity dry and wet mix and a fixed rate and range, and maps two
 * control values to feedback and base frequency. applyFx adds the effect once per enable and
 * removes it on disable, and applyValue keeps the struct current but sends it only while a handle
 * exists.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.platform.util.Interpolation;

public class PhaserEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_PHASER> phaser = new EffectHandle<>(new BASS_FX.BASS_BFX_PHASER());

    public PhaserEffect() {
        super(2);
        phaser.value.fDryMix = 0.999f;
        phaser.value.fWetMix = 0.999f;
        phaser.value.fRate = 1.0f;
        phaser.value.fRange = 4.0f;
        phaser.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            // The guard stops a second phaser from being stacked when enable is repeated.
            if (!BassError.isHandleValid(phaser.handle)) {
                phaser.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_PHASER, 0);
            }
        } else if (BassError.isHandleValid(phaser.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, phaser.handle);
            // Zero marks the handle invalid for the next enable.
            phaser.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        // Index 0 drives feedback over 0.2 to 0.4; any other index drives frequency over 200 to
        // 400.
        if (index == 0) {
            phaser.value.fFeedback = Interpolation.lerp(0.2f, 0.4f, value);
        } else {
            phaser.value.fFreq = Interpolation.lerp(200f, 400f, value);
        }

        if (BassError.isHandleValid(phaser.handle)) {
            BASS.BASS_FXSetParameters(phaser.handle, phaser.value);
        }
    }
}
