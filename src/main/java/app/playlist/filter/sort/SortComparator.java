/*
 * Base comparator for audio items. create maps sort type 2 to DateComparator, 1 to
 * DurationComparator and every other value to TitleComparator. compare casts both objects to
 * AudioItem, asks the subclass's compareItems for an order and flips it when ascending is false.
 */
package app.playlist.filter.sort;

import com.prisario.mix.data.AudioItem;

import java.util.Comparator;

public abstract class SortComparator
    implements Comparator
{

    /**
     * Public and mutable, so changing it affects every later compare made by this instance.
     */
    public boolean ascending;

    public static SortComparator create(int sortType, boolean ascending)
    {
        if (sortType == 2)
        {
            return new DateComparator(ascending);
        }
        if (sortType == 1)
        {
            return new DurationComparator(ascending);
        } else
        {
            return new TitleComparator(ascending);
        }
    }

    @Override
    public int compare(Object first, Object second)
    {
        int result = compareItems((AudioItem) first, (AudioItem) second);
        // For example, compareItems returns 1 and ascending is false, so compare returns -1.
        return ascending ? result : -result;
    }

    public abstract int compareItems(AudioItem audioitem, AudioItem audioitem1);

    public abstract int getSortType();

    public SortComparator(boolean ascending)
    {
        this.ascending = ascending;
    }
}
