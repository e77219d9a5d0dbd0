/*
 * Passes a prepared HashMap to a MethodResult as its success value. Every kind, 0, 1 and any
 * other, does the same, so kind does not change the outcome.
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

import java.util.HashMap;

public final class MapResultTask implements Runnable {
    public final int kind;
    public final methodchannel.MethodResult callback;
    public final HashMap map;

    /**
     * The map is handed to success as stored, so changes made to it before run executes are part
     * of the reply.
     */
    public MapResultTask(methodchannel.MethodResult callback, HashMap map, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.map = map;
    }

    @Override
    public final void run() {
        int n = MainActivity.NONE;
        switch (this.kind) {
            default: {
                this.callback.success(this.map);
                return;
            }
            case 1: {
                this.callback.success(this.map);
                return;
            }
            case 0: {
                this.callback.success(this.map);
            }
        }
    }
}
