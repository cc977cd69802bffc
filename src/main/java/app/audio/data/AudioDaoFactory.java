package app.audio.data;

/** The AudioDao, under the names the screens ask for it by. */
public class AudioDaoFactory {

    public static AudioDao getInstance() {
        return AudioDaoHolder.getInstance();
    }

    public static AudioDao getDao() {
        return AudioDaoHolder.getInstance();
    }

    public static AudioDao getAudioDao() {
        return AudioDaoHolder.getInstance();
    }
}
