/*
 * Shares a local file through the system chooser in two steps. Kind 0 first removes entries of
 * cache/share older than a day. It then copies the file under a sanitized name into a new folder
 * named by the current time and builds a content uri for it. Finally it posts a kind 1 ShareTask
 * to the activity's main handler. Kind 1 builds the ACTION_SEND intent, starts the chooser and
 * answers the MethodResult.
 */
package app.task;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarovel.farmaan.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.regex.Pattern;

import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import shared.Streams;
import text.StringMatch;

public final class ShareTask implements Runnable {
    public final int kind;
    // Kind 0 copies the file: mimeType holds the file name, text the source path,
    // data the mime type and extra the text to share.
    // Kind 1 opens the chooser: data holds the content uri and extra the shared file name.
    public final Comparable data;
    public final String text;
    public final Serializable extra;
    public final MainActivity activity;
    public final String mimeType;
    public final methodchannel.MethodResult callback;

    /**
     * Builds kind 0. The arguments are stored under fields whose names differ from their meaning
     * here, as the field comment above lays out.
     */
    public ShareTask(MainActivity activity, String fileName, String path, String mimeType, String text, methodchannel.MethodResult callback) {
        this.kind = 0;
        this.activity = activity;
        this.mimeType = fileName;
        this.text = path;
        this.data = mimeType;
        this.extra = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final MainActivity activity = this.activity;
                final String fileName = this.mimeType;
                final String path = this.text;
                final String mimeType = (String) this.data;
                final String text = (String) this.extra;
                final methodchannel.MethodResult result = this.callback;
                int n = MainActivity.NONE;
                try {
                    // The folder cache/share is shared with CallbackTask kind 1, which keeps its
                    // package copy in share/app and refreshes that folder's time.
                    final File file = new File(activity.getCacheDir(), "share");
                    file.mkdirs();
                    // shared copies older than a day are removed
                    final long cutoff = System.currentTimeMillis() - 86400000L;
                    final File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (final File file2 : listFiles) {
                            if (file2.lastModified() < cutoff) {
                                // A bottom-up walk visits children before their folder, so each
                                // folder is already empty when delete reaches it.
                                FileWalkDirection direction = FileWalkDirection.BOTTOM_UP;
                                FileTreeWalk walk = FilesKt.walk(file2, direction);
                                Iterator<File> iterator = walk.iterator();
                                boolean deleted = true;
                                while (iterator.hasNext()) {
                                    File entry = iterator.next();
                                    // An entry that is already gone counts as deleted. The deleted
                                    // flag only gathers the outcome and does not change what is
                                    // removed.
                                    deleted = (entry.delete() || !entry.exists()) && deleted;
                                }
                            }
                        }
                    }
                    final jvmsupport.ObjectBox holder = new jvmsupport.ObjectBox();
                    final String pattern = "[\\\\/:*?\"<>|\\p{Cntrl}]";
                    final Pattern compile = Pattern.compile(pattern);
                    // The same character set as the package share is replaced with underscores.
                    // For example, " a:b.txt " becomes "a_b.txt" after trim.
                    final String replaceAll = compile.matcher(fileName).replaceAll("_");
                    final String trimmed = StringsKt.trim(replaceAll).toString();
                    holder.value = trimmed;
                    // An empty name, or one that StringMatch.startsWith matches against ".", gets the prefix
                    // "file_". For example, "" becomes "file_".
                    if (trimmed.length() == 0 || StringMatch.startsWith((String) holder.value, ".")) {
                        // The prefix keeps a name from starting with "." so it is not hidden. For
                        // example, ".env" becomes "file_.env".
                        holder.value = "file_" + holder.value;
                    }
                    // Each share gets its own folder named by the current milliseconds, so two
                    // shares of the same file name do not overwrite each other.
                    final String value = String.valueOf(System.currentTimeMillis());
                    final File file3 = new File(file, value);
                    file3.mkdirs();
                    final File file4 = new File(file3, (String) holder.value);
                    // Copies in 8192-byte chunks, and try-with-resources closes both streams even
                    // if the copy fails.
                    try (final FileInputStream fileInputStream = new FileInputStream(new File(path));
                         final FileOutputStream fileOutputStream = new FileOutputStream(file4)) {
                        Streams.copy(fileInputStream, fileOutputStream, 8192);
                    }
                    final Uri uri = new Uri.Builder().scheme("content").authority(activity.getPackageName() + ".files").appendPath("share").appendPath(value).appendPath((String) holder.value).build();
                    // Kind 1 must run on the main thread, so it is posted there with the mime
                    // type, uri, text and the holder carrying the final name.
                    activity.mainHandler.post(new ShareTask(mimeType, uri, text, holder, activity, result));
                }
                catch (Throwable t) {
                    // A failure in cleanup, naming or copying is reported as ErrorResultTask kind
                    // 2, with code "share" and fallback "cannot share".
                    activity.mainHandler.post(new ErrorResultTask(result, t, 2));
                }
                return;
            }
            default: {
                // Kind 1 runs on the main thread. Here mimeType and text hold their real meaning,
                // unlike in kind 0.
                final Uri uri = (Uri) this.data;
                final jvmsupport.ObjectBox holder = (jvmsupport.ObjectBox) this.extra;
                final Context context = this.activity;
                final methodchannel.MethodResult result = this.callback;
                int n = MainActivity.NONE;
                try {
                    final Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType(this.mimeType);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    // An empty text adds no EXTRA_TEXT, so only the file is shared.
                    if (this.text.length() > 0) {
                        intent.putExtra("android.intent.extra.TEXT", this.text);
                    }
                    intent.putExtra("android.intent.extra.TITLE", (String) holder.value);
                    // The clip data carries the uri, which lets the read grant below reach the app
                    // that receives the share.
                    intent.setClipData(ClipData.newRawUri((CharSequence) holder.value, uri));
                    // grant read access to the content uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, "Share"));
                    // True means only that the chooser started, not that the user finished
                    // sharing.
                    result.success(Boolean.TRUE);
                }
                catch (Throwable t) {
                    String message = t.getMessage();
                    // Errors here are answered directly, since this branch already runs on the
                    // main thread.
                    result.error("share", message == null ? "cannot share" : message, null);
                }
                return;
            }
        }
    }

    /**
     * Builds kind 1. The holder is passed as is, so it keeps the final name that kind 0 chose.
     */
    public ShareTask(String mimeType, Uri uri, String text, jvmsupport.ObjectBox holder, MainActivity activity, methodchannel.MethodResult callback) {
        this.kind = 1;
        this.mimeType = mimeType;
        this.data = uri;
        this.text = text;
        this.extra = holder;
        this.activity = activity;
        this.callback = callback;
    }
}
