/*
 * Returns the input list itself, not a copy, for sets of source type -6.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;

public class PassThroughFilter extends ItemFilter
{

    public PassThroughFilter(AudioItemSet set)
    {
        super(set);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list)
    {
        return list;
    }
}
