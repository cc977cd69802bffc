package app.model;

/**
 * A playlist was created, renamed, deleted or given items.
 */
public class PlaylistChangedEvent {
}
