package task;

import java.util.concurrent.Callable;

import app.platform.Callback;

/**
 * What a Task runs: the model loads the result in the background, the callback receives it (on
 * the main thread with deliverOnMainThread). The key names the task in TaskManager; the
 * presenter, option and view controller travel with the request for its owner.
 */
public class TaskRequest<T> {
    public String key;
    public boolean showLoading;
    public boolean singleThread;
    public boolean deliverOnMainThread;
    public Callable<T> model;
    public Object presenter;
    public Object option;
    public Object controller;
    public Callback<T> callback;
}
