package app.data.media;

/**
 * Reads the genres of the MediaStore (Audio.Genres and their members); the library screens run
 * those queries and log their failures under this class's name.
 */
public class GenreSource {
}
