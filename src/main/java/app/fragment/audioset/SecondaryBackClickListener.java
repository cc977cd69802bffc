/*
 * Click handler that forwards a tap to the library page's activity as a back press.
 */
package app.fragment.audioset;

import android.view.View;

public final class SecondaryBackClickListener implements View.OnClickListener {
  public final AudioLibraryFragment page;

  public SecondaryBackClickListener(AudioLibraryFragment page) {
    this.page = page;
  }

  @Override public final void onClick(View v) {
    page.activity.onBackPressed();
  }
}
