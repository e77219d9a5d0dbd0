// Stand-in for the WebView plugin's instance manager: the native instances the Dart side knows.
package webview;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class InstanceRegistry {
    private final Set<Object> instances = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public void add(Object instance) {
        instances.add(instance);
    }

    public boolean contains(Object instance) {
        return instances.contains(instance);
    }
}
