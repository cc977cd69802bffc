package app.mix.dj.event;

/**
 * The music library was reloaded.
 */
public class LibraryChangedEvent {
}
