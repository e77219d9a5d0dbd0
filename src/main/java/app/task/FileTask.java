/*
 * Does one blocking file job chosen by kind: a SHA-256 hex digest of a file, a package-installer
 * session that installs an APK, a PDF page count, or an image size lookup. Each branch runs on the
 * calling thread and posts its reply to the activity's main handler. A failure becomes an
 * ErrorResultTask whose number differs by branch. The two constructors fill the same fields and
 * differ only in parameter order.
 */
package app.task;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.drarovel.farmaan.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import methodchannel.MethodResult;
import shared.Streams;

public final class FileTask implements Runnable {
    // Selects hashing, installing, page counting or image size reading
    public final int kind;
    public final MainActivity activity;
    public final MethodResult callback;
    public final String path;

    public FileTask(MainActivity activity, String path, MethodResult callback, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MethodResult callback = this.callback;
        String path = this.path;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                try {
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    // Reads in 64 KiB chunks until read() returns -1 at end of file, so large
                    // files are never held in memory at once.
                    try (FileInputStream input = new FileInputStream(new File(path))) {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = input.read(buffer);
                            if (read <= 0) break;
                            sha.update(buffer, 0, read);
                        }
                    }
                    StringBuilder builder = new StringBuilder();
                    byte[] digest = sha.digest();
                    // With a Byte argument, %02x formats the byte as unsigned. For example, -1
                    // becomes "ff" and 10 becomes "0a", so the 32-byte digest always gives 64
                    // lowercase hex characters.
                    for (byte b : digest) builder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                    String hash = builder.toString();
                    activity.mainHandler.post(new StringResultTask(callback, hash, 0));
                } catch (Throwable error) {
                    activity.mainHandler.post(new ErrorResultTask(callback, error, 3));
                }
                return;
            case 1:
                try {
                    File file = new File(path);
                    PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
                    PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
                    // The session is marked as installing this app's own package, so the APK is
                    // expected to be an update of it.
                    params.setAppPackageName(activity.getPackageName());
                    // Declaring the full size up front lets the installer check storage before the
                    // copy.
                    params.setSize(file.length());
                    int id = installer.createSession(params);
                    PackageInstaller.Session session = installer.openSession(id);
                    try {
                        try (OutputStream output = session.openWrite("farmaan.apk", 0L, file.length());
                             FileInputStream input2 = new FileInputStream(file)) {
                            Streams.copy(input2, output, 262144);
                            // fsync pushes the written bytes to disk before the session is
                            // committed.
                            session.fsync(output);
                        }
                        // The install status comes back to MainActivity through this intent
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setAction("farmaan.INSTALL_STATUS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // From Android 12 (API 31) a PendingIntent must state its mutability. It
                        // is mutable so the installer can add its status extras before delivering
                        // it. SINGLE_TOP delivers it to the running activity instead of stacking a
                        // new one.
                        session.commit(PendingIntent.getActivity(activity, 4711, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)).getIntentSender());
                    } catch (Throwable notCommitted) {
                        // A session that was not committed is dropped with what it holds.
                        session.abandon();
                        // Rethrown after abandoning so the outer catch reports the failure, while
                        // finally still closes the session.
                        throw notCommitted;
                    } finally {
                        session.close();
                    }
                    // Reported as soon as the session is committed. The install result arrives
                    // later through the status intent.
                    activity.mainHandler.post(new BooleanResultTask(callback, 1));
                } catch (Throwable error2) {
                    activity.mainHandler.post(new ErrorResultTask(callback, error2, 0));
                }
                return;
            case 2:
                try {
                    // The page count is read from the activity's shared renderer, which openPdf
                    // opens for this path.
                    int pages = activity.openPdf(path).getPageCount();
                    activity.mainHandler.post(new UiVisibilityTask(callback, pages, 0));
                } catch (Throwable error3) {
                    // The shared renderer is closed on failure, so a later call does not reuse one
                    // left in an unknown state.
                    activity.closePdfRenderer();
                    activity.mainHandler.post(new ErrorResultTask(callback, error3, 8));
                }
                return;
            default:
                try {
                    HashMap image = MainActivity.readImageSize(path);
                    activity.mainHandler.post(new MapResultTask(callback, image, 2));
                } catch (Throwable error4) {
                    activity.mainHandler.post(new ErrorResultTask(callback, error4, 7));
                }
                return;
        }
    }

    /**
     * Alternate parameter order, with the same field assignments as the first constructor.
     */
    public FileTask(String path, MainActivity activity, MethodResult callback, int kind) {
        this.kind = kind;
        this.path = path;
        this.activity = activity;
        this.callback = callback;
    }
}
