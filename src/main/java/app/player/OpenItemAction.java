/*
 * Listener notifier that hands a stored MusicPlayer and AudioItem to MainActivity.loadAudioSample;
 * it casts each listener to MainActivity, so dispatching it to any other listener type throws
 * ClassCastException.
 */
package app.player;

import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.data.AudioItem;

import app.audio.player.ListenerList;

public final class OpenItemAction implements ListenerList.ListenerNotifier {
  public final MusicPlayer musicPlayer;
  public final AudioItem item;

  public OpenItemAction(MusicPlayer musicPlayer, AudioItem item) {
    this.musicPlayer = musicPlayer;
    this.item = item;
  }

  @Override
  public final void notifyListener(Object obj) {
    MusicPlayer musicPlayer = this.musicPlayer;
    AudioItem item = this.item;
    ((MainActivity) obj).loadAudioSample(musicPlayer, item);
  }
}
