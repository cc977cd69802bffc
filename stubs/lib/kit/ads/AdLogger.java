// Stand-in for the maker's ad kit: its log switch.
package lib.kit.ads;

public class AdLogger {
    public static boolean enabled;
}
