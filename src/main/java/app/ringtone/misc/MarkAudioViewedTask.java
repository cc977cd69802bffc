/*
 * Shared Runnable that sets viewed to 1 on every audio row with state 0 and viewed 0. It then
 * notifies PlaylistManager listeners with a MediaUpdatedEvent.
 */
package app.ringtone.misc;

import android.content.ContentValues;

import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDao;
import app.audio.data.AudioDaoHolder;
import app.platform.Logger;
import app.ringtone.event.MediaUpdatedEvent;

import com.prisario.ringtone.activity.AudioOutputActivity;

import java.util.Objects;

public final class MarkAudioViewedTask implements Runnable {

    public static final MarkAudioViewedTask INSTANCE = new MarkAudioViewedTask();

    @Override
    public final void run() {
        int defaultType = AudioOutputActivity.defaultType;
        AudioDao audioDao = AudioDaoHolder.getInstance();
        Objects.requireNonNull(audioDao);
        ContentValues contentValues = new ContentValues();
        contentValues.put("viewed", 1);
        try {
            // A failed update is only logged. The DAO is closed in finally and the event is still
            // sent, so listeners refresh whether or not the update succeeded.
            audioDao.getDatabase().update("audiotbl", contentValues, "state = 0 and viewed = 0", null);
        } catch (Exception exception) {
            Logger.error("BaseDao", exception);
        } finally {
            audioDao.close();
        }
        PlaylistManager.getInstance().notifyEvent(new MediaUpdatedEvent());
    }
}
