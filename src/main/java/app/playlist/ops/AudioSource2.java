/*
 * Adapts an AudioItem to MediaSource: the path comes from the item, and the display name is the
 * string given to the constructor.
 */
package app.playlist.ops;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mix.data.AudioItem;

import app.media.MediaSource;

public class AudioSource2
    implements MediaSource
{

    public final AudioItem audioItem;
    public final String displayName;

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public String getPath()
    {
        return audioItem.path;
    }

    @Override
    public Uri getUri(int i)
    {
        // The int argument is not used; only the item's id decides the result.
        long l = audioItem.id;
        // An id of 0 yields a null uri; any other id becomes a content uri under the external
        // audio media collection.
        if (l != 0L)
        {
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l);
        } else
        {
            return null;
        }
    }

    public AudioSource2(AudioItem audioitem, String s)
    {
        audioItem = audioitem;
        displayName = s;
    }
}
