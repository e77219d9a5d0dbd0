// Stand-in for androidx.tracing, handed on to android.os.Trace.
package shared;

import android.os.Trace;

public final class Tracing {
    /** Android refuses section names longer than this. */
    private static final int MAX_SECTION_NAME = 127;

    private Tracing() {
    }

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }

    public static String sectionName(String name) {
        return name.length() <= MAX_SECTION_NAME ? name : name.substring(0, MAX_SECTION_NAME);
    }
}
