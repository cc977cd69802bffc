/*
 * Runnable that dispatches an OpenAlbumAction with the stored tempo to the EffectManager's
 * listeners, deferring the updateTempo notification until it is run.
 */
package app.player;

public final class ScheduleTask implements Runnable {
  public final EffectManager effectManager;
  public final int tempo;

  public ScheduleTask(EffectManager effectManager, int tempo) {
    this.effectManager = effectManager;
    this.tempo = tempo;
  }

  @Override
  public final void run() {
    EffectManager effectManager = this.effectManager;
    effectManager.listeners.dispatch(new OpenAlbumAction(effectManager, tempo));
  }
}
