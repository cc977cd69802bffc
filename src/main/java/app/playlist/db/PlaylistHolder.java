/*
 * Declares a class whose only constructor accepts an int and ignores it.
 */
package app.playlist.db;

public class PlaylistHolder
{

    public PlaylistHolder(int i)
    {
    }
}
