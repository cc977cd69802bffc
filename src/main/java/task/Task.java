/*
 * Runs a request's model and hands the outcome to its callback, either posted to the main thread
 * or run inline on the calling thread. Any exception from the model is logged and leaves the
 * result null. The cancel signal is checked twice: IoRunner skips execute if the task was
 * cancelled before it started, and the delivery runnable checks again when it runs.
 */
package task;

import app.platform.Callback;
import app.platform.Logger;
import app.platform.MainHandler;
import signal.CancelSignal;

/**
 * One run of a TaskRequest. A cancelled task delivers nothing; a failed load delivers null.
 */
public class Task<T> {
    public final TaskRequest<T> request;
    public final CancelSignal signal = new CancelSignal();

    public Task(TaskRequest<T> request) {
        this.request = request;
    }

    public void execute() {
        T result = null;
        try {
            result = request.model.call();
        } catch (Exception e) {
            Logger.error("Task", e);
        }
        // Copied into a final local because the lambda can only capture effectively final
        // variables, and result is reassigned inside the try.
        final T data = result;
        Runnable deliver = () -> {
            Callback<T> callback = request.callback;
            // Read at delivery time, not at capture, so a cancel made while the post waits in the
            // main queue still suppresses the callback.
            if (!signal.isCanceled() && callback != null) {
                callback.onResult(data);
            }
        };
        if (request.deliverOnMainThread) {
            MainHandler.getInstance().post(deliver);
        } else {
            deliver.run();
        }
    }

    public class IoRunner implements Runnable {
        @Override
        public void run() {
            if (!signal.isCanceled()) {
                execute();
            }
        }
    }

    public class SingleRunner extends IoRunner {
    }
}
