package app.platform;

/**
 * Receives the result of background work.
 */
public interface Callback<T> {
    void onResult(T result);
}
