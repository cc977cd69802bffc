/*
 * Listener notifier that reports a stored progress to MainActivity.updateProgress, reading the
 * player's duration at notify time rather than when the action was built; listeners must be
 * MainActivity instances.
 */
package app.player;

import com.prisario.mix.activity.MainActivity;

import app.audio.player.ListenerList;

public final class OpenSetAction implements ListenerList.ListenerNotifier {
  public final MusicPlayer musicPlayer;
  public final int progress;

  public OpenSetAction(MusicPlayer musicPlayer, int progress) {
    this.musicPlayer = musicPlayer;
    this.progress = progress;
  }

  @Override
  public final void notifyListener(Object obj) {
    MusicPlayer musicPlayer = this.musicPlayer;
    int progress = this.progress;
    ((MainActivity) obj).updateProgress(musicPlayer, musicPlayer.getDuration(), progress);
  }
}
