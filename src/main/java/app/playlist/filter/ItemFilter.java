/*
 * Base type for the strategies that narrow a list of audio items to one AudioItemSet. create picks
 * the subclass from the set's sourceType, and each subclass reads the set through audioSet.
 */
package app.playlist.filter;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;

public abstract class ItemFilter
{

    public final AudioItemSet audioSet;

    public static ItemFilter create(AudioItemSet audioitemset)
    {
        // -2 album, -3 artist, -4 folder, -6 pass-through, -7 folder with alias; any other value,
        // such as 0 or -5, gets AllItemsFilter.
        switch (audioitemset.sourceType)
        {
        default:
            return new AllItemsFilter(audioitemset);

        case -2:
            return new AlbumFilter(audioitemset);

        case -3:
            return new ArtistFilter(audioitemset);

        case -4:
            return new FolderFilter(audioitemset);

        case -6:
            return new PassThroughFilter(audioitemset);

        case -7:
            return new FolderAliasFilter(audioitemset);
        }
    }

    /**
     * Implementations may return a new list or, as PassThroughFilter does, the input list itself.
     */
    public abstract List<AudioItem> filter(List<AudioItem> list);

    public ItemFilter(AudioItemSet audioitemset)
    {
        audioSet = audioitemset;
    }
}
