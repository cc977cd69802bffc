package app.media;

import android.net.Uri;

/**
 * A file with its media row. getDisplayName is the name an operation gives it (for a rename, the
 * new path); getUri(1) is the row in the audio collection, other types the files collection.
 */
public interface MediaSource extends MediaItem {
    String getDisplayName();

    String getPath();

    Uri getUri(int type);
}
