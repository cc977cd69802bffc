/*
 * Builds a two-choice sort popup under a header, stores a changed choice in preferences, then asks
 * the playlist to refresh.
 */
package app.core.ringtone.menu;

import com.prisario.ringtone.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.audio.clip.PlaylistManager;
import app.popup.ListPopup;
import app.popup.PopupItem;
import app.ringtone.prefs.PreferenceHelper;

import mix.music.djing.remix.song.R;

/**
 * The ringtone picker's sort: by title (sort type 6, with the A-Z index) or newest first (1).
 */
public class SortMenu extends ListPopup<BaseActivity> {
    public static final int SORT_TITLE = 6;
    public static final int SORT_DATE = 1;

    public SortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    public List<PopupItem> createItems() {
        int sortType = PreferenceHelper.getInstance().getSortType();
        List<PopupItem> items = new ArrayList<>();
        PopupItem header = PopupItem.create(R.string.sort_by);
        header.header = true;
        items.add(header);
        items.add(PopupItem.createSelectable(R.string.sort_title, sortType == SORT_TITLE));
        // Any stored type other than 6 shows as date order, so an unknown value still marks one
        // item.
        items.add(PopupItem.createSelectable(R.string.sort_add_date, sortType != SORT_TITLE));
        return items;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // Any item other than the title one maps to 1.
        int sortType = item.titleRes == R.string.sort_title ? SORT_TITLE : SORT_DATE;
        // Picking the current choice only dismisses the popup; a change is written under the
        // sort_type key and the playlist is refreshed.
        if (sortType != PreferenceHelper.getInstance().getSortType()) {
            PreferenceHelper.getInstance().putInt("sort_type", sortType);
            PlaylistManager.getInstance().notifyRefresh();
        }
    }
}
