/*
 * Posts a fixed Boolean to a MethodResult, chosen by kind. Kinds 0 and 1 report true, and kind 2
 * and every other kind report false.
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

public final class BooleanResultTask implements Runnable {
    public final int kind;
    public final methodchannel.MethodResult callback;

    /**
     * The kind must be set by the caller, since it alone decides the answer. For example, kind 1
     * gives TRUE and kind 5 falls to the default and gives FALSE.
     */
    public BooleanResultTask(methodchannel.MethodResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            default: {
                this.callback.success(Boolean.FALSE);
                return;
            }
            case 2: {
                this.callback.success(Boolean.FALSE);
                return;
            }
            case 1: {
                this.callback.success(Boolean.TRUE);
                return;
            }
            case 0: {
                this.callback.success(Boolean.TRUE);
            }
        }
    }
}
