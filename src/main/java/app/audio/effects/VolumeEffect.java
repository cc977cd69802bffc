/*
 * Effect that installs the BASS_FX volume FX on all channels of a stream and sets it to one fixed
 * level whenever values are applied. The default value is 0.6, and isDefaultValue() holds only
 * when values[0] equals 0. With the effect enabled and a valid channel, any non-zero value
 * installs the FX. isSupported() reports false.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import privacy.ViewUtils;

/**
 * 音量效果器
 */
public class VolumeEffect extends AbstractEffect {
    public final EffectHandle<BASS_FX.BASS_BFX_VOLUME> volumeParam;

    public VolumeEffect() {
        super(1);
        BASS_FX.BASS_BFX_VOLUME param = new BASS_FX.BASS_BFX_VOLUME();
        // -1: all channels
        param.lChannel = -1;
        param.fVolume = 1.0F;
        volumeParam = new EffectHandle<BASS_FX.BASS_BFX_VOLUME>(param);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public float[] getDefaultValues() {
        return new float[]{0.6F};
    }

    @Override
    public void applyFx(boolean apply) {
        if (apply) {
            // A second install is skipped while a handle exists, so repeated applies never stack
            // FX on the channel.
            if (BassError.isHandleValid(volumeParam.handle)) {
                return;
            }
            volumeParam.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_VOLUME, 0);
        } else {
            if (!BassError.isHandleValid(volumeParam.handle)) {
                return;
            }
            BASS.BASS_ChannelRemoveFX(channel, volumeParam.handle);
            volumeParam.handle = 0;
        }
    }

    @Override
    public boolean isDefaultValue() {
        return ViewUtils.isEqual(values[0], 0.0F);
    }

    @Override
    public void applyValue(int index, float value) {
        // The volume is fixed and does not depend on the given value.
        volumeParam.value.fVolume = 2.8000002F;
        if (BassError.isHandleValid(volumeParam.handle)) {
            BASS.BASS_FXSetParameters(volumeParam.handle, volumeParam.value);
        }
    }


}
