/*
 * Walks a view tree and passes each tagged view to skin callbacks. apply fetches the style,
 * creating a DefaultSkinProvider on first use, then visits views depth-first. A view tagged
 * "ignore" is skipped along with its whole subtree. Any other non-null tag goes to the given
 * callback and, unless that returns true, to the provider's callback. Untagged views are not
 * styled themselves, but their children are still visited.
 */
package ui.skin;

import android.view.View;
import android.view.ViewGroup;

public class SkinApplier {
    public static volatile SkinApplier instance;
    public SkinProvider provider;
    /**
     * Guards only the lazy creation of provider; getInstance locks on the class instead.
     */
    public final byte[] lock = new byte[0];

    public static SkinApplier getInstance() {
        // Double-checked locking; instance is volatile, so other threads see a fully built object.
        if (instance == null) {
            synchronized (SkinApplier.class) {
                if (instance == null) {
                    instance = new SkinApplier();
                }
            }
        }
        return instance;
    }

    public void apply(View view) {
        applyStyleRecursive(view, getStyle(), null);
    }

    public SkinStyle getStyle() {
        if (provider == null) {
            synchronized (lock) {
                if (provider == null) {
                    provider = new DefaultSkinProvider();
                }
            }
        }
        return provider.getStyle();
    }

    @SuppressWarnings("ConstantConditions")
    public void applyStyleRecursive(View view, SkinStyle style, SkinViewCallback callback) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag != null) {
            boolean handled = false;
            if (callback != null) {
                handled = callback.onTagApplied(style, tag, view);
            }
            if (!handled) {
                // Reads provider directly, so getStyle must have run first; apply ensures that.
                SkinViewCallback defaultCallback = provider.getViewCallback();
                if (defaultCallback != null) {
                    defaultCallback.onTagApplied(style, tag, view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyStyleRecursive(vg.getChildAt(i), style, callback);
            }
        }
    }
}
