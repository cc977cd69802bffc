// Stand-in for the maker's ad kit: whether an interstitial is on screen (never, here).
package app.core.ad.interstitial;

public class InterstitialState {
    public static boolean showing;
}
