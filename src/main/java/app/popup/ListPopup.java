/*
 * Popup that shows a list of PopupItem rows. onContentCreated builds the items from createItems
 * and binds them to a ListView through ItemAdapter, which draws each row through the bindText,
 * bindIcon and applyItemBackground hooks. The width is measured from the item titles and icons,
 * the popup is placed just below its anchor against the screen's end edge, and clicks on rows that
 * are not headers go to onItemSelected.
 */
package app.popup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;

import app.platform.ColorUtils;
import app.platform.StatusBarUtils;
import app.platform.ThemeColors;
import privacy.ViewUtils;
import ui.skin.SkinManager;
import ui.skin.SkinStyle;

import java.util.List;

import mix.music.djing.remix.song.R;

public abstract class ListPopup<T extends BActivity> extends BasePopup<T> implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, AdapterView.OnItemLongClickListener {
    public ListView listView;
    /**
     * Filled in onContentCreated, and getWidth and getHeight read it, so the content must be
     * inflated before the first show.
     */
    public List<PopupItem> items;
    public View anchorView;

    public abstract List<PopupItem> createItems();

    /**
     * -1 leaves rows at the height from their layout.
     */
    public int getItemMinHeight(Context context) {
        return -1;
    }

    public abstract void onItemSelected(PopupItem popupItem);

    public ListPopup(T activity, boolean inflateNow) {
        super(activity, inflateNow);
    }

    public Drawable getBackground() {
        return SkinManager.getInstance().getStyle().getEmptyDrawable();
    }

    public int getGravity() {
        // 51 is Gravity.TOP|LEFT and 53 is Gravity.TOP|RIGHT, so the popup hugs the left edge in
        // right-to-left layouts and the right edge otherwise.
        return StatusBarUtils.isRtl(this.activity) ? 51 : 53;
    }

    public int getHeight() {
        return getHeightForItems(this.items);
    }

    public int getLayoutId() {
        return R.layout.b_popupwindow_list;
    }

    public int[] getOffset(View view) {
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        // The x offset is zero, so with this end-edge gravity the popup sits flush against that
        // edge of the screen.
        iArr[0] = 0;
        if (!StatusBarUtils.isTablet(this.activity)) {
            // The popup overlaps the anchor's bottom slightly: an anchor at y 100 with height 56
            // gives 148 on a phone (an 8 px overlap), while tablets overlap by 5 dp.
            iArr[1] = (iArr[1] + view.getHeight()) - 8;
        } else {
            iArr[1] = (iArr[1] + view.getHeight()) - ViewUtils.dp2px(this.activity, 5.0f);
        }
        return iArr;
    }

    public final int getWidth() {
        return measureWidth(this.items);
    }

