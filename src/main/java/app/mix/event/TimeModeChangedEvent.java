package app.mix.event;

/**
 * The time display mode (played, remaining, total) was changed in Settings.
 */
public class TimeModeChangedEvent {
}
