// Stand-in for the maker's update kit: the settings screen's news check; the stand-in has no news source, so it finds
// nothing and its listener is not called.
package app.update;

public class NewsCheckTask implements Runnable {
    public final UpdateManager manager;

    public NewsCheckTask(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
