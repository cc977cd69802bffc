package app.model;

/**
 * Wrapper over enabled/disabled shuffle state.
 */
public class ShuffleState {
  /**
   * Mutable field, so every holder of this instance sees updates.
   */
  public boolean enabled;

  public ShuffleState(boolean enabled) {
    this.enabled = enabled;
  }
}