    public void onContentCreated(View view) {
        this.listView = (ListView) this.container.findViewById(R.id.listView);
        this.items = createItems();
        this.listView.setAdapter(new ItemAdapter(this.items, this.activity.getLayoutInflater()));
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        PopupItem popupItem = ((ItemAdapter) adapterView.getAdapter()).items.get(i);
        // Header rows are labels and do not trigger a selection.
        if (!popupItem.header) {
            onItemSelected(popupItem);
        }
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    public final void show(View view) {
        this.anchorView = view;
        super.show(view);
    }

    public void applyItemBackground(View view, PopupItem popupItem, SkinStyle skinStyle) {
        // The row background comes from a helper given 0 and the skin's pressed color, which
        // changes with the high-contrast flag.
        view.setBackground(ViewUtils.createPressedDrawable(0, ThemeColors.getPressedColor(skinStyle.isHighContrast())));
    }

    public void bindIcon(ImageView imageView, PopupItem popupItem, SkinStyle skinStyle) {
        // iconRes 0 means no icon, and the view is set GONE instead of left blank.
        if (popupItem.iconRes != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(popupItem.iconRes);
            // High-contrast skins get a different pair of tint colors, and setSelected below marks
            // items created with createSelectable as selected.
            androidx.core.widget.ImageViewCompat.setImageTintList(imageView, ColorUtils.createStateList(skinStyle.isHighContrast() ? 1711276032 : -855638017,
                    skinStyle.getHighlightColor(), skinStyle.isHighContrast() ? 1291845632 : 1627389951));
            imageView.setSelected(popupItem.selected);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public void bindText(TextView textView, PopupItem popupItem, SkinStyle skinStyle) {
        textView.setText(popupItem.getTitle(this.activity));
        float f = 16.0f;
        // Header rows are smaller (14 sp instead of 16 sp) and use the switch color at alpha 153,
        // about 60%.
        if (popupItem.header) {
            textView.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(skinStyle.getSwitchColor(), 153));
            f = 14.0f;
        } else {
            textView.setTextColor(skinStyle.getSwitchColor());
        }
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
        textView.setTextSize(2, f);
    }

    public int getHeightForItems(List<PopupItem> list) {
        // -2 is WRAP_CONTENT; subclasses may return a fixed height.
        return -2;
    }

    /**
     * The width is the widest title at 16 sp plus 64 dp, plus 32 dp more if any item has an icon,
     * and never less than 168 dp. At density 1, titles of 90 and 120 px with an icon give 120 + 64
     * + 32 = 216 px; a single 60 px title without icons gives 124, which is raised to 168.
     */
    public int measureWidth(List<PopupItem> list) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(ViewUtils.sp2px(this.activity, 16.0f));
        float maxTitleWidth = 0.0f;
        boolean hasIcon = false;
        for (PopupItem popupItem : list) {
            if (!hasIcon && popupItem.iconRes != 0) {
                hasIcon = true;
            }
            maxTitleWidth = Math.max(maxTitleWidth, paint.measureText(popupItem.getTitle(this.activity)));
        }
        float width = maxTitleWidth + ((float) ViewUtils.dp2px(this.activity, 64.0f));
        if (hasIcon) {
            width += (float) ViewUtils.dp2px(this.activity, 32.0f);
        }
        // The float width is truncated to an int before the minimum is applied.
        return Math.max(ViewUtils.dp2px(this.activity, 168.0f), (int) width);
    }

    public class ItemAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<PopupItem> items;

        public long getItemId(int i) {
            return (long) i;
        }

        public ItemAdapter(List<PopupItem> list, LayoutInflater layoutInflater) {
            this.items = list;
            this.inflater = layoutInflater;
        }

        /**
         * A null list shows an empty popup instead of throwing.
         */
        public int getCount() {
            List<PopupItem> list = this.items;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder;
            // New rows are inflated and given a holder; recycled rows reuse the holder stored
            // under the b_popup_text tag key.
            if (view == null) {
                view = this.inflater.inflate(R.layout.b_popupwindow_list_item, viewGroup, false);
                int itemMinHeight = ListPopup.this.getItemMinHeight(view.getContext());
                // A minimum height, when set, is applied both as the view's minimum and as its
                // layout height; if the inflated view has no params, AbsListView params with
                // MATCH_PARENT width are created.
                if (itemMinHeight != -1) {
                    view.setMinimumHeight(itemMinHeight);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new AbsListView.LayoutParams(-1, itemMinHeight);
                    } else {
                        layoutParams.height = itemMinHeight;
                    }
                    view.setLayoutParams(layoutParams);
                }
                itemViewHolder = new ItemViewHolder(view);
                view.setTag(R.id.b_popup_text, itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag(R.id.b_popup_text);
            }
            SkinStyle style = SkinManager.getInstance().getStyle();
            PopupItem popupItem = this.items.get(i);
            // 8 is View.GONE: the left icon and the arrow are always hidden, and the item icon
            // goes in the right icon view.
            itemViewHolder.leftIcon.setVisibility(8);
            ListPopup.this.bindText(itemViewHolder.textView, popupItem, style);
            ListPopup.this.bindIcon(itemViewHolder.rightIcon, popupItem, style);
            itemViewHolder.arrow.setVisibility(8);
            ListPopup.this.applyItemBackground(itemViewHolder.root, popupItem, style);
            return view;
        }
    }

    /**
     * Holds the row's child views so getView does not look them up again on each rebind.
     */
    public class ItemViewHolder {
        public ImageView arrow;
        public ImageView leftIcon;
        public View root;
        public ImageView rightIcon;
        public TextView textView;

        public ItemViewHolder(View view) {
            this.root = view;
            this.leftIcon = (ImageView) view.findViewById(R.id.b_popup_left_icon);
            this.rightIcon = (ImageView) view.findViewById(R.id.b_popup_right_icon);
            this.textView = (TextView) view.findViewById(R.id.b_popup_text);
            this.arrow = (ImageView) view.findViewById(R.id.b_popup_arrow);
        }
    }
}
