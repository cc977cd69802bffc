/*
 * Volume effect that installs a BASS volume FX on the channel and drives its target level from the
 * single value in values[0]. The parameter object starts with both current and target level at 1.
 * It is kept even while no FX exists, so applyValue can update it first, and the next install
 * followed by applyAll sends it.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.helper.BassError;

import app.platform.ToastUtils;
import privacy.ViewUtils;

/**
 * 音量效果器
 */
public class FadeEffect extends AbstractEffect {
    public final EffectHandle<BASS.BASS_FX_VOLUME_PARAM> fadeParam;

    public FadeEffect() {
        super(1);
        BASS.BASS_FX_VOLUME_PARAM param = new BASS.BASS_FX_VOLUME_PARAM();
        param.fTarget = 1;
        param.fCurrent = 1;
        param.fTime = 0;
        param.lCurve = 0;
        fadeParam = new EffectHandle<BASS.BASS_FX_VOLUME_PARAM>(param);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void applyFx(boolean apply) {
        if (apply) {
            if (BassError.isHandleValid(fadeParam.handle)) {
                return;
            }
            fadeParam.handle = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_VOLUME, 0);
        } else {
            if (!BassError.isHandleValid(fadeParam.handle)) {
                return;
            }
            BASS.BASS_ChannelRemoveFX(channel, fadeParam.handle);
            fadeParam.handle = 0;
        }
    }

    @Override
    public boolean isDefaultValue() {
        // At 0.5 the mapped target is 1, so the FX is removed rather than left installed.
        return ViewUtils.isEqual(values[0], 0.5f);
    }

    @Override
    public void applyValue(int index, float value) {
        // Maps 0..0.5 to a target of 0..1 and 0.5..1 to a target of 1..2.
        float target;
        if (value < 0.5f) {
            float v = ToastUtils.inverseLerp(0, 0.5f, value);
            target = ToastUtils.lerp(0, 1, v);
        } else {
            float v = ToastUtils.inverseLerp(0.5f, 1f, value);
            target = ToastUtils.lerp(1, 2, v);
        }
        fadeParam.value.fTarget = target;
        // Without an installed handle the target is only stored; the applyAll that follows
        // applyFx(true) sends it.
        if (BassError.isHandleValid(fadeParam.handle)) {
            BASS.BASS_FXSetParameters(fadeParam.handle, fadeParam.value);
        }
    }


}
