package app.event;

/**
 * The media on the device changed.
 */
public class MediaChangedEvent {
}
