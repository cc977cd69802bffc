/*
 * ListPopup variant placed at absolute screen coordinates taken from the anchor's position.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.prisario.base.activity.BActivity;

import app.platform.StatusBarUtils;
import privacy.ViewUtils;

public abstract class StartAlignedPopup<T extends BActivity> extends ListPopup<T> {
    public StartAlignedPopup(T activity, boolean inflateNow) {
        super(activity, inflateNow);
    }

    /**
     * With TOP|LEFT gravity (51) the result is a screen position below the anchor. In
     * left-to-right layouts the popup is end-aligned to the anchor and then shifted 12 dp to the
     * right: an anchor at x 300 with width 48 and a popup 200 wide gives 148 plus 12 dp. In
     * right-to-left layouts x stays at the anchor's left edge.
     */
    public static int[] computeAnchorLocation(PopupWindow popupWindow, View view) {
        Context context = view.getContext();
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        if (!StatusBarUtils.isRtl(context)) {
            iArr[0] = (iArr[0] + view.getWidth()) - popupWindow.getWidth();
            iArr[0] = iArr[0] + ViewUtils.dp2px(context, 12.0f);
        }
        iArr[1] = iArr[1] + view.getHeight();
        return iArr;
    }

    public int getGravity() {
        return 51;
    }

    public int[] getOffset(View view) {
        return computeAnchorLocation(this.popupWindow, view);
    }
}
