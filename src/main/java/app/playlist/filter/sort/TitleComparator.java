/*
 * Orders items by title in reverse String order, because the second title is compared to the
 * first; it reports sort type 0.
 */
package app.playlist.filter.sort;

import com.prisario.mix.data.AudioItem;

public class TitleComparator extends SortComparator
{

    public TitleComparator(boolean flag)
    {
        super(flag);
    }

    @Override
    public int compareItems(AudioItem audioitem, AudioItem audioitem1)
    {
        // String.compareTo is case-sensitive, so "b" sorts before "a" and "B" here.
        return audioitem1.title.compareTo(audioitem.title);
    }

    @Override
    public int getSortType()
    {
        return 0;
    }
}
