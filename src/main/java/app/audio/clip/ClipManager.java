/*
 * Holds an app-wide clipboard of segments and decides what a paste does. load fills the clipboard
 * from one source range and replaces earlier content. paste checks the target source and the
 * clipboard, then either shows the copied Audio in an info dialog or submits a PreviewTask of the
 * clipboard segments to AudioClipper. clear empties both the segments and copiedAudio.
 */
package app.audio.clip;

import android.content.Context;
import android.os.Bundle;

import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;

import app.platform.ToastUtils;
import lib.core.app.audio.edit.ClipSegment;
import lib.core.app.audio.edit.ClipSource;
import app.audio.dialog.AudioInfoDialogFragment;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

import java.util.ArrayList;
import java.util.List;

public class ClipManager {
    public List<ClipSegment> segments;
    /**
     * When set, paste shows this Audio instead of building a preview. load and clear reset it to
     * null.
     */
    public Audio copiedAudio;

    public static volatile ClipManager instance;

    /**
     * Rejects ranges shorter than 1000 units with a toast. For example, start 2000 and end 2500
     * give 500, so the result is false. An end before start gives a negative length and is also
     * rejected.
     */
    public boolean checkLength(Context context, int start, int end) {
        int len = end - start;
        if (len < 1000) {
            ToastUtils.show(context, 0, context.getResources().getString(R.string.song_clip_error_tip));
            return false;
        }
        return true;
    }

    public void paste(BaseActivity activity, ClipSource source, int start, int end, int length, String title) {
        if (source == null) {
            ToastUtils.show(activity, 0, activity.getResources().getString(R.string.invalid_file));
            return;
        }
        if (!hasSegments()) {
            ToastUtils.show(activity, 0, activity.getResources().getString(R.string.clipboard_null));
            return;
        }

        // copiedAudio takes priority over segments, but segments must still be non-empty to reach
        // this point.
        Audio audio = copiedAudio;
        if (audio != null) {
            AudioInfoDialogFragment dialog = new AudioInfoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("audio", audio);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), null);
        } else {
            AudioClipper.PreviewTask task = new AudioClipper.PreviewTask();
            // The list is copied so a later load or clear on this manager does not change the list
            // the background task reads.
            task.segments = new ArrayList<>(segments);
            task.source = source;
            task.start = start;
            task.end = end;
            task.length = length;
            task.title = title;
            // load from clipboard
            AudioClipper.getInstance().submit(activity, task);
        }
    }


    /**
     * 获取单例
     */
    public static ClipManager getInstance() {
        if (instance == null) {
            synchronized (ClipManager.class) {
                if (instance == null) {
                    instance = new ClipManager();
                }
            }
        }
        return instance;
    }

    public ClipManager() {
        this.segments = new ArrayList<>();
    }

    /**
     * 清除剪辑器内的文件
     */
    public void clear() {
        copiedAudio = null;
        segments.clear();
    }

    /**
     * Clears first, so afterwards the clipboard holds only this range. Each built segment is then
     * tagged with source so a later paste knows which file it came from.
     */
    public final void load(ClipSource source, int start, int end, int length) {
        clear();
        segments.addAll(ViewUtils.buildSegments(source, start, end, length, true));
        for (ClipSegment clip : segments) {
            clip.source = source;
        }
    }

    public boolean hasSegments() {
        return !segments.isEmpty();
    }
}
