// Stand-in for the maker's app-wall kit: its activity-event hook; with no wall data there is nothing to refresh.
package lib.kit.appwall.source;

import app.platform.ActivityTracker;

public class AppWallEventListener implements ActivityTracker.ActivityEventListener {
    public static final AppWallEventListener INSTANCE = new AppWallEventListener();

    @Override
    public void onEvent(ActivityTracker.ActivityEvent activityEvent) {
    }
}
