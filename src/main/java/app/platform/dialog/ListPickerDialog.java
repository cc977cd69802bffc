/*
 * Builds a picker in its constructor: an optional title with a 1px separator above a ListView
 * whose rows are plain TextViews, with the row at selectedIndex drawn in selectedTextColor. The
 * config is read both while building and later in getView, so changes to selectedIndex, items or
 * colors show up whenever rows are redrawn. Taps go straight to the config's listener, and the
 * window is sized and placed from the config. The caller shows the dialog, and BaseDialog
 * registers it under the config's key.
 */
package app.platform.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.List;

import privacy.ViewUtils;

/**
 * A titled list of choices with the current one marked; a tap goes to the config's listener.
 */
public class ListPickerDialog extends BaseDialog {

    public ListPickerDialog(Activity activity, final Config config) {
        // The key is taken from the config here, so one picker per activity and config class can
        // show at a time.
        super(activity, config);
        int padding = ViewUtils.dpToPx(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // placeholderDrawable becomes the only visible background; the window is made transparent
        // further down.
        root.setBackground(config.placeholderDrawable);
        // Both showTitle and a non-null title are needed before the title and its separator are
        // added.
        if (config.showTitle && config.title != null) {
            TextView title = createText(activity, config.title, config.titleTextSize, config.titleTypeface, config.titleColor, config.centered);
            title.setPadding(padding, padding, padding, padding);
            root.addView(title);
            View separator = new View(activity);
            separator.setBackgroundColor(config.separatorColor);
            // The separator height of 1 is in pixels, not dp.
            root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        ListView listView = new ListView(activity);
        if (config.showDivider) {
            listView.setDivider(new ColorDrawable(config.dividerColor));
            listView.setDividerHeight(1);
        } else {
            listView.setDivider(null);
        }
        // The press selector is highlightColor with its alpha set to 0x33, about 20% opacity,
        // whatever alpha the config color had.
        listView.setSelector(new ColorDrawable(ColorUtils.setAlphaComponent(config.highlightColor, 0x33)));
        // Resource id 0 is passed because getView is overridden and builds every row itself rather
        // than inflating a layout.
        listView.setAdapter(new ArrayAdapter<String>(activity, 0, config.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A selectedIndex of -1 or any index past the list marks no row; convertView is
                // not reused, so each call builds a new TextView.
                boolean selected = position == config.selectedIndex;
                TextView item = createText(parent.getContext(), getItem(position), config.itemTextSize, config.itemTypeface,
                        selected ? config.selectedTextColor : config.itemTextColor, config.centered);
                int padding = ViewUtils.dpToPx(parent.getContext(), 16);
                item.setPadding(padding, padding, padding, padding);
                return item;
            }
        });
        // The listener gets the tapped position in items; the tap itself does not close the
        // dialog.
        listView.setOnItemClickListener(config.listener);
        root.addView(listView);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window so the root's background is the only one drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            // width and yOffset are window layout values in pixels, and y is an offset from the
            // position the window's gravity gives.
            params.width = config.width;
            params.y = config.yOffset;
            // dimAmount runs from 0 for no dimming to 1 for a fully dark background.
            params.dimAmount = config.dimAmount;
            window.setAttributes(params);
        }
    }

    private static TextView createText(Context context, String text, int textSizePx, Typeface typeface,
                                       int color, boolean centered) {
        TextView view = new TextView(context);
        view.setText(text);
        // Text sizes are taken as pixels here, unlike the sp sizes used by AlertDialogUtil.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        view.setTypeface(typeface);
        view.setTextColor(color);
        // Centered text is centered both ways; otherwise it sits at the start and is centered
        // vertically.
        view.setGravity(centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        return view;
    }

    public static class Config extends BaseDialog.Config {
        public String title;
        public List<String> items;
        public int selectedIndex;
        public AdapterView.OnItemClickListener listener;
        public int width;
        public int yOffset;
        public float dimAmount;
        public boolean showTitle;
        public boolean showDivider;
        public boolean centered;
        public Drawable placeholderDrawable;
        public Typeface titleTypeface;
        public Typeface itemTypeface;
        public int titleTextSize;
        public int itemTextSize;
        public int buttonTextSize;
        public int titleColor;
        public int itemTextColor;
        public int selectedTextColor;
        public int selectedColor;
        public int highlightColor;
        public int separatorColor;
        public int dividerColor;
    }
}
