/*
 * Shows a dark drop-down list of equalizer presets below an anchor view. The caller fixes its
 * width, and its height is capped at maxHeight. The preset at selectedPosition is marked selected
 * and drawn in a highlight color picked from the panel's shown flag. On showing, the list scrolls
 * so that row appears near the top. A tap closes the popup and hands the preset object, kept in
 * the item's tag, to EqualizerPanel.selectPreset.
 */
package app.audio.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.platform.ThemeColors;
import app.effect.preset.EqPreset;
import app.fragment.audioset.AnchoredMenuSubclass;
import app.main.loop.EqualizerPanel;
import app.platform.StatusBarUtils;
import app.popup.PopupItem;
import ui.skin.SkinStyle;
import privacy.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class EqEffectPopup extends AnchoredMenuSubclass {

    public EqualizerPanel controller;
    public final List<EqPreset> effects;
    /**
     * Index into effects of the preset that starts selected; it is also the row scrolled into view
     * in showAt.
     */
    public final int selectedPosition;
    public int popupWidth;
    public int maxHeight;
    public final int highlightColor;

    public EqEffectPopup(BaseDJMusicActivity context, EqualizerPanel controller, List<EqPreset> effectItems, int width, int maxHeight, int selectedPosition) {
        super(context, false);
        this.controller = controller;
        this.effects = effectItems;
        this.popupWidth = width;
        this.maxHeight = maxHeight;
        this.selectedPosition = selectedPosition;
        // The color is read once here, so if the panel's shown flag changes while the popup is
        // open, the highlight keeps its first color.
        highlightColor = context.getResources().getColor(controller.shown ? R.color.theme_color_left : R.color.theme_color_right);
        inflateContent();
    }

    @Override
    public void applyItemBackground(View view, PopupItem item, SkinStyle style) {
        // Every row gets the same selector, built from transparent and the theme color for false,
        // whatever the item.
        view.setBackground(ViewUtils.createSelector(Color.TRANSPARENT, ThemeColors.getThemeColor(false)));
    }

    @Override
    public void bindText(TextView textView, PopupItem item, SkinStyle style) {
        textView.setText(item.getTitle(activity));
        // -1 is 0xFFFFFFFF, opaque white, used for every row that is not selected.
        textView.setTextColor(item.selected ? highlightColor : -1);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.eq_effect_name_text_size));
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
        // Example: 12 presets at 48 px each need 576 px; with maxHeight 400 the popup is 400 px
        // tall and the list scrolls.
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
            // In left-to-right layouts the popup's right edge lines up with the anchor's right
            // edge: an anchor at x 500 that is 200 wide, with a popup 300 wide, gives x 400. In
            // RTL layouts x stays at the anchor's left edge.
            offset[0] = offset[0] + anchor.getWidth() - getWidth();
        }
        // Placed directly below the anchor.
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
        // The cast holds because createItems stores an EqPreset in the tag of every item.
        controller.selectPreset((EqPreset) item.tag, true);
    }

    @Override
    public void showAt(View anchor) {
        super.showAt(anchor);
        // Runs after super.showAt, then puts the selected row 100 dp below the top of the list.
        listView.setSelectionFromTop(selectedPosition, ViewUtils.dpToPx(activity, 100f));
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
        for (int i = 0; i < effects.size(); i++) {
            EqPreset effectItem = effects.get(i);
            // Only the row whose index equals selectedPosition starts selected; an out-of-range
            // selectedPosition leaves every row unselected.
            PopupItem menuItem = PopupItem.createSelectable(effectItem.type, selectedPosition == i);
            menuItem.tag = effectItem;
            menuItems.add(menuItem);
        }
        return menuItems;
    }
}
