/*
 * Adds a stereo BASS_FX echo with near-unity dry and wet mix, and maps two control values onto
 * feedback and delay, both over the same 0.2 to 0.4 span. applyFx adds the effect once and removes
 * it on disable, and applyValue updates the struct and sends it only while a handle is live.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.platform.util.Interpolation;

public class EchoEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_ECHO4> echo = new EffectHandle<>(new BASS_FX.BASS_BFX_ECHO4());

    public EchoEffect() {
        super(2);
        echo.value.fDryMix = 0.999f;
        echo.value.fWetMix = 0.999f;
        echo.value.bStereo = true;
        echo.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(echo.handle)) {
                // BASS_FX_BFX_ECHO4 effect type
                echo.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_ECHO4, 0);
            }
        } else if (BassError.isHandleValid(echo.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, echo.handle);
            // Zeroing invalidates the handle, so the check above creates a new echo on the next
            // enable.
            echo.handle = 0;
        }
    }

    @Override
    public void applyValue(int index, float value) {
        // Index 0 selects feedback; any other index selects delay.
        if (index == 0) {
            echo.value.fFeedback = Interpolation.lerp(0.2f, 0.4f, value);
        } else {
            echo.value.fDelay = Interpolation.lerp(0.2f, 0.4f, value);
        }

        if (BassError.isHandleValid(echo.handle)) {
            BASS.BASS_FXSetParameters(echo.handle, echo.value);
        }
    }
}
