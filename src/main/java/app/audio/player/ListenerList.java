/*
 * Holds listeners of type T and runs a ListenerNotifier over each of them on the main thread.
 * Calls from other threads re-post themselves through MainHandler, so notifiers run after the
 * caller returns and in posting order.
 */
package app.audio.player;

import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class ListenerList<T> {

    public final List<T> list = new ArrayList<>();

    /**
     * 在主线程轮询回调
     */
    public void dispatch(ListenerNotifier<T> notifier) {
        if (BackgroundExecutor.isMainThread()) {
            // Listeners must not be added or removed from inside notifyListener, because this loop
            // iterates the list directly.
            for (T listener : list) {
                notifier.notifyListener(listener);
            }
        } else {
            MainHandler mainHandler = MainHandler.getInstance();
            Runnable runnable = () -> dispatch(notifier);
            mainHandler.handler.post(runnable);
        }
    }

    /**
     * 监听器回调
     */
    public interface ListenerNotifier<T> {
        void notifyListener(T listener);
    }
}
