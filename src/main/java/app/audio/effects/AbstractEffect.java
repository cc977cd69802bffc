/*
 * Base for audio effects that keeps parameter values, an enabled flag and a target channel, and
 * keeps the installed effect in step with them. Each setter changes its state, calls
 * applyFx(shouldApply()) to install or remove the effect, and only then calls applyAll, so every
 * value reaches a handle created a moment before. Subclasses supply applyFx and applyValue; the
 * effect is installed only when it is enabled, the channel handle is valid and isDefaultValue() is
 * false.
 */
package app.audio.effects;

import android.util.Log;

import com.un4seen.bass.helper.BassError;

import java.util.Arrays;

import app.platform.Logger;

/**
 * 抽象效果器
 */
public abstract class AbstractEffect implements Effect {

  public int channel = 0;
  public final float[] values;
  public boolean enabled;

  /**
   * values is sized before getDefaultValues() runs because the default implementation reads
   * values.length; an override must return at least count elements.
   */
  public AbstractEffect(int count) {
    this.values = new float[count];
    System.arraycopy(getDefaultValues(), 0, values, 0, count);
  }

  @Override
  public boolean isSupported() {
    return this instanceof FilterEffect;
  }

  @Override
  public float[] getDefaultValues() {
    float[] defaults = new float[values.length];
    Arrays.fill(defaults, .5f);
    return defaults;
  }

  @Override
  public final void setValues(float[] values) {
    if (Logger.debug) Log.e(getClass().getSimpleName(), "setValues :" + Arrays.toString(values));
    if (this.values.length != values.length) {
      throw new IllegalArgumentException(
          "values.length is " + values.length + " but " + this.values.length + " is requested");
    }
    System.arraycopy(values, 0, this.values, 0, values.length);
    applyFx(shouldApply());
    applyAll(this.values);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public float[] getValues() {
    return values;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      applyFx(shouldApply());
      applyAll(values);
    }
  }

  /**
   * 设置需要被效果器处理的目标流。
   */
  @Override
  public void setChannel(int channel) {
    if (this.channel != channel) {
      // Removal runs while channel still names the old stream, since applyFx works on the channel
      // field.
      if (BassError.isHandleValid(this.channel)) {
        applyFx(false);
      }
      this.channel = channel;
      applyFx(shouldApply());
      applyAll(values);
    }
  }

  /**
   * 应用效果到 handle
   *
   * @param apply {@code true} 如果效果需要应用到目标流
   */
  public abstract void applyFx(boolean apply);

  public boolean shouldApply() {
    return enabled && BassError.isHandleValid(channel) && !isDefaultValue();
  }

  public boolean isDefaultValue() {
    return false;
  }

  public abstract void applyValue(int index, float value);

  public void applyAll(float[] values) {
    for (int i = 0; i < this.values.length; i++) {
      applyValue(i, values[i]);
    }
  }

}
