package app.media;

/** Something a file operation works on. */
public interface MediaItem {
}
