/*
 * Confirmation dialog that empties the play queue of the player track picked by the activity's
 * library type. Both buttons in the layout route to onClick. OK dismisses the dialog first. Then,
 * only if the queue bridge is initialized, it clears the queue, resets the cursor, informs the
 * play mode and dispatches the outcome through the bridge.
 */
package app.library.action;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.audio.fragment.ThemedDialogFragment;
import app.platform.Logger;
import app.player.PlayerManager;
import app.playqueue.AudioPlayerQueue;
import app.playqueue.AudioQueueBridge;
import app.util.AppUtils;

import mix.music.djing.remix.song.R;

/**
 * 清空播放列表
 */

public class ClearQueueDialog extends ThemedDialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            // The track is looked up by library type, so the queue cleared is the one tied to the
            // library the activity belongs to.
            int libraryCategory = AppUtils.getLibraryType(activity);
            AudioQueueBridge queueBridge = PlayerManager.getInstance().getTrack(libraryCategory).playlist;
            if (Logger.enabled) {
                Log.d("AudioQueueBridge", "clear");
            }
            // An uninitialized bridge is skipped entirely: nothing is cleared and no result is
            // dispatched.
            if (queueBridge.initialized) {
                AudioPlayerQueue queue = queueBridge.queue;
                // The queue may only be changed on the main thread.
                queue.assertMainThread();
                AudioPlayerQueue.QueueResult result;
                // An already empty queue still sends a notification, marked EMPTY.
                if (queue.queue.isEmpty()) {
                    result = AudioPlayerQueue.QueueResult.EMPTY;
                } else {
                    queue.queue.clear();
                    // The cursor is reset before the play mode hears of the clear, so it sees an
                    // empty list at index 0.
                    queue.setCursor(0);
                    queue.mode.onCleared(queue.queue, queue.cursor, queue.current);
                    result = AudioPlayerQueue.QueueResult.of(true, true);
                }
                // Both branches end here, so bridge listeners hear of every confirmed clear, with
                // either EMPTY or the built result.
                queueBridge.dispatchResult(32, result);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout parameters are applied to the root view.
        View rootView = inflater.inflate(R.layout.dialog_queue_clear, null);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return rootView;
    }
}
