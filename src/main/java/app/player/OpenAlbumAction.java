/*
 * Listener notifier that passes a stored EffectManager and tempo to MainActivity.updateTempo;
 * every listener it reaches must be a MainActivity, or the cast throws ClassCastException.
 */
package app.player;

import com.prisario.mix.activity.MainActivity;

import app.audio.player.ListenerList;

public final class OpenAlbumAction implements ListenerList.ListenerNotifier {
  public final EffectManager effectManager;
  public final int tempo;

  public OpenAlbumAction(EffectManager effectManager, int tempo) {
    this.effectManager = effectManager;
    this.tempo = tempo;
  }

  @Override
  public final void notifyListener(Object obj) {
    EffectManager effectManager = this.effectManager;
    int tempo = this.tempo;
    ((MainActivity) obj).updateTempo(effectManager, tempo);
  }
}
