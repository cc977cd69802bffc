package app.audio.data;

/**
 * Registered with the library store: told when the library was reloaded and given each event
 * posted through it.
 */
public interface MusicEventListener {
    void onMusicChanged();

    void onMusicEvent(Object event);
}
