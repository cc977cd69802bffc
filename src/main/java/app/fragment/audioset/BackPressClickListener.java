/*
 * Click handler that turns a tap into a back press on the queue fragment's hosting activity.
 */
package app.fragment.audioset;

import android.view.View;

public final class BackPressClickListener implements View.OnClickListener {
  public final AudioQueueFragment page;

  public BackPressClickListener(AudioQueueFragment page) {
    this.page = page;
  }

  @Override public final void onClick(View v) {
    page.activity.onBackPressed();
  }
}
