// Stand-in for the futures library's settable future: set sets its value once; get waits for it.
package futures;

public class SettableFuture {
    private boolean done;
    private Object value;

    public synchronized boolean set(Object value) {
        if (done) return false;
        this.value = value;
        done = true;
        notifyAll();
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized Object get() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and throws IllegalStateException, where Future.get
                // throws InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        return value;
    }
}
