/*
 * Prepares the process-wide state the app expects before a test starts it. start either takes the
 * server URL from the desktopbackup.server system property or starts a CloudServer, and the
 * private constructor clears the app's singletons, publishes the URL through that same property,
 * registers an account with a token in the account manager, drops any cached token and registers
 * the launcher settings provider. stop undoes only what start set up itself. The static helpers
 * serve any test: settle drains the main looper while background threads work, findText and
 * tapBarItem locate and tap visible text, and screenshot renders the window to a PNG.
 */
package com.meizu.desktopbackup;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.desktopbackup.helper.AlarmSettingsManager;
import com.meizu.desktopbackup.helper.RestoreNotifier;
import com.meizu.desktopbackup.helper.BackupNotifier;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.install.apk.pm.ApkInstaller;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.cloudstub.CloudServer;
import com.meizu.launcherstub.LauncherSettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of running the app under Robolectric, as a phone would hold it: the cloud
 * server stand-in (or one already running, named by -Ddesktopbackup.server), a signed-in account
 * of type com.meizu.account with its token in the platform's account manager, and the launcher
 * that owns the desktop layout.
 */
public class AppHost {
    public static final String ACCOUNT_TYPE = "com.meizu.account";
    public static final String SERVER_PROPERTY = "desktopbackup.server";

    public final Application app;
    public final CloudServer server;
    public final Account account;
    public final String serverUrl;

    private AppHost(CloudServer server, String serverUrl, String token) {
        // Singletons are reset before anything touches the new Application.
        resetSingletons();
        this.app = RuntimeEnvironment.getApplication();
        this.server = server;
        this.serverUrl = serverUrl;
        // The URL is written to the property even when it came from there, so the app reads one
        // place; stop clears it only for a local server, leaving a given one for later tests.
        System.setProperty(SERVER_PROPERTY, serverUrl);
        account = new Account("user@example", ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(account);
        // The token is stored under the "basic" type; tests pass the same "token-1" string to
        // server calls.
        am.setAuthToken(account, "basic", token);
        // Drops a token cached from an earlier test, so the next request reads this account's
        // token.
        AuthTokenProvider.clearCachedToken();
        Robolectric.setupContentProvider(LauncherSettingsProvider.class, LauncherSettingsProvider.AUTHORITY);
    }

    /** Under Robolectric each test has a new app: these singletons must not keep the last one's. */
    public static void resetSingletons() {
        // Each class must declare a static field named instance; a missing field or a failed set
        // is rethrown as IllegalStateException, so the test fails instead of running with a stale
        // singleton.
        for (Class<?> c : new Class<?>[]{AlarmSettingsManager.class, BackupNotifier.class, RestoreNotifier.class,
                BackupSession.class, RestoreSession.class, ApkInstaller.class, BackupSettings.class}) {
            try {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                // A null receiver works here only because the field is static.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new server stand-in with its data in a fresh folder. */
    public static AppHost start() throws IOException {
        return start(Files.createTempDirectory("cloud").toFile());
    }

    /** The server named by -Ddesktopbackup.server, else a stand-in keeping its data in dataDir. */
    public static AppHost start(File dataDir) throws IOException {
        String given = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as absent, so an empty -Ddesktopbackup.server starts a local
        // server.
        if (given != null && !given.isEmpty()) {
            return new AppHost(null, given, "token-1");
        }
        // Port 0, by the usual socket convention, asks for a free port, which baseUrl then
        // reports.
        CloudServer server = CloudServer.start(0, dataDir);
        return new AppHost(server, server.baseUrl(), "token-1");
    }

    public void stop() {
        // With a given server this field is null, so neither the server nor the property is
        // touched.
        if (server != null) {
            System.clearProperty(SERVER_PROPERTY);
            server.stop();
        }
    }

    /** Runs the main looper until no work is left, letting background requests finish. */
    public static void settle() throws InterruptedException {
        // Forty rounds of idle plus a 50 ms sleep give background threads about two seconds of
        // real time to post results, and each idle runs what was posted; the final idle runs what
        // arrived during the last sleep.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView with the text, or null. */
    public static TextView findText(View view, CharSequence text) {
        // Hidden views never match, and text is compared as strings so spanned or builder text in
        // the TextView still matches.
        if (view instanceof TextView && view.isShown() && text.toString().equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        // Depth first: the first match in child order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item with the title on the activity's bar. */
    public static void tapBarItem(Activity activity, int titleRes) {
        // findText returns null when no shown bar item has the title, and the performClick call
        // then throws NullPointerException.
        findText(activity.findViewById(flyme.support.v7.res.R.id.action_bar), activity.getString(titleRes)).performClick();
    }

    /** Writes a PNG of the activity's window to target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, so 480 by 800 is used, since
        // createBitmap rejects a zero dimension.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is fine here.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
