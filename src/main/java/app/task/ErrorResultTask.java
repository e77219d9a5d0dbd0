/*
 * Reports a failure to a MethodResult as an error whose code and fallback message depend on kind.
 * The throwable's own message is used whenever it is not null, and the fallback text only replaces
 * a null message. The details argument is always null. Kind 2 is posted by ShareTask and kind 5 by
 * CallbackTask kind 1, both with code "share".
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

public final class ErrorResultTask implements Runnable {
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final Throwable error;

    /**
     * The error must not be null, because run calls getMessage on it in every branch.
     */
    public ErrorResultTask(methodchannel.MethodResult callback, Throwable error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            // Any kind without its own case, such as 8, uses code "pdf" with "cannot open PDF".
            // Kind 4 shares the "pdf" code but has the fallback "cannot render page".
            default: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot open PDF";
                }
                this.callback.error("pdf", s, null);
                return;
            }
            case 7: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot read this picture";
                }
                this.callback.error("size", s, null);
                return;
            }
            case 6: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot save";
                }
                this.callback.error("save", s, null);
                return;
            }
            case 5: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot share the app";
                }
                this.callback.error("share", s, null);
                return;
            }
            case 4: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot render page";
                }
                this.callback.error("pdf", s, null);
                return;
            }
            // Kind 3 uses the code "sha" for a file that cannot be read.
            case 3: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot read the file";
                }
                this.callback.error("sha", s, null);
                return;
            }
            case 2: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot share";
                }
                this.callback.error("share", s, null);
                return;
            }
            case 1: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot resize this picture";
                }
                this.callback.error("resize", s, null);
                return;
            }
            // Kind 0 is the installer failure, with code "install".
            case 0: {
                String s;
                if ((s = this.error.getMessage()) == null) {
                    s = "cannot start the installer";
                }
                this.callback.error("install", s, null);
            }
        }
    }
}
