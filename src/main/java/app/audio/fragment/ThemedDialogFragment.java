/*
 * Themes a dialog with the current skin. Once the view exists, the whole tree is styled, and each
 * tagged view comes back to onTagApplied, which maps dialog tag names to colors from the style.
 * The background comes from the same style, and a DJ activity that requested landscape gets an
 * immersive full-screen window. Unknown tags return false.
 */
package app.audio.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.base.BaseDJMusicActivity;

import app.dialog.BaseDialogFragment;
import app.platform.ColorUtils;
import app.platform.Logger;
import app.util.AppUtils;
import androidx.core.widget.ImageViewCompat;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;
import ui.skin.SkinViewCallback;

public abstract class ThemedDialogFragment extends BaseDialogFragment<BaseActivity> implements SkinViewCallback {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SkinManager skinManager = SkinManager.getInstance();
        // Passing this fragment as the callback routes every tagged view in the tree to
        // onTagApplied.
        skinManager.applyStyleRecursive(view, skinManager.getStyle(), this);
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams params) {
        super.applyWindowParams(params);
        // Only a DJ activity that requested landscape gets its system bars hidden; other
        // activities keep the base window settings.
        if (activity instanceof BaseDJMusicActivity && ((BaseDJMusicActivity) activity).isLandscapeRequested()) {
            // for fillscreen display
            AppUtils.addSystemUiFlags(getDialog().getWindow().getDecorView(), View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public Drawable createBackground() {
        return SkinManager.getInstance().getStyle().getBackgroundDrawable();
    }

    @Override
    public boolean onTagApplied(SkinStyle skinStyle, Object obj, View view) {
        // The title and message tags tint text views or image views with different style colors.
        // Any other view type is left unchanged, yet the tag still returns true.
        if ("dialogTitle".equals(obj) || "dialogTitleColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinStyle.getSecondaryTextColor()));
            }
            return true;
        }
        if ("dialogMessage".equals(obj) || "dialogMessageColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getHintColor());
            } else if (view instanceof ImageView) {
                if (Logger.debug) Log.e("BaseBottomDialog", "interpretTag:" + skinStyle.getHintColor());
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinStyle.getHintColor()));
            }
            return true;
        }
        if ("dialogButton".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getHighlightColor());
                // The pressed background uses the primary text color, so buttons and item
                // backgrounds share the same press look.
                view.setBackground(ViewUtils.createPressedDrawable(0, skinStyle.getPrimaryTextColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(obj)) {
            view.setBackground(ViewUtils.createPressedDrawable(0, skinStyle.getPrimaryTextColor()));
            return true;
        }
        if ("dialogItem".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinStyle.getSecondaryTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinStyle.getSecondaryTextColor()));
            }
            return true;
        }
        if ("dialogSelectBox".equals(obj)) {
            if (view instanceof ImageView) {
                // The select box tint is a state list built from the icon color and the highlight
                // color.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.selectedStateList(skinStyle.getIconColor(), skinStyle.getHighlightColor()));
            }
            return true;
        }
        if ("dialogDivider".equals(obj) || "dialogDividerColor".equals(obj)) {
            // A list view gets the color as its divider between rows; any other view is painted
            // with it as a solid background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(skinStyle.getTintColor()));
            } else {
                view.setBackgroundColor(skinStyle.getTintColor());
            }
            return true;
        }
        if ("dialogEditText".equals(obj)) {
            // This tag must be on an EditText, because the view is cast without a check.
            ViewUtils.setEditTextColors((EditText) view, skinStyle.getSecondaryTextColor(), skinStyle.getHighlightColor());
            return true;
        }
        // Unrecognized tags return false, which leaves them to the caller.
        return false;
    }

}
