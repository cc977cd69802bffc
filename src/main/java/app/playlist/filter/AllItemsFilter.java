/*
 * Passes every item through, the filter ItemFilter.create falls back to for any source type it has
 * no dedicated case for.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.List;

public class AllItemsFilter extends ItemFilter
{

    public AllItemsFilter(AudioItemSet audioitemset)
    {
        super(audioitemset);
    }

    @Override
    public List<AudioItem> filter(List<AudioItem> list)
    {
        // Returns a copy, so sorting the result leaves the input list's order unchanged.
        return new ArrayList<>(list);
    }
}
