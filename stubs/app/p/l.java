// Stand-in for the futures library's wrapper future: f is the settable future it wraps. Nothing
// here cancels a future.
package p;

public class l {
    public final i_2 f = new i_2();

    public boolean isCancelled() {
        return false;
    }

    public Object get() throws Exception {
        return f.get();
    }
}
