/*
 * Runnable that saves an equalizer preset to preferences in one putValues call: the preset index,
 * its raw values, and for index 0 also the values passed through ToastUtils.mapRange(-12, 12,
 * ...).
 */
package app.player;

import app.effect.preset.EqPreset;
import app.platform.ToastUtils;

import java.util.HashMap;

public final class EqApplyTask implements Runnable {
  public final EffectManager effectManager;
  public final EqPreset eqPreset;

  public EqApplyTask(EffectManager effectManager, EqPreset eqPreset) {
    this.effectManager = effectManager;
    this.eqPreset = eqPreset;
  }

  @Override
  public final void run() {
    EffectManager effectManager = this.effectManager;
    EqPreset eqPreset = this.eqPreset;
    float[] presetValues = eqPreset.values;
    float[] scaledValues = new float[presetValues.length];
    for (int i = 0; i < scaledValues.length; i++) {
      scaledValues[i] = ToastUtils.mapRange(-12, 12, presetValues[i]);
    }
    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("index_eq", Integer.valueOf(eqPreset.index));
    hashMap.put("values_0", effectManager.joinValues(presetValues));
    // Only index 0 writes values_custom_eq, so a preset at index 3 stores two keys and index 0
    // stores three.
    if (eqPreset.index == 0) {
      hashMap.put("values_custom_eq", effectManager.joinValues(scaledValues));
    }
    effectManager.preferences.putValues(hashMap);
  }
}
