/*
 * Shows the sort choices for the shared AudioDataManager comparator and replaces that comparator
 * when one is picked.
 */
package app.audio.menu;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.fragment.audioset.AnchoredMenuSubclass;
import app.playlist.AudioDataManager;
import app.playlist.filter.sort.SortComparator;
import app.popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class SortMenu extends AnchoredMenuSubclass {
    public SortMenu(BaseDJMusicActivity activity) {
        super(activity, true);
    }

    @Override
    public List<PopupItem> createItems() {
        SortComparator comparator = AudioDataManager.getInstance().sortComparator;
        int n = comparator.getSortType();
        // Despite its name, this holds the comparator's ascending flag, which sets the arrow on
        // the selected row.
        boolean reverse = comparator.ascending;

        List<PopupItem> list = new ArrayList<>();

        PopupItem headerItem = new PopupItem();
        headerItem.titleRes = R.string.sort_by;
        headerItem.header = true;
        list.add(headerItem);

        // sort types: 0 title, 1 duration, 2 add date
        list.add(createSortItem(R.string.sort_title, n == 0, reverse));
        // Rows appear as title, add date, duration, which differs from the numeric type order.
        list.add(createSortItem(R.string.sort_add_date, n == 2, reverse));
        list.add(createSortItem(R.string.sort_duration, n == 1, reverse));
        return list;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        this.popupWindow.dismiss();

        boolean reverse;
        int n;
        if (item.titleRes == R.string.sort_title) {
            n = 0;
            reverse = false;
        } else if (item.titleRes == R.string.sort_add_date) {
            n = 2;
            reverse = true;
        } else if (item.titleRes == R.string.sort_duration) {
            n = 1;
            reverse = false;
        } else {
            return;
        }

        SortComparator comparator = AudioDataManager.getInstance().sortComparator;
        // Picking the active type flips its direction; picking another type uses its default,
        // which is true only for add date. For example, with title active and ascending true,
        // tapping title yields create(0, false).
        reverse = n == comparator.getSortType() ? !comparator.ascending : reverse;

        AudioDataManager manager = AudioDataManager.getInstance();
        manager.sortComparator = SortComparator.create(n, reverse);
        // onSortChanged runs after the new comparator is stored, so it sees the updated one.
        manager.onSortChanged();
    }

    public final PopupItem createSortItem(int titleRes, boolean selected, boolean ascending) {
        PopupItem item = PopupItem.createSelectable(titleRes, selected);
        if (selected) {
            // Ascending shows a downward arrow, otherwise an upward one; unselected rows get no
            // icon.
            item.iconRes = ascending ? R.drawable.vector_arrow_downward : R.drawable.vector_arrow_upward;
        }
        return item;
    }
}
