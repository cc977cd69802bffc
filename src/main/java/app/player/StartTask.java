/*
 * Runnable that starts the given MusicPlayer's engine each time it runs.
 */
package app.player;

public final class StartTask implements Runnable {
  public final MusicPlayer musicPlayer;

  public StartTask(MusicPlayer musicPlayer) {
    this.musicPlayer = musicPlayer;
  }

  @Override
  public final void run() {
    musicPlayer.engine.start();
  }
}
