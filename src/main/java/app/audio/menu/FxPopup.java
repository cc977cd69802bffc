/*
 * Shows a dark drop-down list of effects below an anchor. Each row's title resource is one value
 * of the SparseIntArray passed in. Size, position, highlight color and row styling follow the same
 * rules as the equalizer popup. A tap closes the popup and looks up the tapped title in the
 * panel's effectTypes to set the panel's index. It then calls showEffect(true).
 */
package app.audio.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.platform.ThemeColors;
import app.fragment.audioset.AnchoredMenuSubclass;
import app.main.loop.FxPanel;
import app.platform.StatusBarUtils;
import app.popup.PopupItem;
import ui.skin.SkinStyle;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class FxPopup extends AnchoredMenuSubclass {

    public FxPanel controller;
    /**
     * Only the values are used, as row titles; rows follow the array's ascending-key order.
     */
    public final SparseIntArray values;
    public final int selectedPosition;
    public int popupWidth;
    public int maxHeight;
    public final int highlightColor;

    /**
     * Unlike EqEffectPopup, selectedPosition comes before width and maxHeight here, so callers
     * must keep that order.
     */
    public FxPopup(BaseDJMusicActivity context, FxPanel controller, SparseIntArray values, int selectedPosition, int width, int maxHeight) {
        super(context, false);
        this.controller = controller;
        this.values = values;
        this.popupWidth = width;
        this.maxHeight = maxHeight;
        this.selectedPosition = selectedPosition;
        // The highlight color is chosen once, from the panel's shown flag at construction time.
        highlightColor = context.getResources().getColor(controller.shown ? R.color.theme_color_left : R.color.theme_color_right);
        inflateContent();
    }

    @Override
    public void applyItemBackground(View view, PopupItem item, SkinStyle style) {
        view.setBackground(ViewUtils.createSelector(Color.TRANSPARENT, ThemeColors.getThemeColor(false)));
    }

    @Override
    public void bindText(TextView textView, PopupItem item, SkinStyle style) {
        textView.setText(item.getTitle(activity));
        // Selected rows use the highlight color; all others use -1, opaque white.
        textView.setTextColor(item.selected ? highlightColor : -1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.fx_name_text_size));
    }

    @Override
    public int getAnimationStyle() {
        return R.style.PopupFadeAnim;
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(0xff141414);
    }

    @Override
    public int getHeightForItems(List<PopupItem> items) {
        int defaultItemHeight = (int) activity.getResources().getDimension(R.dimen.popup_item_height);
        int contentHeight = items.size() * defaultItemHeight;
        // The height is the rows' total height capped at maxHeight; for example 8 rows at 48 px
        // give 384 px, or maxHeight if that is smaller.
        return Math.min(maxHeight, contentHeight);
    }

    @Override
    public int getItemMinHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.popup_item_height);
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }

    @Override
    public int[] getOffset(View anchor) {
        int[] offset = new int[2];
        anchor.getLocationInWindow(offset);
        if (!StatusBarUtils.isRtlLayout(activity)) {
            // Right-aligns with the anchor in left-to-right layouts only; in RTL layouts the popup
            // starts at the anchor's left edge.
            offset[0] = offset[0] + anchor.getWidth() - getWidth();
        }
        offset[1] = offset[1] + anchor.getHeight();
        return offset;
    }

    @Override
    public int measureWidth(List<PopupItem> items) {
        return popupWidth;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // indexOfValue finds the tapped title among effectTypes' values; it returns the first
        // match, or -1 if the title is absent. The index is set before showEffect is called.
        controller.index = controller.effectTypes.indexOfValue(item.titleRes);
        controller.showEffect(true);
    }

    @Override
    public void bindIcon(ImageView imageView, PopupItem item, SkinStyle style) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.b_popupwindow_list_2;
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> menuItems = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // valueAt walks the entries in ascending key order, so selectedPosition counts
            // positions in that order, not keys.
            menuItems.add(PopupItem.createSelectable(values.valueAt(i), i == selectedPosition));
        }
        return menuItems;
    }
}
