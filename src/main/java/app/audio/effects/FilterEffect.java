/*
 * Drives a BASS_FX biquad filter from one control value: below the midpoint it is a notch filter,
 * and at or above it a band-pass, with the centre frequency taken as a fraction of the channel's
 * sample rate. The sample rate is read from the channel once and cached in sampleRate, where -1
 * means not yet read, and switching channels clears the cache. When applyFx creates the filter, it
 * reads the filter's current parameters back into the struct.
 */
package app.audio.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.helper.BassError;

import app.audio.util.FloatUtils;
import app.platform.util.Interpolation;

public class FilterEffect extends AbstractEffect {

    public final EffectHandle<BASS_FX.BASS_BFX_BQF> filter = new EffectHandle<>(new BASS_FX.BASS_BFX_BQF());
    /**
     * Cached channel sample rate in Hz; -1 forces a read on the next applyValue.
     */
    public final BASS.FloatValue sampleRate = new BASS.FloatValue();

    public FilterEffect() {
        super(1);
        filter.value.lChannel = BASS_FX.BASS_BFX_CHANALL;
        sampleRate.value = -1;
    }

    @Override
    public void setChannel(int channel) {
        if (this.channel != channel) {
            // A new channel may run at a different rate, so the cache is cleared before the base
            // class records the channel.
            sampleRate.value = -1;
        }
        super.setChannel(channel);
    }

    @Override
    public void applyFx(boolean enabled) {
        if (enabled) {
            if (!BassError.isHandleValid(filter.handle)) {
                filter.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_BQF, 0);
                if (BassError.isHandleValid(filter.handle))
                    BASS.BASS_FXGetParameters(filter.handle, filter.value); // obtain current values
            }
        } else if (BassError.isHandleValid(filter.handle)) {
            BASS.BASS_ChannelRemoveFX(channel, filter.handle);
            filter.handle = 0;
        }
    }

    @Override
    public boolean isDefaultValue() {
        // 0.5 is the split point between notch and band-pass in applyValue.
        return FloatUtils.isEqual(values[0], 0.5f);
    }

    @Override
    public void applyValue(int index, float value) {
        // Gain is set to 15 on every call, overriding whatever applyFx read back.
        filter.value.fGain = 15f;

        if (sampleRate.value < 0) {
            // obtain channel sample rate
            BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, sampleRate);
        }

        // Covers a failed or zero read; the stored fallback is positive, so later calls skip the
        // query until the channel changes.
        if (sampleRate.value <= 0)
            sampleRate.value = 44100f;

        float factor;
        float bandwidth;
        // Example at 44100 Hz: value 0.25 picks a notch centred at 8820 Hz, and value 0.75 a
        // band-pass centred at 4410 Hz.
        if (value < 0.5f) {
            filter.value.lFilter = BASS_FX.BASS_BFX_BQF_NOTCH;
            factor = Interpolation.unlerp(0f, 0.5f, value);
            // Notch bandwidth moves from 10 toward 0.2 as value rises from 0 toward the midpoint.
            bandwidth = Interpolation.lerp(10f, 0.2f, factor);
            filter.value.fCenter = sampleRate.value * 0.2f;
        } else {
            filter.value.lFilter = BASS_FX.BASS_BFX_BQF_BANDPASS;
            factor = Interpolation.unlerp(0.5f, 1f, value);
            // Band-pass bandwidth moves from 4 at the midpoint to 0.2 at value 1.
            bandwidth = Interpolation.lerp(4f, 0.2f, factor);
            filter.value.fCenter = sampleRate.value * 0.1f;
        }

        filter.value.fBandwidth = bandwidth;

        if (BassError.isHandleValid(filter.handle)) {
            BASS.BASS_FXSetParameters(filter.handle, filter.value);
        }
    }
}
