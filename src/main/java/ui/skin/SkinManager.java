/*
 * Process-wide holder of the skin provider that other code asks for the current style. getStyle
 * creates a DefaultSkinProvider under lock on first use, and getSkin makes the same call.
 * applyStyleRecursive follows the same rules as SkinApplier's: "ignore" skips a subtree, and other
 * tags go to the given callback and then, unless handled, to the provider's callback.
 */
package ui.skin;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

public class SkinManager {
    public static volatile SkinManager instance = null;
    public final byte[] lock;
    public SkinProvider provider;

    public SkinManager() {
        new HashSet<>();
        lock = new byte[0];
    }

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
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

    public SkinStyle getSkin() {
        return getStyle();
    }

    public void applyStyleRecursive(View view, SkinStyle style, SkinViewCallback callback) {
        if (view == null) return;
        Object tag = view.getTag();
        if ("ignore".equals(tag)) return;
        if (tag != null) {
            boolean handled = false;
            if (callback != null) {
                handled = callback.onTagApplied(style, tag, view);
            }
            if (!handled) {
                // Uses provider without creating it, so getStyle or getSkin must be called before
                // this method.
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
