// Stand-in for Kotlin's Ref.ObjectRef: a value shared by reference (serializable, as that is).
package jvmsupport;

import java.io.Serializable;

public final class ObjectBox implements Serializable {
    public Object value;
}
