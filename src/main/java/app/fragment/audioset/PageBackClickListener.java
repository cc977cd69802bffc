/*
 * Click handler that turns a tap on the list page's back control into a back press on the hosting
 * activity.
 */
package app.fragment.audioset;

import android.view.View;

public final class PageBackClickListener implements View.OnClickListener {
  public final AudioListFragment page;

  public PageBackClickListener(AudioListFragment page) {
    this.page = page;
  }

  @Override public final void onClick(View v) {
    page.activity.onBackPressed();
  }
}
