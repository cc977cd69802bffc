package app.playlist.filter.sort;

import com.prisario.mix.data.AudioItem;

import java.util.Comparator;

public abstract class SortComparator
    implements Comparator
{

    public boolean ascending;

    /**
     * Type 2 sorts by date and type 1 by duration. Any other value sorts by title.
     */
    public static SortComparator create(int i, boolean flag)
    {
        if (i == 2)
        {
            return new DateComparator(flag);
        }
        if (i == 1)
        {
            return new DurationComparator(flag);
        } else
        {
            return new TitleComparator(flag);
        }
    }

    /**
     * Uses compareItems as is when ascending and negates it otherwise. Both arguments must be
     * AudioItems or the cast throws.
     */
    @Override
    public int compare(Object obj, Object obj1)
    {
        obj = (AudioItem)obj;
        obj1 = (AudioItem)obj1;
        int i = compareItems(((AudioItem) (obj)), ((AudioItem) (obj1)));
        if (ascending)
        {
            obj = (Integer)i;
            return ((Integer) (obj)).intValue();
        } else
        {
            obj = (Integer)(-i);
            return ((Integer) (obj)).intValue();
        }
    }

    public abstract int compareItems(AudioItem audioitem, AudioItem audioitem1);

    public abstract int getSortType();

    public SortComparator(boolean flag)
    {
        ascending = flag;
    }
}
