/*
 * Handles the queue page's toolbar menu. The more item opens a clear popup for the page's audio
 * set and the adapter's current items, anchored on the toolbar, and every click returns true,
 * matched or not.
 */
package app.fragment.audioset;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.audio.menu.AudioSetClearPopup;
import mix.music.djing.remix.song.R;

public final class MoreMenuListener implements Toolbar.OnMenuItemClickListener {
  public final AudioQueueFragment page;

  public MoreMenuListener(AudioQueueFragment page) {
    this.page = page;
  }

  @Override public final boolean onMenuItemClick(MenuItem it) {
    AudioQueueFragment fragment = page;
    if (it.getItemId() == R.id.menu_more) {
      new AudioSetClearPopup(fragment.activity, fragment.audioSet, fragment.adapter.items)
          .show(fragment.toolbar);
    }
    return true;
  }
}
