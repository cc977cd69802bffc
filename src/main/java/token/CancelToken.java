package token;

/**
 * Cancel flag of a running download: active while it runs, canceled once the user backs out.
 */
public class CancelToken {
    public volatile boolean active;
    public volatile boolean canceled;
}
