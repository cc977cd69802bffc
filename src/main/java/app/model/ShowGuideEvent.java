package app.model;

/**
 * The user asked to see the mixer guide again.
 */
public class ShowGuideEvent {
}
