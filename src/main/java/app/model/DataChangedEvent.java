package app.model;

/**
 * The library data changed, so a selection over it is no longer valid.
 */
public class DataChangedEvent {
}
