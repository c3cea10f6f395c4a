// Stand-in for the host's devlib DevConfig (not served by any registry): build-time switches.
package demo.android.com.devlib.utils;

public class DevConfig {

    /** True in the filtered (themed) build, which recolours the tabs and skips the liked styling. */
    public static boolean isFilter = false;
}
