package app.model;

/**
 * Wrapper over enabled/disabled repeat state.
 */
public class RepeatState {
  /**
   * Mutable field, so every holder of this instance sees updates.
   */
  public boolean enabled;

  public RepeatState(boolean enabled) {
    this.enabled = enabled;
  }
}
