// Stand-in for the futures library's completer (WorkManager's): it completes once, with a value or
// a failure, and keeps the outcome.
package futures;

public final class ResultCompleter {
    public boolean done;
    public Object value;
    public Throwable failure;

    public synchronized boolean complete(Object value) {
        if (done) return false;
        this.value = value;
        return done = true;
    }

    public synchronized boolean fail(Throwable failure) {
        if (done) return false;
        this.failure = failure;
        return done = true;
    }
}
