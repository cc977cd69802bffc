/*
 * Listener notifier that passes a stored MusicPlayer and playing flag to
 * MainActivity.updatePlaying; the flag is fixed at construction, and each listener is cast to
 * MainActivity.
 */
package app.player;

import com.prisario.mix.activity.MainActivity;

import app.audio.player.ListenerList;

public final class OpenSongAction implements ListenerList.ListenerNotifier {
  public final MusicPlayer musicPlayer;
  public final boolean playing;

  public OpenSongAction(MusicPlayer musicPlayer, boolean playing) {
    this.musicPlayer = musicPlayer;
    this.playing = playing;
  }

  @Override
  public final void notifyListener(Object obj) {
    MusicPlayer musicPlayer = this.musicPlayer;
    boolean playing = this.playing;
    ((MainActivity) obj).updatePlaying(musicPlayer, playing);
  }
}
