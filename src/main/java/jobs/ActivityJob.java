/*
 * Copies picked pictures into the app cache on a worker thread and answers the Dart side with
 * their paths. run() decides by kind whether the Uri payload is one picture or a list, calls
 * copy() for each Uri, and posts the answer to the activity's main handler instead of answering
 * from this thread. Every throwable from casting, resolving or copying ends in one PickErrorTask.
 * The only state shared with the caller is the activity, whose cache folder and ContentResolver
 * every copy uses.
 */
package jobs;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.task.PickErrorTask;
import app.task.StringResultTask;

import com.drarovel.farmaan.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import methodchannel.MethodResult;
import results.ResultDispatch;
import shared.Streams;

/**
 * Runs on the work executor after a picker answers. Kind 2 has one Uri and answers the path of its
 * copy; kind 1 has a list of them and answers the list of paths. Each picture is copied through
 * the ContentResolver into the cache folder "picked". A failure posts PickErrorTask, kind 0 for
 * one picture and 1 for several.
 */
public final class ActivityJob implements Runnable {
    public final int kind;
    public final MainActivity activity;
    /**
     * A single Uri when kind is 2, otherwise an ArrayList of Uri. A value of the wrong type fails
     * its cast inside run()'s try block and is answered as a pick error.
     */
    public final Object uris;
    public final MethodResult callback;

    public ActivityJob(MainActivity activity, Object uris, MethodResult callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.uris = uris;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        MethodResult callback = this.callback;
        try {
            if (this.kind == 2) {
                activity.mainHandler.post(new StringResultTask(callback, copy((Uri) this.uris, 0), 0));
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            // Passing paths.size() before the add numbers the copies 0, 1, 2 in list order. Two
            // pictures copied in the same millisecond therefore still get distinct names.
            for (Uri uri : (ArrayList<Uri>) this.uris) paths.add(copy(uri, paths.size()));
            activity.mainHandler.post(new ResultDispatch(6, callback, paths));
        } catch (Throwable error) {
            // One failing picture fails the whole list, and nothing is answered for the pictures
            // already copied. Their files stay in the cache folder.
            activity.mainHandler.post(new PickErrorTask(callback, error, this.kind == 2 ? 0 : 1));
        }
    }

    /**
     * Copies one picture; the name keeps the picture's extension by its MIME type, "jpg" when that
     * is unknown.
     */
    public final String copy(Uri uri, int index) throws Exception {
        File dir = new File(this.activity.getCacheDir(), "picked");
        dir.mkdirs();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.activity.getContentResolver().getType(uri));
        // For example, a PNG copied at time 1700 as the second picture becomes pick_1700_1.png,
        // and a picture of unknown type becomes pick_1700_1.jpg.
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        InputStream input = this.activity.getContentResolver().openInputStream(uri);
        // openInputStream can return null instead of throwing. This turns that case into the same
        // failure as a missing file.
        if (input == null) throw new FileNotFoundException(uri.toString());
        // The input stream is a resource here too, so it is closed even when the output file
        // cannot be opened.
        try (input; FileOutputStream output = new FileOutputStream(out)) {
            Streams.copy(input, output, 8192);
        }
        return out.getPath();
    }
}
