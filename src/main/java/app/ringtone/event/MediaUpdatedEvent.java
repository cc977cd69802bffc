package app.ringtone.event;

/**
 * The saved outputs changed (for example, they were marked viewed).
 */
public class MediaUpdatedEvent {
}
