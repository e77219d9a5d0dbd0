// Stand-in for the futures library's wrapper future: delegate is the settable future it wraps.
// Nothing here cancels a future.
package futures;

public class DelegatingFuture {
    public final SettableFuture delegate = new SettableFuture();

    public boolean isCancelled() {
        return false;
    }

    public Object get() throws Exception {
        return delegate.get();
    }
}
