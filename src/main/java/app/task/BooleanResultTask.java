package app.task;

import com.drarovel.farmaan.MainActivity;

/**
 * Kinds 0 and 1 report true. Kind 2 and any other kind report false. The kind is the only input to
 * the result.
 */
public final class BooleanResultTask implements Runnable {
    public final int kind;
    public final s2.l callback;

    public BooleanResultTask(s2.l callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            default: {
                this.callback.c(Boolean.FALSE);
                return;
            }
            case 2: {
                this.callback.c(Boolean.FALSE);
                return;
            }
            case 1: {
                this.callback.c(Boolean.TRUE);
                return;
            }
            case 0: {
                this.callback.c(Boolean.TRUE);
            }
        }
    }
}
