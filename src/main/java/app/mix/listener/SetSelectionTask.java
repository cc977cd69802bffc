/*
 * Adds audio to the chosen target set in the set-select activity. The source is picked in order: a
 * single item, then an item list, then the whole current set when its type qualifies. A toast
 * reports the count. On success a playlist-changed event is posted and the activity closes; in
 * every case hasStarted is cleared.
 */
package app.mix.listener;

import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import app.playlist.AudioDataManager;
import app.playlist.db.PlaylistDao;
import app.platform.ToastUtils;
import app.util.AppUtils;
import app.model.PlaylistChangedEvent;
import privacy.ViewUtils;

import java.util.List;
import java.util.Objects;

public final class SetSelectionTask implements Runnable {
    public final ActivityAudioSetSelect activity;
    public final AudioItemSet audioSet;

    @Override
    public final void run() {
        ActivityAudioSetSelect setSelect = this.activity;
        AudioItemSet audioSet = this.audioSet;
        Objects.requireNonNull(setSelect);
        PlaylistDao playlistDao = AudioDataManager.getInstance().playlistDao;
        // Stays -1 when no source applies, so the toast gets -1 and the activity stays open.
        int insertedCount = -1;
        List saveList;
        AudioItem audioItem = setSelect.audioItem;
        if (audioItem != null) {
            // A single item is wrapped in a list so the same addItems call can take it.
            saveList = ViewUtils.toList(audioItem);
            insertedCount = playlistDao.addItems(saveList, audioSet);
        } else {
            List<AudioItem> audioItems = setSelect.audioItems;
            if (audioItems != null) {
                insertedCount = playlistDao.addItems(audioItems, audioSet);
            } else {
                AudioItemSet currentSet = setSelect.audioSet;
                if (currentSet != null) {
                    int sourceType = currentSet.sourceType;
                    // Only source type -6 or a set that AppUtils.isQueueSet accepts is copied
                    // whole. The set's items go through sortAndFilter first.
                    if (sourceType == -6 || AppUtils.isQueueSet(sourceType)) {
                        saveList = playlistDao.sortAndFilter(setSelect.audioSet);
                        insertedCount = playlistDao.addItems(saveList, audioSet);
                    }
                }
            }
        }
        ToastUtils.showToast(setSelect, 0, PlaylistDao.getResultMessage(setSelect, audioSet.sourceType, insertedCount));
        if (insertedCount >= 0) {
            AudioDataManager.getInstance().postEvent(new PlaylistChangedEvent());
            setSelect.runOnUiThread(() -> setSelect.finish());
        }
        // Cleared after both success and failure, so the activity can start another save.
        setSelect.hasStarted = false;
    }

    public SetSelectionTask(ActivityAudioSetSelect activityAudioSetSelect, AudioItemSet audioItemSet) {
        this.activity = activityAudioSetSelect;
        this.audioSet = audioItemSet;
    }
}
