package app.task;

import com.drarovel.farmaan.MainActivity;

import java.util.HashMap;

import methodchannel.MethodResult;

/**
 * Runs activity.resizeImage off the main thread and posts either its map or the failure back
 * through mainHandler.
 */
public final class MapLoadTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final int startPage;
    public final int pageCount;
    public final int flags;
    public final boolean enabled;
    public final MethodResult callback;

    public MapLoadTask(MainActivity activity, String path, int startPage, int pageCount, int flags, boolean enabled, MethodResult callback) {
        this.activity = activity;
        this.path = path;
        this.startPage = startPage;
        this.pageCount = pageCount;
        this.flags = flags;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        String path = this.path;
        int startPage = this.startPage;
        int pageCount = this.pageCount;
        int flags = this.flags;
        boolean enabled = this.enabled;
        MethodResult callback = this.callback;
        try {
            HashMap result = activity.resizeImage(path, startPage, pageCount, flags, enabled);
            activity.mainHandler.post(new MapResultTask(callback, result, 0));
        } catch (Throwable throwable) {
            // Every Throwable, errors included, is answered through callback, so the caller is
            // never left waiting.
            activity.mainHandler.post(new ErrorResultTask(callback, throwable, 1));
        }
    }
}
