/*
 * Keeps one player's audio effects in a sparse array keyed by integer id, and stores each effect's
 * switch and values in a preference file named after the player id. The constructor builds every
 * effect and restores its switch and values from preferences, then sets effectsLoaded so later
 * reads come from the live effects instead of storage. Ids 5 to 12 form a group: the shared FX
 * switch and the selected type enable at most one member, while the other ids keep their own
 * stored flag. Value changes are saved as comma-separated text, and changes to tempo, ParamEq or
 * filter are reported through a delayed notification carrying a bit mask.
 */
package app.player;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import app.platform.ObjectUtils;
import app.platform.prefs.PreferenceStore;
import app.base.common.task.TaskScheduler;
import app.data.prefs.PreferenceFile;
import app.audio.effects.AutoWahEffect;
import app.audio.effects.ChorusEffect;
import app.audio.effects.DampEffect;
import app.audio.effects.Effect;
import app.audio.effects.EchoEffect;
import app.audio.effects.FadeEffect;
import app.audio.effects.FilterEffect;
import app.audio.effects.ParamEqEffect;
import app.audio.effects.PeakEqEffect;
import app.audio.effects.PhaserEffect;
import app.audio.effects.ReverbEffect;
import app.audio.effects.RotateEffect;
import app.audio.effects.TempoEffect;
import app.audio.effects.VisualizerEffect;
import app.audio.effects.VolumeEffect;
import app.effect.preset.EqPreset;
import app.audio.player.ListenerList;

import java.util.Arrays;

public class EffectManager {
    /**
     * Player id; it names the preference file and forms the task tags, so two managers built with
     * the same id share stored settings and notification tags.
     */
    public final int id;
    public final SparseArray<Effect> effects;
    /**
     * Holds the same instances as effects under ids 5 to 7 and 9 to 12; updateEffectStates walks
     * only these.
     */
    public SparseArray<Effect> tempEffects;
    public final ListenerList<EffectListener> listeners;
    public final PreferenceStore preferences;
    /**
     * False during construction, so getValues and isEffectEnabled read preferences; true
     * afterwards, so they read the effects themselves.
     */
    public boolean effectsLoaded;

    public EffectManager(int id) {
        this.id = id;
        effects = new SparseArray<>();
        tempEffects = new SparseArray<>();
        listeners = new ListenerList<>();
        preferences = new PreferenceStore(new PreferenceFile("fx_preference_" + id));
        AutoWahEffect autoWahEffect = new AutoWahEffect();
        EchoEffect echoEffect = new EchoEffect();
        DampEffect dampEffect = new DampEffect();
        ReverbEffect reverbEffect = new ReverbEffect();
        ChorusEffect chorusEffect = new ChorusEffect();
        PhaserEffect phaserEffect = new PhaserEffect();
        RotateEffect rotateEffect = new RotateEffect();
        // Ids 8 and 14 are never filled, so getEffect throws for them.
        effects.put(0, new PeakEqEffect());
        effects.put(1, new ParamEqEffect());
        effects.put(2, new FilterEffect());
        effects.put(3, new FadeEffect());
        effects.put(4, new TempoEffect());
        effects.put(5, autoWahEffect);
        effects.put(6, echoEffect);
        effects.put(7, dampEffect);
        effects.put(9, reverbEffect);
        effects.put(10, chorusEffect);
        effects.put(11, phaserEffect);
        effects.put(12, rotateEffect);
        effects.put(13, new VisualizerEffect(id));
        effects.put(15, new VolumeEffect());
        // These are the same objects stored in effects, so enabling one here changes the entry in
        // effects too.
        tempEffects.put(5, autoWahEffect);
        tempEffects.put(6, echoEffect);
        tempEffects.put(7, dampEffect);
        tempEffects.put(9, reverbEffect);
        tempEffects.put(10, chorusEffect);
        tempEffects.put(11, phaserEffect);
        tempEffects.put(12, rotateEffect);
        boolean fxEnabled = isFxEnabled();
        int effectType = getEffectType();
        for (int i = 0; i < effects.size(); i++) {
            int key = effects.keyAt(i);
            Effect valueAt = effects.valueAt(i);
            // Example: with FX on and type 9, only reverb is enabled in the 5 to 12 range; with FX
            // off every effect in that range is disabled whatever its stored flag, while the
            // others read enable_<id>.
            valueAt.setEnabled(key >= 5 && key <= 12 ? fxEnabled && effectType == key : isEffectEnabled(key));
            // getValues still reads the stored text here because effectsLoaded is not yet set.
            valueAt.setValues(getValues(key));
        }
        effectsLoaded = true;
    }

    public int getEffectType() {
        SharedPreferences pref = preferences.getPreferences();
        if (pref != null) {
            // Falls back to 5, the AutoWah slot, when no type was stored or no preferences exist.
            return pref.getInt("select_fx_effect_type", 5);
        }
        return 5;
    }

    public boolean isFxEnabled() {
        SharedPreferences pref = preferences.getPreferences();
        return pref != null && pref.getBoolean("enable_fx", false);
    }

    public void setFxEnabled(boolean enabled, boolean saveSettings) {
        // The effects switch at once even when saveSettings is false; only the stored flag is left
        // unchanged, so the next construction restores the saved value.
        updateEffectStates(enabled, getEffectType());
        if (saveSettings) {
            preferences.putBoolean("enable_fx", enabled);
        }
        // Flag bits: 1 FX on, 2 tempo non-default, 4 ParamEq non-default, 8 filter non-default.
        // computeEffectFlags reads the stored switch, so bit 1 is set or cleared here from enabled
        // for the case where the value was not saved. Example: tempo changed with FX on gives 3.
        int flags = computeEffectFlags();
        if (enabled) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        notifyEffectChanged(false, flags);
    }

