/*
 * Resizes an image off the main thread. run() passes the stored path, target width and height,
 * size cap in kilobytes and backdrop flag to the activity's resizeImage. It then posts either the
 * resulting map or an ErrorResultTask back to the main handler.
 */
package app.task;

import com.drarovel.farmaan.MainActivity;

import java.util.HashMap;

import methodchannel.MethodResult;

public final class MapLoadTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final int width;
    public final int height;
    public final int maxKb;
    public final boolean backdrop;
    public final MethodResult callback;

    public MapLoadTask(MainActivity activity, String path, int width, int height, int maxKb, boolean backdrop, MethodResult callback) {
        this.activity = activity;
        this.path = path;
        this.width = width;
        this.height = height;
        this.maxKb = maxKb;
        this.backdrop = backdrop;
        this.callback = callback;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        String path = this.path;
        int width = this.width;
        int height = this.height;
        int maxKb = this.maxKb;
        boolean backdrop = this.backdrop;
        MethodResult callback = this.callback;
        // Catching Throwable means even an OutOfMemoryError from decoding a large bitmap is
        // reported, so the callback always gets exactly one reply.
        try {
            HashMap result = activity.resizeImage(path, width, height, maxKb, backdrop);
            activity.mainHandler.post(new MapResultTask(callback, result, 0));
        } catch (Throwable throwable) {
            activity.mainHandler.post(new ErrorResultTask(callback, throwable, 1));
        }
    }
}
