// Stand-in for the maker's app-wall kit: the listed apps and gifts (package names); nothing fills them here.
package lib.kit.appwall.cache;

import java.util.ArrayList;
import java.util.List;

public class AppWallCache {
    public final List<String> apps = new ArrayList<>();
    public final List<String> gifts = new ArrayList<>();
}
