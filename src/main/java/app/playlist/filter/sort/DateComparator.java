/*
 * Orders items newest first, with ties broken by reverse title order, before SortComparator
 * applies the ascending flag; it reports sort type 2.
 */
package app.playlist.filter.sort;

import com.prisario.mix.data.AudioItem;

public class DateComparator extends TitleComparator
{

    public DateComparator(boolean flag)
    {
        super(flag);
    }

    @Override
    public int compareItems(AudioItem audioitem, AudioItem audioitem1)
    {
        // Only the sign of the long difference is used, so a large date gap is never cast to int.
        long l = audioitem1.date - audioitem.date;
        if (l > 0L)
        {
            return 1;
        }
        if (l < 0L)
        {
            return -1;
        } else
        {
            return audioitem1.title.compareTo(audioitem.title);
        }
    }

    @Override
    public int getSortType()
    {
        return 2;
    }
}
