/*
 * Handles toolbar menu clicks on the audio list page. Sort opens a sort menu anchored on the sort
 * item's own view, search pushes a new search fragment, and more opens the set options popup over
 * the toolbar. Every click is reported handled.
 */
package app.fragment.audioset;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.audio.menu.AudioSetOptionsPopup;
import app.audio.menu.SortMenu;
import mix.music.djing.remix.song.R;

public final class MainToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
  public final AudioListFragment page;

  public MainToolbarMenuListener(AudioListFragment page) {
    this.page = page;
  }

  @Override public final boolean onMenuItemClick(MenuItem it) {
    AudioListFragment fragment = page;
    if (it.getItemId() == R.id.menu_sort) {
      // The sort item's view is found by its menu id; if no such view exists, the click does
      // nothing.
      View anchor = fragment.toolbar.findViewById(it.getItemId());
      if (anchor != null) {
        new SortMenu((BaseDJMusicActivity) fragment.activity).show(anchor);
      }
    } else if (it.getItemId() == R.id.menu_search) {
      ((BaseDJMusicActivity) fragment.activity)
          .showFragment(AudioSearchFragment.newInstance(null), true);
    } else if (it.getItemId() == R.id.menu_more && fragment.audioSet.sourceType == -6) {
      // Only reached when the set's sourceType is -6; for any other set the more item does
      // nothing. The popup gets the adapter's current items.
      new AudioSetOptionsPopup((BaseDJMusicActivity) fragment.activity, fragment.audioSet,
          fragment.adapter.items).show(fragment.toolbar);
    }
    return true;
  }
}
