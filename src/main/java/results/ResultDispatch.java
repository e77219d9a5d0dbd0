/*
 * Answers a Flutter callback with a worker's value, and runs on the main thread because it is
 * posted there. Every kind except 7 passes the value unchanged. Kind 7 reduces it to a Boolean:
 * true for any non-null value, false for null.
 */
package results;

import methodchannel.MethodResult;

/**
 * Posted to the main handler. Kinds 5 (a page's JPEG bytes) and 6 (a list) answer the value as it
 * is. Kind 7 (save to Downloads) answers whether an output stream was there.
 */
public final class ResultDispatch implements Runnable {
    public final int kind;
    public final MethodResult callback;
    public final Object value;

    public ResultDispatch(int kind, MethodResult callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Listed first, but the switch still sends kind 7 to its own case. Kinds 5, 6 and any
            // other kind land here.
            default: {
                this.callback.success(this.value);
                return;
            }
            case 7: {
                this.callback.success(this.value != null);
            }
        }
    }
}
