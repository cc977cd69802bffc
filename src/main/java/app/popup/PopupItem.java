/*
 * Row data for ListPopup: a title given as a string or as a resource, an optional icon resource (0
 * for none), and flags for selected and header rows.
 */
package app.popup;

import android.content.Context;

import mix.music.djing.remix.song.R;

public class PopupItem {
    public Object tag;
    public int titleRes;
    public String title;
    public int iconRes;

    public boolean selected;
    public boolean header;

    public static PopupItem create(int i) {
        PopupItem item = new PopupItem();
        item.titleRes = i;
        return item;
    }

    public static PopupItem createSelectable(int i, boolean z) {
        PopupItem item = new PopupItem();
        item.titleRes = i;
        item.selected = z;
        item.iconRes = R.drawable.b_vector_menu_single_selector;
        return item;
    }

    public String getTitle(Context context) {
        // An explicit title string takes precedence over titleRes.
        return this.title != null ? this.title : context.getString(this.titleRes);
    }
}
