/*
 * Shows a list popup with top-right gravity just below its anchor view, and when the activity
 * requests landscape it adds the system UI flag value 4102 to the popup container once the popup
 * is shown.
 */
package app.fragment.audioset;

import android.view.Gravity;
import android.view.View;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.popup.ListPopup;
import app.util.AppUtils;
import privacy.ViewUtils;

public abstract class AnchoredMenuSubclass extends ListPopup<BaseDJMusicActivity> {
  public AnchoredMenuSubclass(BaseDJMusicActivity activity, boolean inflateNow) {
    super(activity, inflateNow);
  }

  @Override public int getGravity() {
    return Gravity.TOP | Gravity.RIGHT;
  }

  @Override public int[] getOffset(View anchor) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    // The anchor's own screen x is discarded, so the horizontal offset is always a fixed 6dp.
    location[0] = ViewUtils.dp(activity, 6.0f);
    // Example: an anchor whose top is at 200px with a height of 48px gives y = 248, its bottom
    // edge on screen.
    location[1] = location[1] + anchor.getHeight();
    return location;
  }

  @Override public void showAt(View anchor) {
    super.showAt(anchor);
    if (activity.isLandscapeRequested()) {
      AppUtils.addSystemUiFlags(container, 4102);
    }
  }
}
