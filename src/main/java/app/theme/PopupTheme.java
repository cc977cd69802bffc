/*
 * Gives popups a fixed dark skin. The placeholder is a rounded rectangle with an 8 dp radius, and
 * it also serves as the empty drawable. The background is a darker solid color, the solid drawable
 * is transparent and the highlight color is fixed.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import privacy.ViewUtils;
import app.platform.ActivityTracker;
import ui.skin.SkinStyle;

public class PopupTheme extends SkinStyle {

    @Override
    public Drawable getPlaceholderDrawable() {
        // The dp value is converted through the application held by ActivityTracker, not an
        // activity; each call builds a new drawable.
        return ViewUtils.createRoundDrawable(ViewUtils.dpToPx(ActivityTracker.getInstance().application, 8.0F), 0xFF36373B);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xff26272B);
    }

    @Override
    public Drawable getEmptyDrawable() {
        return getPlaceholderDrawable();
    }

    @Override
    public int getHighlightColor() {
        return 0xff0ED4FF;
    }

    @Override
    public Drawable getSolidDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

}
