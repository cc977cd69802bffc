/*
 * Keeps only the items whose album equals the set's name; ItemFilter.create chooses it for sets of
 * source type -2.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumFilter extends ItemFilter
{

    public AlbumFilter(AudioItemSet set)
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
            // equals is exact and case-sensitive; an item with a null album never matches, while a
            // null set name would throw here.
            if (audioSet.name.equals(audioitem.album))
            {
                arraylist.add(audioitem);
            }
        } while (true);
        return arraylist;
    }
}
