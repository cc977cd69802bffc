package ui.insets;

import android.graphics.Rect;
import android.view.View;

import c.j.l.e0;
import c.j.l.m0;
import c.j.l.v;

import com.prisario.music.view.viewpager.ViewPager;

public class PagerInsetsListener implements v {

    public final ViewPager pager;
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        super();
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public m0 onApplyWindowInsets(View view, m0 insetsCompat) {
        // The incoming insets are replaced by the result of e0.n before anything else reads them.
        insetsCompat = e0.n(view, insetsCompat);
        // When g() is true that result is returned unchanged and no child is visited.
        if (insetsCompat.g()) {
            return insetsCompat;
        }
        // One Rect per listener is reused on every call. It is seeded with the parent's four
        // values.
        Rect rect = this.insets;
        rect.left = insetsCompat.c();
        rect.top = insetsCompat.e();
        rect.right = insetsCompat.d();
        rect.bottom = insetsCompat.b();
        // Each child gets the same insets, and each side of rect keeps the minimum of parent and
        // children. A side of 24 with a child reporting 0 becomes 0.
        for (int i = 0, count = this.pager.getChildCount(); i < count; i++) {
            m0 childInsetsCompat = e0.d(this.pager.getChildAt(i),  insetsCompat);
            rect.left = Math.min(childInsetsCompat.c(), rect.left);
            rect.top = Math.min(childInsetsCompat.e(), rect.top);
            rect.right = Math.min(childInsetsCompat.d(), rect.right);
            rect.bottom = Math.min(childInsetsCompat.b(), rect.bottom);
        }
        return insetsCompat.h(rect.left, rect.top, rect.right, rect.bottom);
    }
}
