/*
 * Gives a start-aligned popup top-right gravity and an offset just under its anchor view, then
 * adds the system UI flag value 4102 to the container after showing when the activity requests
 * landscape.
 */
package app.fragment.audioset;

import android.view.Gravity;
import android.view.View;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.popup.StartAlignedPopup;
import app.util.AppUtils;
import privacy.ViewUtils;

public abstract class AnchoredPopupSubclassA extends StartAlignedPopup<BaseDJMusicActivity> {
  public AnchoredPopupSubclassA(BaseDJMusicActivity activity, boolean inflateNow) {
    super(activity, inflateNow);
  }

  @Override public int getGravity() {
    return Gravity.TOP | Gravity.RIGHT;
  }

  @Override public int[] getOffset(View anchor) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    // The anchor's x from getLocationOnScreen is replaced, so the horizontal offset is always 6dp.
    location[0] = ViewUtils.dp(activity, 6.0f);
    // Example: an anchor top of 120px plus a height of 56px gives y = 176.
    location[1] = location[1] + anchor.getHeight();
    return location;
  }

  @Override public void showAt(View anchor) {
    super.showAt(anchor);
    if (activity.isLandscapeRequested()) {
      // Portrait popups skip this step.
      AppUtils.addSystemUiFlags(container, 4102);
    }
  }
}
