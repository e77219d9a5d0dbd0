// Stand-in for Kotlin's listOf(vararg), handed on to the JDK.
package collections;

import java.util.Arrays;
import java.util.List;

public final class ListFactory {
    private ListFactory() {
    }

    public static List<Object> listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
