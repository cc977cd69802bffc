/*
 * Styles dialog views from the current skin. After the base view is built, onViewCreated walks the
 * view tree with SkinApplier and passes this class as the callback. onTagApplied then turns each
 * known tag string into text colours, tints, selectors or divider colours taken from the
 * SkinStyle. Returning true marks a tag as handled, and unknown tags return false. The dialog
 * background also comes from the skin, as its placeholder drawable.
 */
package app.ringtone.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.dialog.BaseDialogFragment;
import app.platform.ColorUtils;

import com.prisario.ringtone.activity.base.BaseActivity;

import privacy.ViewUtils;

import ui.skin.SkinApplier;
import ui.skin.SkinStyle;
import ui.skin.SkinViewCallback;

public abstract class ThemedDialogFragment extends BaseDialogFragment<BaseActivity> implements SkinViewCallback {
    @Override
    public boolean onTagApplied(SkinStyle skinStyle, Object obj, View view) {
        // For the title and message tags, a TextView gets a text colour and an ImageView gets a
        // tint. Any other view type is left unchanged, but the tag still counts as handled.
        if ("dialogTitle".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinStyle.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getHintColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinStyle.getHintColor()));
            }
            return true;
        } else if ("dialogButton".equals(obj)) {
            // For the button and item tags only TextViews are styled. Each gets a selector
            // background built from the primary text colour.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getHighlightColor());
                view.setBackground(ViewUtils.createSelector(0, skinStyle.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(obj)) {
            // This tag sets the selector background on a view of any type.
            view.setBackground(ViewUtils.createSelector(0, skinStyle.getPrimaryTextColor()));
            return true;
        } else if ("dialogItem".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getSecondaryTextColor());
                view.setBackground(ViewUtils.createSelector(0, skinStyle.getPrimaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createCheckedColors(skinStyle.getHintColor(), skinStyle.getHighlightColor()));
            } else if (view instanceof AppCompatCheckBox) {
                CheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(skinStyle.getHintColor());
                int hintColor = skinStyle.getHintColor();
                int highlightColor = skinStyle.getHighlightColor();
                // The order of states matters because a ColorStateList uses the first set that
                // matches. So a checked box gets the highlight colour and every other state gets
                // the hint colour.
                androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(new int[][]{ColorUtils.STATE_CHECKED, ColorUtils.STATE_NORMAL}, new int[]{highlightColor, hintColor}));
            }
            return true;
        } else if ("dialogDividerColor".equals(obj)) {
            // A ListView gets the tint colour as its divider, and any other view is painted with
            // it as its background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(skinStyle.getTintColor()));
            } else {
                view.setBackgroundColor(skinStyle.getTintColor());
            }
            return true;
        } else if (!"dialogEditText".equals(obj)) {
            return false;
        } else {
            ViewUtils.tintEditText((EditText) view, skinStyle.getSecondaryTextColor(), skinStyle.getHighlightColor());
            return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SkinApplier instance = SkinApplier.getInstance();
        // The style is applied to the view passed in, after the base class has built it.
        instance.applyStyleRecursive(view, instance.getStyle(), this);
    }

    @Override
    public Drawable createBackground() {
        return SkinApplier.getInstance().getStyle().getPlaceholderDrawable();
    }
}
