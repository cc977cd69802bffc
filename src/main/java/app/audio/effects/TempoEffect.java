/*
 * Sets a BASS_FX tempo stream's tempo and pitch attributes directly from two control values,
 * instead of adding an effect. The first value is a tempo slider on which 0.5 means normal speed;
 * when the second value is 0, pitch follows the same slider. applyFx reads each attribute and
 * writes it only when it differs, and when disabled it writes zero to both. tempoRatio turns the
 * same slider into a speed multiplier.
 */
package app.audio.effects;

import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import app.audio.util.FloatUtils;
import app.platform.util.Interpolation;
import app.platform.Logger;

import java.util.Arrays;

public class TempoEffect extends BaseEffect {

    public TempoEffect() {
        super(2);
    }

    @Override
    public float[] getDefaultValues() {
        // Tempo starts at the midpoint 0.5, meaning no change, and the second value starts at 0.
        float[] defValues = new float[values.length];
        defValues[0] = 0.5f;
        defValues[1] = 0;
        return defValues;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void applyFx(int channel, float[] values, boolean enabled) {
        // True when the second value is 0; pitch is then derived from the tempo slider, and
        // otherwise it stays 0.
        boolean pitchSet = FloatUtils.isEqual(values[1], 0f);
        // Zero tempo and zero pitch are the neutral attribute values, and they are kept when the
        // effect is disabled.
        float tempo = 0f;
        float pitch = 0f;
        if (enabled) {
            // Piecewise around the midpoint: 0 gives -50, 0.5 gives 0, 1 gives 100, and 0.75 gives
            // 50, as in tempoRatio.
            if (values[0] < 0.5f) {
                float factor = Interpolation.unlerp(0f, 0.5f, values[0]);
                tempo = Interpolation.lerp(-50f, 0f, factor);
            } else {
                float factor = Interpolation.unlerp(0.5f, 1f, values[0]);
                tempo = Interpolation.lerp(0f, 100f, factor);
            }

            if (pitchSet) {
                // Pitch spans -12 to 12 over the whole slider, so 0.75 gives -12+24*0.75 = 6.
                pitch = Interpolation.lerp(-12f, 12f, values[0]);
            }
        }

        if (Logger.enabled)
            Log.e("BTempo", "requestSetAttribute tempo:" + tempo + " pitch:" + pitch + " values:" + Arrays.toString(values));

        BASS.FloatValue floatValue = new BASS.FloatValue();
        // Reading first avoids a set call when the channel already holds the target value.
        BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, floatValue);
        if (!FloatUtils.isEqual(floatValue.value, tempo)) {
            BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
        }
        BASS.FloatValue pitchValue = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitchValue);
        if (!FloatUtils.isEqual(pitchValue.value, pitch)) {
            BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
        }
    }

    /**
     * Speed multiplier matching applyFx's tempo percent, ratio = 1 + tempo/100: 0.25 gives 0.75
     * (tempo -25) and 0.75 gives 1.5 (tempo 50).
     */
    public static float tempoRatio(float v) {
        float ratio;
        // The exact midpoint returns exactly 1 without going through the interpolation.
        if (FloatUtils.isEqual(0.5f, v)) {
            ratio = 1f;
        } else {
            if (v < 0.5f) {
                float factor = Interpolation.unlerp(0f, 0.5f, v);
                ratio = Interpolation.lerp(0.5f, 1f, factor);
            } else {
                float factor = Interpolation.unlerp(0.5f, 1f, v);
                ratio = Interpolation.lerp(1f, 2f, factor);
            }
        }
        return ratio;
    }
}
