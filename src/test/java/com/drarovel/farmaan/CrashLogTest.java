/*
 * Checks the crash handler that launching MainActivity installs. For an uncaught exception it
 * writes last_crash.txt in the files folder, with a positive number on the first line, the thread
 * name on the second and the stack trace text after that, cut to 6000 characters. It then passes
 * the exception to the handler that was installed before. The handler in place before the test is
 * restored afterwards, so later tests do not inherit the crash logger.
 */
package com.drarovel.farmaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    /**
     * Captured when the test instance is built, before any activity replaces the default handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void anUncaughtExceptionIsLoggedThenPassedOn() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // Set before setup(), so this is the handler the activity's logger passes the exception on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RuntimeException crash = new RuntimeException("boom");
        // 2000 identical frames make the trace far longer than 6000 characters, so the limit has
        // to apply.
        crash.setStackTrace(Collections.nCopies(2000, new StackTraceElement("a.B", "c", "B.java", 1)).toArray(new StackTraceElement[0]));
        Thread worker = new Thread(() -> {}, "worker-7");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, crash);

        // A split limit of 3 keeps the trace's own line breaks inside the third part.
        String[] log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "last_crash.txt").toPath()), "UTF-8").split("\n", 3);
        assertTrue(Long.parseLong(log[0]) > 0);
        assertEquals("worker-7", log[1]);
        assertTrue(log[2].startsWith("java.lang.RuntimeException: boom"));
        assertEquals(6000, log[2].length());
        assertSame(crash, passedOn.get());
    }
}
