// Stand-in for the maker's update kit: the installed version and when it was installed or updated.
package app.core.update;

public class UpdateInfo {
    public String versionName;
    public long lastUpdateTime;

    @Override
    public String toString() {
        return "UpdateInfo{versionName=" + versionName + ", lastUpdateTime=" + lastUpdateTime + "}";
    }
}
