/*
 * Checks that the shared installer runs queued apk installs one at a time on the main looper,
 * matches each result to the app it belongs to, and reports an install that never answers once its
 * time is up. The InstallingSession shadow's static fields decide each outcome: statusLost drops
 * the status so only the package-added broadcast arrives, and failures maps a package to the
 * message it is refused with. The computation scheduler is replaced by a TestScheduler, so the
 * timeout fires only when the test moves that clock. tearDown puts the scheduler back.
 */
package com.meizu.desktopbackup.modules.restore.process.install.apk.pm;

import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.CLOCK;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.MAPS;
import static com.meizu.desktopbackup.modules.restore.RestoreTestHost.NOTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.RestoreTestHost;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.util.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestoreTestHost.InstallingSession.class)
public class ApkInstallerTest {

    @After
    public void tearDown() {
        // Removes the computation scheduler handler so later tests in the same JVM get real
        // schedulers instead of this test's frozen clock.
        RxJavaPlugins.reset();
    }

    @Test
    public void installsOneAtATimeAndTakesEachResultForItsApp() throws Exception {
        // Done before any singleton is taken below, so queues or listeners left by another test
        // can't leak into this one.
        RestoreTestHost.resetSingletons();
        // The ten minutes an install may take pass on this clock
        TestScheduler clock = new TestScheduler();
        // Every timer the installer starts on the computation scheduler now waits for
        // clock.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Application app = RuntimeEnvironment.getApplication();
        // Registers 512 blocks with 256 free and 256 available for the storage path, so space
        // queries there return usable figures.
        ShadowStatFs.registerStats(StorageUtils.getStoragePath(), 512, 256, 256);
        // Synchronized because the test thread polls its size while listener callbacks add to it.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        ApkInstaller.InstallListener listener = new ApkInstaller.InstallListener() {
            @Override
            public void onInstallStart(RestoreAppEntry entry) {
                results.add("start " + entry.getApkName());
            }

            @Override
            public void onInstallFinished(RestoreAppEntry entry, String reason, int code) {
                results.add(entry.getApkName() + " " + code + " " + reason);
            }
        };
        // Notes' status is lost and only the package-added broadcast arrives; Maps is refused
        RestoreTestHost.InstallingSession.statusLost = true;
        // The message starts with INSTALL_FAILED_VERSION_DOWNGRADE, which the assert below expects
        // to come back as code -25 with the version_downgrade text.
        RestoreTestHost.InstallingSession.failures.put(MAPS, "INSTALL_FAILED_VERSION_DOWNGRADE: older");
        ApkInstaller installer = ApkInstaller.getInstance();
        installer.enqueue(new RestoreAppEntry(NOTES, "Notes"), apk(app, NOTES, "Notes"), listener);
        installer.enqueue(new RestoreAppEntry(MAPS, "Maps"), apk(app, MAPS, "Maps"), listener);
        // Checked straight after enqueue, before the looper has run anything.
        assertTrue(installer.hasWaitingTasks());

        // Four calls means a start and a finish for each app. Maps starting only after Notes
        // finished shows the queue runs one at a time. Notes ends with code 1 even though its
        // status was lost.
        runUntil(results, 4);
        assertEquals(Arrays.asList("start Notes", "Notes 1 " + app.getString(R.string.install_success),
                "start Maps", "Maps -25 " + app.getString(R.string.version_downgrade)), results);

        // An app whose result came in is no longer pending, even before the queue moves on: the
        // session's end is decided by it
        RestoreTestHost.InstallingSession.statusLost = false;
        installer.enqueue(new RestoreAppEntry(CLOCK, "Clock"), apk(app, CLOCK, "Clock"), listener);
        // Clock counts as pending until its result arrives.
        assertTrue(installer.hasPending());
        runUntil(results, 6);
        // After Clock's start and finish, nothing is pending any more.
        assertFalse(installer.hasPending());

        // Maps' result never comes: when the time is up it is reported, the installer is free
        // again and no longer listens for results
        RestoreTestHost.InstallingSession.failures.put(MAPS, "");
        installer.enqueue(new RestoreAppEntry(MAPS, "Maps"), apk(app, MAPS, "Maps"), listener);
        // The seventh call is Maps' start. Its result then never arrives.
        runUntil(results, 7);
        // Moves the clock a minute at a time, for at most 1000 minutes, and sleeps briefly so
        // other threads can react, until the eighth call (the timeout report) comes in.
        for (int i = 0; i < 1000 && results.size() < 8; i++) {
            clock.advanceTimeBy(1, TimeUnit.MINUTES);
            Thread.sleep(5);
        }
        // The timeout is reported with ApkInstaller.INSTALL_TIMEOUT as its code and the
        // verification_timeout text.
        assertEquals("Maps " + ApkInstaller.INSTALL_TIMEOUT + " " + app.getString(R.string.verification_timeout), results.get(7));
        // Runs the work the timeout posted to the main looper, so the state checks below see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(installer.hasPending());
        // No receiver for ACTION_PACKAGE_ADDED may remain registered once the installer is free.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED)));
    }

    /** Runs the main looper a message at a time until the listener heard {@code count} calls. */
    private static void runUntil(List<String> results, int count) throws InterruptedException {
        // Stops once count calls arrived, or after ten seconds of wall-clock time. The caller's
        // assert then reports a shortfall.
        for (long end = System.currentTimeMillis() + 10000; results.size() < count && System.currentTimeMillis() < end; ) {
            // An idle looper means the next message is still to come from another thread, so the
            // loop sleeps instead of spinning.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static String apk(Application app, String pkg, String label) throws Exception {
        // One file per package in the app's cache dir. Enqueuing the same package again overwrites
        // it.
        File file = new File(app.getCacheDir(), pkg + ".apk");
        // The apk bytes built by RestoreTestHost from this package and label.
        Files.write(file.toPath(), RestoreTestHost.apk(pkg, "1", label, 4096));
        return file.getPath();
    }
}
