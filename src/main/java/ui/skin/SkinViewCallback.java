/*
 * Hook for styling one tagged view; returning true stops the provider's callback from also running
 * for that view.
 */
package ui.skin;

import android.view.View;

public interface SkinViewCallback {
    boolean onTagApplied(SkinStyle skinStyle, Object obj, View view);
}
