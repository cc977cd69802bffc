package app.data.save;

/**
 * Moves a finished recording from the app's record folder into its output folder.
 */
public interface RecordSaver {
    /**
     * @return the path of the saved file, or null when it could not be saved
     */
    String save(String sourcePath, String folder);
}
