/*
 * Reports a picture-reading failure to a MethodResult with error code "pick" and null details.
 * Kind 0 falls back to the singular "cannot read the picture", and any other kind to "cannot read
 * the pictures", whenever the throwable's message is null.
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

public final class PickErrorTask implements Runnable {
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final Throwable error;

    /**
     * The error must not be null, because both branches call getMessage on it.
     */
    public PickErrorTask(methodchannel.MethodResult callback, Throwable error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            default: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot read the pictures";
                }
                this.callback.error("pick", s, null);
                return;
            }
            case 0: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot read the picture";
                }
                this.callback.error("pick", s, null);
            }
        }
    }
}
