/*
 * Filters the inherited audio list by search text. The full list is kept in allItems, and items is
 * rebuilt from it whenever either the list or the query changes, followed by a full refresh.
 */
package app.audio.adapter;

import android.text.TextUtils;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAudioAdapter extends AudioListAdapter {

    public String query;
    public List<AudioItem> allItems;

    public SearchAudioAdapter(BaseActivity activity, int modeMask) {
        super(activity, modeMask);
    }

    @Override
    public void setItems(List<AudioItem> items) {
        allItems = items;
        // Reapplies the last query, so a newly supplied list arrives already filtered.
        filter(query);
    }

    public void filter(String filter) {
        query = filter;
        // A new list is built each time, so a null allItems leaves the view empty.
        items = new ArrayList<>();
        if (allItems != null) {
            if (TextUtils.isEmpty(filter)) {
                items.addAll(allItems);
            } else {
                for (AudioItem item : allItems) {
                    // Item text is lowercased before the match, while the filter is used as given.
                    // Example: a title of "Night Drive" with the filter "drive" becomes "night
                    // drive", which contains the filter, so the item is kept.
                    if ((item.title != null && item.title.toLowerCase().contains(filter))
                            || (item.artist != null && item.artist.toLowerCase().contains(filter))) {
                        items.add(item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
}
