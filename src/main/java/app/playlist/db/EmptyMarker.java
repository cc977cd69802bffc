/*
 * Declares an empty public class with only a no-argument constructor.
 */
package app.playlist.db;

public class EmptyMarker
{

    public EmptyMarker()
    {
    }
}
