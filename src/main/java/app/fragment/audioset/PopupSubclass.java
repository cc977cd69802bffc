/*
 * Base for popups that, after being shown at an anchor, add the system UI flag value 4102 to their
 * container when the activity requests landscape. In portrait nothing extra happens.
 */
package app.fragment.audioset;

import android.view.View;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.popup.BasePopup;
import app.util.AppUtils;

public abstract class PopupSubclass extends BasePopup<BaseDJMusicActivity> {
  public PopupSubclass(BaseDJMusicActivity activity, boolean inflateNow) {
    super(activity, inflateNow);
  }

  @Override public void showAt(View anchor) {
    super.showAt(anchor);
    if (activity.isLandscapeRequested()) {
      AppUtils.addSystemUiFlags(container, 4102);
    }
  }
}
