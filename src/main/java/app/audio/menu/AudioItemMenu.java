/*
 * Builds and handles the popup menu for one AudioItem in a set. createItems picks entries from the
 * set's sourceType and the hosting activity. onItemSelected matches the chosen entry by its
 * titleRes and acts on it. It can rewrite the player queue from getAudioQueue, open the selection,
 * rename, delete or preview screens, or share the file. It can also hand a playlist removal to
 * RemoveFromListTask on a background executor. The play-next and add-to-queue branches edit
 * AudioPlayerQueue inline, so they rely on that queue's main-thread check.
 */
package app.audio.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.prisario.base.activity.BActivity;
import com.prisario.mix.activity.ActivityAudioSetSelect;
import com.prisario.mix.activity.ActivityMyRecording;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.data.AudioItem;

import app.platform.Logger;
import app.platform.ToastUtils;
import app.platform.thread.BackgroundExecutor;
import privacy.ViewUtils;
import app.player.PlayerManager;
import app.playqueue.AudioPlayerQueue;
import app.playqueue.AudioQueueBridge;
import app.fragment.audioset.AnchoredMenuSubclass;
import app.library.action.DeleteItemsDialog;
import app.library.action.RenameAudioItemDialog;
import app.popup.PopupItem;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioItemMenu extends AnchoredMenuSubclass {
    /**
     * Source set: its sourceType decides which entries appear and which branches act, and its id
     * keys the playlist removal.
     */
    public final com.prisario.mix.data.AudioItemSet set;
    public final AudioItem item;
    /**
     * Sibling tracks used by the play-this-list entry, both for the count in its label and as the
     * new queue.
     */
    public List<AudioItem> items2;

    public AudioItemMenu(BaseDJMusicActivity activity, com.prisario.mix.data.AudioItemSet set, List<AudioItem> items, AudioItem item) {
        super(activity, false);
        this.set = set;
        this.items2 = items;
        this.item = item;
        // Runs only after set, items2 and item are stored, because the menu entries are built from
        // those fields.
        inflateContent();
    }

    @Override
    public int measureWidth(List<PopupItem> viewData) {
        // Width is measured over non-header rows only, so the header, whose title is the track's
        // own title, does not set the popup width.
        ArrayList<PopupItem> items = new ArrayList<>();
        for (PopupItem item : viewData) {
            if (!item.header) {
                items.add(item);
            }
        }
        return super.measureWidth(items);
    }

    @Override
    public List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>();

        PopupItem headerItem = new PopupItem();
        headerItem.titleRes = R.string.sort_title;
        headerItem.header = true;
        headerItem.title = item.title;
        list.add(headerItem);

        // 重命名
        if (set.sourceType == -7) {
            // Rename appears only for sourceType -7, the same set type that later also gets share
            // and delete.
            list.add(PopupItem.create(R.string.rename));
        }
        // 我的录音界面不显示播放等
        if (!(activity instanceof ActivityMyRecording)) {
            list.add(PopupItem.create(R.string.operation_play));
            list.add(PopupItem.create(R.string.play_next));
            // Play-this-list is offered only for sourceType -1, -2, -3, -4 and -6, with the value
            // ViewUtils.size gives for items2 appended to its label in parentheses.
            if ((set.sourceType == -3)
                    || (set.sourceType == -2)
                    || (set.sourceType == -4)
                    || (set.sourceType == -6)
                    || (set.sourceType == -1)
            ) {
                PopupItem playThisListItem = PopupItem.create(R.string.play_this_list);
                playThisListItem.title = activity.getString(R.string.play_this_list) + "(" + ViewUtils.size(items2) + ")";
                list.add(playThisListItem);
            }
            list.add(PopupItem.create(R.string.add_to_queue));

            list.add(PopupItem.create(R.string.add_to_list));
        }

        // Preview is added for every host activity and every sourceType.
        list.add(PopupItem.create(R.string.preview));

        // Remove-from-list appears only for sourceType -6, and the same check is repeated before
        // RemoveFromListTask runs.
        if ((set.sourceType == -6)) {
            list.add(PopupItem.create(R.string.remove_from_list));
        }
        if (set.sourceType == -7) {
            list.add(PopupItem.create(R.string.share));
            list.add(PopupItem.create(R.string.delete));
        }
        return list;
    }

    @Override
    public void onItemSelected(PopupItem item) {
        // The popup is dismissed before any branch, including branches that later return early.
        popupWindow.dismiss();
        // 播放
        if (item.titleRes == R.string.operation_play) {
            AudioQueueBridge audioQueue = this.getAudioQueue();
            // Replaces the whole queue with just this item at index 0 and dispatches with code
            // 1024, the same code play-this-list uses.
            audioQueue.dispatchResult(1024, audioQueue.queue.setQueue(ViewUtils.singletonList(this.item), 0));
        }
        // 下一首播放
        else if (item.titleRes == R.string.play_next) {
            AudioQueueBridge audioQueue = this.getAudioQueue();
            AudioItem audioItem = this.item;
            if (Logger.debug) {
                Log.d("AudioQueueBridge", "appendMusicToNext");
            }
            // An uninitialized bridge returns before the toast, so nothing is queued and no
            // success message shows.
            if (!audioQueue.initialized) {
                return;
            }
            ToastUtils.show(audioQueue.context, R.string.add_to_queue_succeed);
            AudioPlayerQueue queue = audioQueue.queue;
            // A copy is queued, not the item itself; its sequence is the incremented static
            // insertSequence, while add-to-queue decrements appendSequence instead.
            AudioItem copy = audioItem.copy();
            copy.sequence = ++AudioItem.insertSequence;
            queue.assertMainThread();
            AudioPlayerQueue.QueueResult result;
            // An empty queue gets the copy at position 0 and reports QueueResult.of(true, true).
            // Otherwise the copy goes right after the current position.
            if (queue.queue.isEmpty()) {
                queue.queue.add(copy);
                queue.setCursor(0);
                queue.mode.onAddedForNext(queue.queue, ViewUtils.singletonList(copy), queue.cursor, queue.current);
                result = AudioPlayerQueue.QueueResult.of(true, true);
            } else {
                // Both paths put the copy right after the current entry: with three entries and
                // cursor 1 it lands at index 2, and with cursor 2 it is appended as index 3.
                if (queue.cursor == queue.queue.size() - 1) {
                    queue.queue.add(copy);
                } else {
                    queue.queue.add(queue.cursor + 1, copy);
                }
                queue.mode.onAddedForNext(queue.queue, ViewUtils.singletonList(copy), queue.cursor, queue.current);
                result = AudioPlayerQueue.QueueResult.of(false, true);
            }
            // Code 4 marks an insert-next result; add-to-queue dispatches code 2.
            audioQueue.dispatchResult(4, result);
        }
        // 播放全部
        else if (item.titleRes == R.string.play_this_list) {
            if (ViewUtils.isEmpty(items2)) {
                // An empty items2 only shows a toast and leaves the queue untouched.
                ToastUtils.show(activity, R.string.list_is_empty);
            } else {
                AudioQueueBridge audioQueue = this.getAudioQueue();
                // indexOf returns -1 when this item is not in items2, and that value goes to
                // setQueue unchanged.
                audioQueue.dispatchResult(1024, audioQueue.queue.setQueue(items2, items2.indexOf(this.item)));
            }
        }
        // 添加到列表
        else if (item.titleRes == R.string.add_to_list) {
            BaseDJMusicActivity activity = (BaseDJMusicActivity) this.activity;
            boolean landscape = activity.isLandscape();
            Intent intent = new Intent(activity, ActivityAudioSetSelect.class);
            intent.putExtra("KEY_AUDIO_ITEM", this.item);
            // Landscape is forwarded as the requestLandscape extra; portrait adds no extra.
            if (landscape) {
                intent.putExtra("requestLandscape", true);
            }
            activity.startActivity(intent);
        }
        // 添加到队列
        else if (item.titleRes == R.string.add_to_queue) {
            AudioQueueBridge audioQueue = this.getAudioQueue();
            AudioItem audioItem = this.item;
            if (Logger.debug) {
                Log.d("AudioQueueBridge", "appendMusic:" + audioItem.title);
            }
            if (!audioQueue.initialized) {
                return;
            }
            ToastUtils.show(audioQueue.context, R.string.add_to_queue_succeed);
            AudioPlayerQueue queue = audioQueue.queue;
            AudioItem copy = audioItem.copy();
            // The copy is appended at the end, and the static appendSequence counter is
            // decremented to give it its sequence.
            copy.sequence = --AudioItem.appendSequence;
            queue.assertMainThread();
            // Checked before adding, because an empty queue needs position 0 and the first QueueResult
            // flag.
            boolean empty = queue.queue.isEmpty();
            queue.queue.add(copy);
            if (empty) {
                queue.setCursor(0);
            }
            // The play mode sees the added copy with the cursor at 0 if the queue was empty,
            // otherwise with the cursor unchanged.
            queue.mode.onAdded(queue.queue, ViewUtils.singletonList(copy), queue.cursor, queue.current);
            audioQueue.dispatchResult(2, AudioPlayerQueue.QueueResult.of(empty, true));
        }
        // 删除列表歌曲
        else if (item.titleRes == R.string.remove_from_list) {
            if (set.sourceType == -6) {
                // The database delete runs on BackgroundExecutor, off the thread handling the
                // click.
                BackgroundExecutor.getInstance().execute(new RemoveFromListTask(this));
            }
        }
        // 重命名歌曲
        else if (item.titleRes == R.string.rename) {
            // Orientation is unlocked before the dialog opens, and the item travels under
            // KEY_AUDIO_ITEM, the same key the delete dialog and the selection screen use.
            AppUtils.setUnspecifiedOrientation(this.activity);
            RenameAudioItemDialog dialog = new RenameAudioItemDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_AUDIO_ITEM", this.item);
            dialog.setArguments(bundle);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
        // 预览
        else if (item.titleRes == R.string.preview) {
            // The preview popup anchors to the same view this menu was anchored to.
            new AudioPreviewDialog(this.activity, this.item).show(this.anchorView);
        }
        // 分享
        else if (item.titleRes == R.string.share) {
            BActivity activity = this.activity;
            AudioItem audioItem = this.item;
            // A null item or an empty path makes share do nothing, with no toast.
            if (audioItem != null && !TextUtils.isEmpty(audioItem.path)) {
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("*/*");
                    Uri uri = null;
                    // When useFileProvider is true, the uri comes from FileProvider with the
                    // authority in file_provider_name. Otherwise, or if that yields null, a plain
                    // file uri is sent.
                    if (ViewUtils.useFileProvider()) {
                        File file = new File(audioItem.path);
                        uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_name), file);
                    }
                    intent.putExtra("android.intent.extra.STREAM",
                            uri == null ? Uri.fromFile(new File(audioItem.path)) : uri);
                    // This app's MainActivity is excluded from the chooser, so the app is not
                    // offered as its own share target.
                    ComponentName[] names = {new ComponentName(activity, MainActivity.class)};
                    Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share));
                    chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", names);
                    activity.startActivity(chooser);
                } catch (Exception e) {
                    ToastUtils.showMessage(activity, 0, activity.getResources().getString(R.string.failed));
                    e.printStackTrace();
                }
            }
        }
        // 删除
        else if (item.titleRes == R.string.delete) {
            AppUtils.setUnspecifiedOrientation(this.activity);
            DeleteItemsDialog dialog = new DeleteItemsDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_AUDIO_ITEM", this.item);
            dialog.setArguments(bundle);
            dialog.show(this.activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Picks the player track for the hosting activity's library type and returns its playlist
     * bridge; every queue branch above goes through it.
     */
    public final AudioQueueBridge getAudioQueue() {
        return PlayerManager.getInstance().getTrack(AppUtils.getLibraryType(this.activity)).playlist;
    }
}
