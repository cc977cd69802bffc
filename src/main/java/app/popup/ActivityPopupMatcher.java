/*
 * Predicate that closes each BasePopup owned by one activity and reports it as a match; null
 * entries and popups of other activities are left alone.
 */
package app.popup;

import android.app.Activity;

import app.platform.ItemPredicate;

public class ActivityPopupMatcher implements ItemPredicate {
    public final Activity activity;

    public ActivityPopupMatcher(Activity activity2) {
        this.activity = activity2;
    }

    public boolean test(Object o) {
        BasePopup basePopup = (BasePopup) o;
        if (basePopup == null || basePopup.activity != this.activity) {
            return false;
        }
        // The listener is cleared first so BasePopup.onDismiss does not run; a failure while
        // closing still counts as a match.
        try {
            basePopup.popupWindow.setOnDismissListener(null);
            basePopup.popupWindow.dismiss();
            basePopup.onDismissed();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
