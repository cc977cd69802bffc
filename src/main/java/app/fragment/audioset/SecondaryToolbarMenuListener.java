/*
 * Handles the library page's toolbar menu. Sort shows a sort menu anchored on that item's view,
 * and search opens a new search fragment. Any other item is ignored but still reported handled.
 */
package app.fragment.audioset;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.audio.menu.SortMenu;
import mix.music.djing.remix.song.R;

public final class SecondaryToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
  public final AudioLibraryFragment page;

  public SecondaryToolbarMenuListener(AudioLibraryFragment page) {
    this.page = page;
  }

  @Override public final boolean onMenuItemClick(MenuItem it) {
    AudioLibraryFragment fragment = page;
    if (it.getItemId() == R.id.menu_sort) {
      // If the sort item has no view in the toolbar, no menu is shown.
      View anchor = fragment.toolbar.findViewById(it.getItemId());
      if (anchor != null) {
        new SortMenu(fragment.activity).show(anchor);
      }
    } else if (it.getItemId() == R.id.menu_search) {
      fragment.activity.showFragment(AudioSearchFragment.newInstance(null), true);
    }
    return true;
  }
}
