/*
 * Adapts a LoopPlayback into a ListenerList notifier: each listener is cast to LoopStateListener
 * and receives the playback's baseTime and its live LoopState object.
 */
package app.dj.model;

import app.audio.player.ListenerList;

public final class LoopStateEvent implements ListenerList.ListenerNotifier {
    public final LoopPlayback loopState;

    public LoopStateEvent(LoopPlayback loopState) {
        this.loopState = loopState;
    }

    @Override
    public final void notifyListener(Object object) {
        ((LoopPlayback.LoopStateListener) object)
                .onLoopStateChanged(this.loopState.baseTime, this.loopState.loopState);
    }
}
