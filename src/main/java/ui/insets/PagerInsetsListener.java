/*
 * Window-insets listener for a ViewPager that gives every page child the pager's insets and
 * reports back only what all children left unconsumed. It applies the insets to the pager first,
 * dispatches that result to each child, and returns the per-side minimum of the children's
 * results.
 */
package ui.insets;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.viewpager.widget.ViewPager;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewPager pager;
    /**
     * Scratch rect reused across calls for the per-side minimums; each call overwrites it before
     * the loop.
     */
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        super();
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // The incoming insets are replaced by the result of ViewCompat.onApplyWindowInsets before anything else reads them.
        insetsCompat = ViewCompat.onApplyWindowInsets(view, insetsCompat);
        // When it is consumed that result is returned unchanged and no child is visited.
        if (insetsCompat.isConsumed()) {
            return insetsCompat;
        }
        Rect rect = this.insets;
        rect.left = insetsCompat.getSystemWindowInsetLeft();
        rect.top = insetsCompat.getSystemWindowInsetTop();
        rect.right = insetsCompat.getSystemWindowInsetRight();
        rect.bottom = insetsCompat.getSystemWindowInsetBottom();
        // With no children the loop is skipped and the pager's own inset values come back
        // unchanged. With bottom 120 and children returning 120 and 0, bottom becomes 0.
        for (int i = 0, count = this.pager.getChildCount(); i < count; i++) {
            WindowInsetsCompat childInsetsCompat = ViewCompat.dispatchApplyWindowInsets(this.pager.getChildAt(i),  insetsCompat);
            rect.left = Math.min(childInsetsCompat.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childInsetsCompat.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childInsetsCompat.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childInsetsCompat.getSystemWindowInsetBottom(), rect.bottom);
        }
        return insetsCompat.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }
}
