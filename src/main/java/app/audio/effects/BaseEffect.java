/*
 * Base for effects that push the whole value array through one applyFx(channel, values, apply)
 * call instead of per-index updates. Values start at zero, because no defaults are copied in.
 * setValues applies only while the effect is enabled and the channel is valid, so values stored
 * while disabled take effect when setEnabled(true) next calls applyFx; setEnabled and setChannel
 * pass the current enabled flag as apply.
 */
package app.audio.effects;

import com.un4seen.bass.helper.BassError;

/**
 * 基础效果
 *
 */
public abstract class BaseEffect implements Effect {
    public int channel = 0;
    public final float[] values;
    public boolean enabled;

    public BaseEffect(int size) {
        this.values = new float[size];
    }

    @Override
    public void setValues(float[] values) {
        // A length mismatch throws before anything is copied, so the stored values stay as they
        // were.
        if (this.values.length != values.length) {
            throw new IllegalArgumentException(
                    "values.length is " + values.length + " but " + this.values.length + " is requested");
        }
        System.arraycopy(values, 0, this.values, 0, values.length);
        if (BassError.isHandleValid(channel) && enabled) {
            applyFx(channel, this.values, true);
        }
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
            if (BassError.isHandleValid(channel)) {
                applyFx(channel, values, this.enabled);
            }
        }
    }

    /**
     * 设置需要被效果器处理的目标流。
     */
    @Override
    public void setChannel(int channel) {
        if (this.channel != channel) {
            this.channel = channel;
            if (BassError.isHandleValid(this.channel)) {
                applyFx(this.channel, values, this.enabled);
            }
        }
    }

    /**
     * 应用效果器到 handle
     *
     * @param channel 需要被应用效果的流
     * @param apply   是否应用效果
     */
    public abstract void applyFx(int channel, float[] values, boolean apply);

}
