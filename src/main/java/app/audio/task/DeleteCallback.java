/*
 * Finishes a batch delete by taking each returned entry as deleted and removing those audios from
 * the audio table and the shared playlist. A toast then tells whether every requested audio went,
 * and playlist listeners refresh.
 */
package app.audio.task;

import android.app.Activity;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;

import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.audio.output.AudioSource2;
import app.media.MediaItem;
import app.platform.ToastUtils;
import app.util.operation.ListEntry;
import app.util.operation.OperationPool;

import mix.music.djing.remix.song.R;

/** Ends a delete of audio files: drops the deleted ones from the table and the selection. */
public class DeleteCallback implements OperationPool.Callback {
    public final List<Audio> audios;
    public final Activity activity;

    public DeleteCallback(List<Audio> audios, Activity activity) {
        this.audios = audios;
        this.activity = activity;
    }

    @Override
    public void onFinished(List<ListEntry<? extends MediaItem>> results, int count) {
        List<Audio> deleted = new ArrayList<>(count);
        // Each result's value is cast to AudioSource2 to reach its audio; count only presizes the
        // list.
        for (ListEntry<? extends MediaItem> entry : results) {
            deleted.add(((AudioSource2) entry.getValue()).audio);
        }
        AudioDaoHolder.getInstance().delete(deleted);
        PlaylistManager.getInstance().playlist.removeAll(deleted);
        // Any shortfall against the requested list shows the failure toast, though the deleted
        // ones are already dropped.
        ToastUtils.showToast(activity, count == audios.size() ? R.string.delete_success : R.string.delete_failed);
        PlaylistManager.getInstance().notifyRefresh();
    }
}
