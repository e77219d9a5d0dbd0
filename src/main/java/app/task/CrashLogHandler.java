/*
 * Records uncaught exceptions to a file and then hands them on. When installed as a thread's
 * uncaught-exception handler, it writes the time, thread name and stack trace of the crash, and
 * then calls the handler it replaced.
 */
package app.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import kotlin.Unit;

import shared.Closeables;
import shared.TextFiles;
import text.Encodings;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final File logFile;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(File logFile, Thread.UncaughtExceptionHandler defaultHandler) {
        this.logFile = logFile;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            String stack = writer.toString();
            // The stack is cut to its first 6000 characters, which keeps deep or cause-chained
            // traces from making the log large.
            if (stack.length() > 6000) stack = stack.substring(0, 6000);
            File file = this.logFile;
            String text = System.currentTimeMillis() + "\n" + t.getName() + "\n" + stack;
            Charset charset = Encodings.DEFAULT_CHARSET;
            // A FileOutputStream opened this way truncates the file, so the log holds only the
            // most recent crash.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                TextFiles.writeText(fileOutputStream, text, charset);
                Unit unit = Unit.INSTANCE;
            } catch (Throwable writeError) {
                // The stream is closed with the write error attached, then the error is rethrown
                // into the outer catch.
                Closeables.closeAfterError(fileOutputStream, writeError);
                throw writeError;
            }
            fileOutputStream.close();
        } catch (Throwable throwable) {
            // Writing the crash log is best effort; the previous handler still runs
        }
        // Runs even if logging failed, so normal crash handling, such as ending the process, still
        // happens. If the previous handler is null, the exception stops here.
        if (this.defaultHandler != null) this.defaultHandler.uncaughtException(t, e);
    }
}
