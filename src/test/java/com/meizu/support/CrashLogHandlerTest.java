/*
 * Checks first that the app's startup left a CrashLogHandler as the default handler. It then
 * drives a fresh handler with two crashes. A recording handler set as default beforehand captures
 * what is passed on. The log is read from the folder named by the handler's private LOG_DIR. The
 * original default is restored whatever the outcome.
 */
package com.meizu.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crash handler the app installs at start: it appends each crash to crash-<versionName>.txt
 * in its log folder and passes the crash on to the handler that was the default before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogHandlerTest {

    @Test
    public void writesTheCrashFileAndPassesTheCrashOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept so the finally block can put it back for later tests.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // Installed by BackupApplication through LogManager (compared by name: each Robolectric
        // sandbox loads its own copy of the class).
        assertEquals(CrashLogHandler.class.getName(), installed.getClass().getName());

        final List<Throwable> passedOn = new ArrayList<>();
        // Set before the handler is built below, so that handler takes this recorder as the one it
        // passes crashes to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                passedOn.add(throwable);
            }
        });
        try {
            CrashLogHandler handler = new CrashLogHandler(app);
            Throwable first = new IllegalStateException("first crash");
            handler.uncaughtException(Thread.currentThread(), first);
            Throwable second = new IllegalArgumentException("second crash");
            handler.uncaughtException(Thread.currentThread(), second);

            // Each crash is passed on once, in order, as the same object.
            assertEquals(2, passedOn.size());
            assertSame(first, passedOn.get(0));
            assertSame(second, passedOn.get(1));
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            String log = new String(Files.readAllBytes(crashFile(app, info.versionName).toPath()),
                    Charset.defaultCharset());
            // The verCode line comes directly before the first exception's first line.
            assertTrue(log, log.contains("verCode: " + info.versionCode + "\n"
                    + "java.lang.IllegalStateException: first crash"));
            // The second crash is appended after the first, not written over it.
            assertTrue(log, log.indexOf("second crash") > log.indexOf("first crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    /** The folder is fixed when the class loads, so it is read from the handler itself. */
    private static File crashFile(Application app, String versionName) throws Exception {
        Field dir = CrashLogHandler.class.getDeclaredField("LOG_DIR");
        dir.setAccessible(true);
        // The path is LOG_DIR's value followed directly by the package name, then the versioned
        // file name.
        return new File(dir.get(null) + app.getPackageName(), "crash-" + versionName + ".txt");
    }
}
