/*
 * Passes a stored String to a MethodResult as its success value. Kind 0 and every other kind do
 * the same, so kind does not change the answer.
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

public final class StringResultTask implements Runnable {
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final String value;

    /**
     * The value may be null, in which case success receives null.
     */
    public StringResultTask(methodchannel.MethodResult callback, String value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            default: {
                this.callback.success(this.value);
                return;
            }
            case 0: {
                this.callback.success(this.value);
            }
        }
    }
}
