/*
 * A popup that lists the four uses a saved clip can have. Each item carries its type code in its
 * tag; picking one closes the popup and hands the code and the label to the listener.
 */
package app.ringtone.menu;

import com.prisario.ringtone.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.popup.ListPopup;
import app.popup.PopupItem;

import mix.music.djing.remix.song.R;

/**
 * What a saved clip is for: ringtone 8, notification 4, alarm 2 or music 1.
 */
public class RingtoneTypeMenu extends ListPopup<BaseActivity> {
    /**
     * TYPES and LABELS run in parallel, and index i pairs a code with its label, so both need the
     * same length and order. Each code is a different single bit.
     */
    public static final int[] TYPES = {8, 4, 2, 1};
    public static final int[] LABELS = {R.string.ring_type_0, R.string.ring_type_1, R.string.ring_type_2, R.string.ring_type_3};
    public final Listener listener;

    public interface Listener {
        /**
         * labelRes is the string resource naming the type.
         */
        void selectType(int type, int labelRes);
    }

    public RingtoneTypeMenu(BaseActivity activity, Listener listener) {
        super(activity, true);
        this.listener = listener;
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            PopupItem item = PopupItem.create(LABELS[i]);
            item.tag = TYPES[i];
            items.add(item);
        }
        return items;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        // The tag is the Integer that createItems stored, and titleRes is the label the item was
        // created with.
        listener.selectType((Integer) item.tag, item.titleRes);
    }
}
