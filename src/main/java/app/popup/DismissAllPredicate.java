package app.popup;

import app.platform.ItemPredicate;

/**
 * Dismisses every popup. It always returns true, so all entries are removed, even those whose
 * dismissal threw.
 */
public class DismissAllPredicate implements ItemPredicate {

    public boolean test(Object o) {
        BasePopup basePopup = (BasePopup) o;
        if (basePopup != null) {
            try {
                basePopup.popupWindow.setOnDismissListener(null);
                basePopup.popupWindow.dismiss();
                basePopup.onDismissed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
