/*
 * Callback for conversion progress percentages and polled cancellation requests.
 */
package app.audio.convert;

public interface ConvertListener<Source> {

    void onProgress(Source audio, int progress);

    boolean isCancelled();
}
