/*
 * Runnable that starts the controller's player only if AudioFocusManager grants audio focus at run
 * time; when focus is refused nothing starts, and no retry happens here.
 */
package app.player;

import audio.focus.AudioFocusManager;
import app.audio.player.PlayerController;

public final class StartRecordTask implements Runnable {
  public final PlayerController playerController;

  public StartRecordTask(PlayerController playerController) {
    this.playerController = playerController;
  }

  @Override
  public final void run() {
    PlayerController playerController = this.playerController;
    if (AudioFocusManager.getInstance().requestFocus()) {
      playerController.player.start();
    }
  }
}
