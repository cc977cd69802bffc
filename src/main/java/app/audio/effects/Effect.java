package app.audio.effects;

/**
 * 效果器
 */
public interface Effect {
  /**
   * 设置效果器的值。
   *
   * @param values 值
   */
  void setValues(float[] values);

  /**
   * 效果器是否启用。
   */
  boolean isEnabled();

  /**
   * 获取效果当前值
   */
  float[] getValues();

  /**
   * 启用或禁用效果器。
   *
   * @param enabled {@code true} 表示启用效果器
   */
  void setEnabled(boolean enabled);

  /**
   * 设置需要被效果器处理的目标流。
   */
  void setChannel(int channel);

  boolean isSupported();

  /**
   * AbstractEffect calls this from its constructor, so implementations must not rely on subclass
   * fields.
   */
  float[] getDefaultValues();
}
