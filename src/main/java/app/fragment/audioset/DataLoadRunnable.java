/*
 * Refreshes selection on the library page: the current child page refreshes its selection through
 * the floating-button controller, or the controller refreshes directly when there is no current
 * page.
 */
package app.fragment.audioset;

import app.audio.fragment.BaseMusicFragment;
import app.audio.fragment.FloatingButtonController;

public final class DataLoadRunnable implements Runnable {
  public final AudioLibraryFragment page;

  public final FloatingButtonController callback;

  public DataLoadRunnable(AudioLibraryFragment page, FloatingButtonController callback) {
    this.page = page;
    this.callback = callback;
  }

  @Override public final void run() {
    AudioLibraryFragment fragment = page;
    FloatingButtonController callback = this.callback;
    try {
      // The cast assumes the current page is a BaseMusicFragment; any exception, a failed cast
      // included, is caught and printed, so run never throws.
      BaseMusicFragment current = (BaseMusicFragment) fragment.currentFragment();
      if (current != null) {
        current.refreshSelection(callback);
      } else {
        callback.refresh();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
