// Stand-in for the maker's kit: its debug and log switches (off, as in a release build).
package lib.base.core;

public class DebugConfig {
    public static boolean debugEnabled;
    public static boolean logEnabled;
}
