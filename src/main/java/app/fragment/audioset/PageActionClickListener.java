/*
 * Click handler that sends the search fragment back through its own goBack method, not the
 * activity's back press.
 */
package app.fragment.audioset;

import android.view.View;

public final class PageActionClickListener implements View.OnClickListener {
  public final AudioSearchFragment page;

  public PageActionClickListener(AudioSearchFragment page) {
    this.page = page;
  }

  @Override public final void onClick(View v) {
    this.page.goBack();
  }
}
