/*
 * Runs the whole create flow in one pass. It opens the database through DatabaseHelper, inserts a
 * playlist row holding the name and the current time in milliseconds, and turns the returned row
 * id into an AudioItemSet. A created set is announced through AudioDataManager as an
 * AudioSetHolder event. Success and failure each end with a toast on the dialog's activity.
 */
package app.library.action;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItemSet;

import app.playlist.database.DatabaseHelper;
import app.platform.Logger;
import app.platform.ToastUtils;
import app.playlist.db.PlaylistDao;
import app.model.AudioSetHolder;
import app.playlist.AudioDataManager;

import mix.music.djing.remix.song.R;

/** Inserts a new playlist and, in the audio library, opens the item picker for it. */
public final class CreatePlaylistTask implements Runnable {
    public final NewPlaylistDialog owner;
    public final PlaylistDao listener;
    public final String name;

    public CreatePlaylistTask(NewPlaylistDialog owner, PlaylistDao listener, String name) {
        this.owner = owner;
        this.listener = listener;
        this.name = name;
    }

    @Override public void run() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        AudioItemSet set = null;
        try {
            // Each openDatabase call is matched by the closeDatabase in the finally block, so the
            // manager is released even when the insert throws.
            SQLiteDatabase database = helper.dbManager.openDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("setup_time", Long.valueOf(System.currentTimeMillis()));
            long insert = database.insert("playlist", null, values);
            // SQLiteDatabase.insert returns -1 when no row is written, so set stays null and the
            // failure toast is shown.
            if (insert > 0L) {
                AudioItemSet created = new AudioItemSet();
                created.name = name;
                created.id = insert;
                created.sourceType = -6;
                set = created;
            }
        } catch (Exception e) {
            // The error is only logged; set remains null and control falls through to the failure
            // branch.
            Logger.error(helper.getClass().getSimpleName(), e);
        } finally {
            helper.dbManager.closeDatabase();
        }
        if (set != null) {
            ToastUtils.show(owner.activity, R.string.succeed);
            AudioDataManager.getInstance().postEvent(new AudioSetHolder(set));
            if (owner.activity instanceof ActivityAudioLibrary)
                ((BaseActivity) owner.activity).runOnUiThread(new OpenItemSelectTask(owner, set));
        } else {
            ToastUtils.show(owner.activity, R.string.failed);
        }
    }
}
