// Stand-in for the maker's app-wall kit: the load state of the gift list (0 loading, 1 loaded).
package lib.kit.appwall.source.gift;

public class GiftLoadHelper {
    public volatile boolean loading;
    public volatile int loadState = -1;

    public void setLoadState(int state) {
        loadState = state;
        loading = state == 0;
    }
}
