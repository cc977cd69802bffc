/*
 * Keeps items whose folder path equals the set's title or equals the alias that
 * AppConstants.WHITELIST_ALIASES maps that title to; ItemFilter.create chooses it for source type
 * -7. With the title "A" mapped to "B", items in folder A and items in folder B are both kept, in
 * input order.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.mix.AppConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderAliasFilter extends ItemFilter
{

    public FolderAliasFilter(AudioItemSet set)
    {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list)
    {
        String s = null;
        Map<String, String> map = AppConstants.WHITELIST_ALIASES;
        // With an empty alias map no lookup is done and s stays null, so only direct title matches
        // survive.
        if (!map.isEmpty())
        {
            s = map.get(audioSet.title);
        }
        ArrayList<AudioItem> arraylist = new ArrayList<>();
        Iterator iterator = list.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            AudioItem audioitem = (AudioItem)iterator.next();
            // Matches the folder itself or its alias, if one is known
            if (audioSet.title.equals(audioitem.folderPath) || s != null && s.equals(audioitem.folderPath))
            {
                arraylist.add(audioitem);
            }
        } while (true);
        return arraylist;
    }
}
