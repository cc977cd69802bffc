/*
 * Orders items longest first before SortComparator applies the ascending flag; it reports sort
 * type 1.
 */
package app.playlist.filter.sort;

import com.prisario.mix.data.AudioItem;

public class DurationComparator extends SortComparator
{

    public DurationComparator(boolean flag)
    {
        super(flag);
    }

    @Override
    public int compareItems(AudioItem audioitem, AudioItem audioitem1)
    {
        // For durations 3000 and 5000 this returns 2000, so the 5000 item sorts first.
        return audioitem1.duration - audioitem.duration;
    }

    @Override
    public int getSortType()
    {
        return 1;
    }
}
