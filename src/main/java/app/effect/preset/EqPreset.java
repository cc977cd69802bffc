/*
 * Final fields hold a preset's index, type and band values; the values array is stored as passed,
 * not copied.
 */
package app.effect.preset;

/**
 * Equalizer 预设
 */
public class EqPreset {
  /**
   * 预设索引
   */
  public final int index;
  public final int type;
  /**
   * 值
   */
  public final float[] values;

  public EqPreset(int index, int type, float[] values) {
    this.index = index;
    this.type = type;
    this.values = values;
  }


}
