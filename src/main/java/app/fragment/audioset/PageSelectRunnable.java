/*
 * Switches the library pager to a given page without animation, then shows the sort menu item only
 * on page 1 and hides it on every other page. A missing sort item is skipped.
 */
package app.fragment.audioset;

import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

public final class PageSelectRunnable implements Runnable {
  public final AudioLibraryFragment page;

  public final int position;

  public PageSelectRunnable(AudioLibraryFragment page, int position) {
    this.page = page;
    this.position = position;
  }

  @Override public final void run() {
    AudioLibraryFragment fragment = page;
    int position = this.position;
    ViewPager viewPager = fragment.viewPager;
    boolean z = false;
    viewPager.setCurrentItem(position, false);
    MenuItem sortMenuItem = fragment.sortMenuItem;
    if (sortMenuItem != null) {
      // Example: position 1 makes the sort item visible, while position 0 or 2 hides it.
      if (position == 1) {
        z = true;
      }
      sortMenuItem.setVisible(z);
    }
  }
}
