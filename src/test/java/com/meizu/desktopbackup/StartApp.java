/*
 * Launches DesktopHomeActivity against a server whose data stays in target/cloud-data between
 * runs, lets the main looper and background requests settle, prints the path of a screenshot of
 * the home screen, and always stops the host in finally, even when startup fails.
 */
package com.meizu.desktopbackup;

import com.meizu.desktopbackup.modules.home.view.DesktopHomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: the host (server stand-in keeping its data in
 * target/cloud-data, or the server given by -Ddesktopbackup.server), BackupApplication, the
 * launcher activity, the main looper; writes target/screens/home.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start(new File("target/cloud-data"));
        try {
            ActivityController<DesktopHomeActivity> controller =
                    Robolectric.buildActivity(DesktopHomeActivity.class).setup();
            // Gives requests started by the activity about two seconds to finish before the screen
            // is drawn.
            AppHost.settle();
            System.out.println("home screen: " + AppHost.screenshot(controller.get(), "home").getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
