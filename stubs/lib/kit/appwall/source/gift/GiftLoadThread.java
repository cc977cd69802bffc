// Stand-in for the maker's app-wall kit: loads the gift list kept on the device; the stand-in keeps none, so it finds none.
package lib.kit.appwall.source.gift;

public class GiftLoadThread extends Thread {
    public final GiftLoadHelper helper;

    public GiftLoadThread(GiftLoadHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.setLoadState(1);
    }
}
