/*
 * Keeps the items whose folderPath equals the set's path exactly; ItemFilter.create chooses it for
 * sets of source type -4, and input order is kept.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderFilter extends ItemFilter
{

    public FolderFilter(AudioItemSet set)
    {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list)
    {
        ArrayList<AudioItem> arraylist = new ArrayList<>();
        Iterator iterator = list.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            AudioItem audioitem = (AudioItem)iterator.next();
            // Matches on the set's path, not its title as FolderAliasFilter does; a null
            // folderPath never matches.
            if (audioSet.path.equals(audioitem.folderPath))
            {
                arraylist.add(audioitem);
            }
        } while (true);
        return arraylist;
    }
}