    public void applyCustomEq(EqPreset preset) {
        // Effect 0 is the PeakEq effect; it takes the preset values at once, and EqApplyTask
        // follows one second later under a per-player tag.
        getEffect(0).setValues(preset.values);
        TaskScheduler.postDelayed("task_" + id + "_custom_eq", new EqApplyTask(this, preset), 1000L);
    }

    public float[] getValues(int effectId) {
        Effect effect = getEffect(effectId);
        // After loading, the values come from the effect; before that, from the stored text
        // values_<id>, with the effect's defaults as the fallback.
        if (effectsLoaded) {
            return effect.getValues();
        }
        return parseValues(preferences.getString("values_" + effectId, null), effect.getDefaultValues());
    }

    public void setBandValue(int effectId, int index, float value) {
        float[] values = getValues(effectId);
        // index must lie inside the array returned for this effect, or Java throws
        // ArrayIndexOutOfBoundsException before anything is saved.
        values[index] = value;
        setBandValues(effectId, values);
    }

    public void setBandValues(int effectId, float[] values) {
        getEffect(effectId).setValues(values);
        String key = "values_" + effectId;
        String value = joinValues(values);
        //保存每个Effect的数值
        SharedPreferences pref = preferences.getPreferences();
        if (pref != null) {
            pref.edit().putString(key, value).apply();
        }
        // Only tempo (4), ParamEq (1) and filter (2) feed computeEffectFlags, so only they post a
        // notification; other ids are saved without one.
        if (effectId == 4 || effectId == 1 || effectId == 2) {
            notifyEffectChanged(true, computeEffectFlags());
        }
    }

    public boolean isEffectEnabled(int effectId) {
        Effect effect = getEffect(effectId);
        // getEffect runs first, so an unknown id throws even before loading; the stored flag
        // defaults to whether the effect reports itself supported.
        return effectsLoaded ? getEffect(effectId).isEnabled() : preferences.getBoolean("enable_" + effectId, effect.isSupported());
    }

    public <T extends Effect> T getEffect(int effectId) {
        // Unchecked cast: a wrong type argument shows up as a ClassCastException at the caller's
        // assignment, not here.
        T effect = (T) effects.get(effectId);
        if (effect != null) return effect;
        throw new IllegalArgumentException("Can't find the bass effect : " + effectId);
    }

    public void saveBassIfChanged() {
        Effect tempoEffect = getEffect(4);
        // When tempo differs from its defaults, it is reset to them through setBandValues, which
        // also stores the defaults and posts a delayed notification.
        if (!Arrays.equals(tempoEffect.getDefaultValues(), tempoEffect.getValues())) {
            setBandValues(4, tempoEffect.getDefaultValues());
        }
    }

    public int computeEffectFlags() {
        Effect tempoEffect = getEffect(4);
        int flags = 0;
        if (!Arrays.equals(tempoEffect.getDefaultValues(), tempoEffect.getValues())) {
            flags = 2;
        }
        Effect paramEqEffect = getEffect(1);
        if (!Arrays.equals(paramEqEffect.getDefaultValues(), paramEqEffect.getValues())) {
            flags |= 4;
        }
        Effect filterEffect = getEffect(2);
        if (!Arrays.equals(filterEffect.getDefaultValues(), filterEffect.getValues())) {
            flags |= 8;
        }
        // Bit 1 follows the stored FX switch, not the live state of the effects.
        return isFxEnabled() ? flags | 1 : flags;
    }

    public final float[] parseValues(String text, float[] defaults) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text returns the defaults array itself.
            return defaults;
        }
        String[] split = text.split(",");
        // The result has one slot per stored piece, and a piece that fails to parse takes the
        // default at the same index.
        float[] array = new float[split.length];
        for (int i = 0; i < split.length; i++) {
            array[i] = ObjectUtils.parseFloat(split[i], defaults[i]);
        }
        return array;
    }

    public final String joinValues(float[] values) {
        StringBuilder buffer = new StringBuilder();
        // Example: {1.0, 0.5} becomes "1.0,0.5"; an empty array gives "", which parseValues reads
        // back as the defaults.
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            if (i != values.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /**
     * @param delayed 是否延迟
     * @param flags   类型
     */
    public final void notifyEffectChanged(boolean delayed, int flags) {
        ScheduleTask task = new ScheduleTask(this, flags);
        // A delayed post runs 150 ms later under a per-player tag; the immediate path first
        // cancels any pending delayed post, so an older flag value does not run after this one.
        if (delayed) {
            TaskScheduler.postDelayed("notifyEffectChanged_" + id, task, 150L);
        } else {
            TaskScheduler.cancel("notifyEffectChanged_" + id);
            task.run();
        }
    }

    //更新Effect的状态
    public final void updateEffectStates(boolean enabled, int effectType) {
        for (int i = 0; i < tempEffects.size(); i++) {
            int key = tempEffects.keyAt(i);
            // At most one group member ends up enabled; a type outside 5 to 12, or equal to 8,
            // leaves them all off.
            tempEffects.valueAt(i).setEnabled(enabled && effectType == key);
        }
    }

    public interface EffectListener {
    }


}
