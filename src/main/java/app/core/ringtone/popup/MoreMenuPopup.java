/*
 * Offers copy and cut for the trim editor's selected range, read from its wave view. Both first
 * require a loaded source and a range that passes ClipManager's length check, then load the range
 * into ClipManager. Copy only confirms with a toast. Cut also submits an AudioClipper save task
 * carrying the whole source, the range, the length and the current title.
 */
package app.core.ringtone.popup;

import java.util.ArrayList;
import java.util.List;

import com.prisario.ringtone.activity.AudioTrimActivity;

import app.audio.clip.AudioClipper;
import app.audio.clip.ClipManager;
import app.platform.ToastUtils;
import app.popup.ListPopup;
import app.popup.PopupItem;
import lib.core.app.audio.edit.ClipSource;

import mix.music.djing.remix.song.R;

/**
 * The trim editor's clipboard menu: copy the selection, or cut it (copy, then the audio without
 * it comes back through the clipper as operation 1). Paste is edit mode 3.
 */
public class MoreMenuPopup extends ListPopup<AudioTrimActivity> {
    public final MoreMenuListener listener;

    public interface MoreMenuListener {
    }

    public MoreMenuPopup(AudioTrimActivity activity, MoreMenuListener listener) {
        super(activity, true);
        this.listener = listener;
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.clip_copy));
        items.add(PopupItem.create(R.string.clip_cut));
        return items;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        popupWindow.dismiss();
        ClipSource source = activity.waveView.getSoundFile();
        int start = activity.waveView.getLeftClipPosition();
        int end = activity.waveView.getRightClipPosition();
        int duration = activity.waveView.getDuration();
        // With no source, or a range rejected by checkLength, nothing is loaded.
        if (source == null || !ClipManager.getInstance().checkLength(activity, start, end)) {
            return;
        }
        // A cut must leave at least 1000 of the wave view's duration: with duration 5000, a
        // 4200-long selection leaves 800 and is refused before the clipboard is loaded.
        if (item.titleRes == R.string.clip_cut && duration - (end - start) < 1000) {
            ToastUtils.show(activity, 0, activity.getString(R.string.song_clip_error_tip));
            return;
        }
        // This runs for both items, so a cut also fills the clipboard for a later paste.
        ClipManager.getInstance().load(source, start, end, duration);
        if (item.titleRes == R.string.clip_copy) {
            ToastUtils.show(activity, 0, activity.getString(R.string.clip_copied));
        } else {
            AudioClipper.SaveTask task = new AudioClipper.SaveTask();
            task.source = source;
            task.start = start;
            task.end = end;
            task.length = duration;
            task.title = activity.currentAudio.getTitle();
            AudioClipper.getInstance().submit(activity, task);
        }
    }
}
