package app.audio.callback;

import android.app.Activity;

import com.prisario.ringtone.entity.Audio;

import java.util.List;

import app.audio.clip.PlaylistManager;
import app.audio.data.AudioDaoHolder;
import app.media.MediaItem;
import app.platform.ToastUtils;
import app.util.operation.ListEntry;
import app.util.operation.OperationPool;

import mix.music.djing.remix.song.R;

/**
 * Ends a rename of an audio file. The table row was renamed before the file; if the file could
 * not be renamed, the row gets its old title and path back.
 */
public class RenameCallback implements OperationPool.Callback {
    public final Activity activity;
    public final String path;
    public final Audio oldAudio;
    public final Audio newAudio;
    public final String name;

    public RenameCallback(Activity activity, String path, Audio oldAudio, Audio newAudio, String name) {
        this.activity = activity;
        this.path = path;
        this.oldAudio = oldAudio;
        this.newAudio = newAudio;
        this.name = name;
    }

    @Override
    public void onFinished(List<ListEntry<? extends MediaItem>> results, int count) {
        if (count > 0) {
            ToastUtils.showToast(activity, R.string.rename_success);
        } else {
            AudioDaoHolder.getInstance().rename(oldAudio, oldAudio.title, oldAudio.path);
            ToastUtils.showToast(activity, R.string.failed);
        }
        PlaylistManager.getInstance().notifyRefresh();
    }
}
