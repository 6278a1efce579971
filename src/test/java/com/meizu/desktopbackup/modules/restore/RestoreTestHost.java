/*
 * Sets up a Robolectric world for the restore tests. AppHost's local server keeps its files in a
 * temp directory. seed() uploads a backup of three apps and the desktop, assist and personal files
 * through the backup's own repositories, then puts the phone back to its own state. Tests drive
 * screens through open, build, tapRow and confirmStart, which create the activities and service
 * the app asked for; idle and await pump the main looper and hand over queued service starts.
 * Built activities and the service are tracked so stop can tear them down.
 */
package com.meizu.desktopbackup.modules.restore;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.compontent.BackupRestoreService;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;
import com.meizu.desktopbackup.modules.backup.process.model.upload.ApkUploadRepository;
import com.meizu.desktopbackup.modules.restore.option.view.RestoreOptionActivity;
import com.meizu.desktopbackup.modules.restore.process.model.apkicon.ApkIconRepositoryImpl;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.settings.SettingsBackupHelper;
import com.meizu.desktopbackup.util.BitmapUtils;
import com.meizu.desktopbackup.util.StorageUtils;
import com.meizu.launcherstub.LauncherSettingsProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host (AppHost) on Wi-Fi with 1 GB free; a backup of three apps, the layout and assist
 * settings, made and uploaded by the backup's own classes; this phone, with only Clock installed.
 * It delivers the service starts and builds the activities the app starts, as the platform would.
 */
public class RestoreTestHost {
    /**
     * One placement, Notes at screen 0 cell (0,0); seed writes it as the backed-up layout and the
     * option test expects these exact bytes back once the zip is unpacked.
     */
    public static final String LAYOUT = "[{\"screen\":0,\"cellX\":0,\"cellY\":0,\"package\":\"com.example.notes\"}]";
    /** A setting backed up as 0, which is 1 on this phone. */
    public static final String ASSIST_KEY = "HOME_SLIDE_DTU";
    public static final String PERSONAL = "theme=backed up";
    public static final String NOTES = "com.example.notes";
    public static final String MAPS = "com.example.maps";
    public static final String CLOCK = "com.example.clock";
    /**
     * Each row is {package, label, versionCode}; seed passes a[2] as the version code and a[1] as
     * the label, so Notes is installed at version 12.
     */
    private static final String[][] APPS = {{NOTES, "Notes", "12"}, {MAPS, "Maps", "3"}, {CLOCK, "Clock", "5"}};

    public final AppHost host;
    public final Application app;
    /**
     * Handed to AppHost.start; serverFile searches it for the files the server stored.
     */
    private final File dataDir;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Created on the first start intent pumpServices finds, then reused for every later start.
     */
    private ServiceController<BackupRestoreService> service;
    private SlowLink link;

    private RestoreTestHost() throws Exception {
        // Cleared first so sessions, install failures and installed bytes from an earlier test do
        // not leak into this one's seed.
        resetSingletons();
        dataDir = Files.createTempDirectory("cloud").toFile();
        host = AppHost.start(dataDir);
        app = host.app;
        // The app's storage root is emptied and recreated so files left by an earlier run cannot
        // be mistaken for the ones seed writes.
        FileUtils.deleteDir(AppPaths.ROOT_DIR);
        new File(AppPaths.ROOT_DIR).mkdirs();
        setWifi(true);
        setFreeSpace(1024);
        // Runs after the host, network and storage are in place, since it uploads through the
        // app's classes and writes under the root.
        seed();
    }

    public static RestoreTestHost start() throws Exception {
        return new RestoreTestHost();
    }

    /** A new restore session, installer and notifier, as in a fresh process. */
    public static void resetSingletons() throws Exception {
        AppHost.resetSingletons();
        // InstallingSession's maps and flag are static, so they outlive a test unless cleared
        // here.
        InstallingSession.failures.clear();
        InstallingSession.installed.clear();
        InstallingSession.statusLost = false;
    }

    public void stop() {
        // Reversed so later screens are destroyed before the ones that started them; this reorders
        // the list in place.
        Collections.reverse(activities);
        for (ActivityController<?> c : activities) {
            c.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (link != null) {
            // Zero delay closes the proxy at once; shutdownNow interrupts forwarding threads still
            // pausing in a throttled transfer, which then close their exchange.
            link.http.stop(0);
            link.pool.shutdownNow();
        }
        host.stop();
    }

    public void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo makes the network look up; null leaves no active network,
        // which the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public void setFreeSpace(int megabytes) {
        // Arguments are total, free and available blocks; with Robolectric's 4096-byte blocks, 256
        // blocks are 1 MB, so setFreeSpace(1024) gives 262144 free blocks, 1 GB free of 2 GB
        // total.
        ShadowStatFs.registerStats(StorageUtils.getStoragePath(), megabytes * 512, megabytes * 256, megabytes * 256);
    }

    /** Routes the app's requests through a SlowLink. */
    public SlowLink link() throws IOException {
        // Each call makes a new proxy; only the latest is kept for stop to close.
        link = new SlowLink(host.serverUrl);
        // The proxy bound port 0, so the chosen port is read back from its address and the server
        // property is pointed at it.
        System.setProperty(AppHost.SERVER_PROPERTY, "http://127.0.0.1:" + link.http.getAddress().getPort());
        return link;
    }

    // ---------------------------------------------------------------- the backup

    /** An apk as InstallingSession reads it: "APK package versionCode label", then bytes. */
    public static byte[] apk(String pkg, String versionCode, String label, int size) {
        byte[] bytes = new byte[size];
        // Seeding with the package's hash makes the filler, and so the apk's md5 and server file
        // name, the same in every run.
        new Random(pkg.hashCode()).nextBytes(bytes);
        // For example apk(NOTES, "12", "Notes", n) starts with "APK com.example.notes 12 Notes\n",
        // which InstallingSession.commit splits on spaces and the newline.
        byte[] head = ("APK " + pkg + " " + versionCode + " " + label + "\n").getBytes(UTF_8);
        // The header overwrites the first random bytes, so size must be at least its length or
        // arraycopy throws.
        System.arraycopy(head, 0, bytes, 0, head.length);
        return bytes;
    }

    static PackageInfo packageInfo(String pkg, String versionCode, String label, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = Integer.parseInt(versionCode);
        // versionCode "12" gives versionName "12.0"; versionCode must parse as an int.
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        return info;
    }

    /** Each app's apk and icon through the backup's upload, then the desktop zip. */
    private void seed() throws Exception {
        PackageManager pm = app.getPackageManager();
        BackupSession session = BackupSession.getInstance();
        long apkBytes = 0;
        for (String[] a : APPS) {
            File file = new File(app.getCacheDir(), a[0] + ".apk");
            // Notes is 320 KB and the others 48 KB each, so the backup request reports 327680 + 2
            // × 49152 = 425984 apk bytes.
            Files.write(file.toPath(), apk(a[0], a[2], a[1], a[0].equals(NOTES) ? 320 * 1024 : 48 * 1024));
            // Installed in the shadow package manager so BackupAppInfo and AppIconProvider can
            // read its PackageInfo as on a device.
            shadowOf(pm).installPackage(packageInfo(a[0], a[2], a[1], file.getPath()));
            BackupAppInfo info = new BackupAppInfo(pm.getPackageInfo(a[0], 0));
            String path = AppIconProvider.getApkPath(app, a[0]);
            // The apk's md5 names its copy on the server, which serverApk and the option test's
            // URL checks rely on.
            info.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setApkPath(path)
                    .setMd5(Md5Hasher.fileMd5(path)).setEntryState(BackupAppInfo.BackupState.SUCCESS));
            session.addApp(info);
            // Uploaded through the backup's own request builder with a fixed token; ok fails the
            // test unless the server answered 200.
            ok(UploadManager.getInstance().uploadMultiPart(
                    new ApkUploadRepository().buildUploadRequest(app, "token-1", info, false)).blockingFirst());
            apkBytes += file.length();
        }
        BackupConfigRepositoryImpl repo = new BackupConfigRepositoryImpl();
        Files.write(LauncherSettingsProvider.backupLayoutFile(app).toPath(), LAYOUT.getBytes(UTF_8));
        repo.writeShellDb();
        // Built from the session, so the launcher db lists all three apps added in the loop.
        repo.writeLauncherDb(repo.buildLauncherApkInfoJson(session));
        // Exported while 0, so the backup holds 0, unlike the 1 this phone gets after seeding.
        Settings.Global.putInt(app.getContentResolver(), ASSIST_KEY, 0);
        FileUtils.writeFile(SettingsBackupHelper.exportQuickWakeupSettings(app), AppPaths.ASSIST_FILE);
        // The personal settings as the personalisation service exported them, and both wallpapers
        File export = new File(app.getCacheDir(), "personal.export");
        Files.write(export.toPath(), PERSONAL.getBytes(UTF_8));
        FileUtils.writeFile(export.getPath(), AppPaths.PERSONAL_FILE);
        Bitmap wallpaper = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapUtils.saveBitmap(AppPaths.WALLPAPER_DIR, "wallpaper.png", wallpaper);
        BitmapUtils.saveBitmap(AppPaths.WALLPAPER_DIR, "lockWallpaper.png", wallpaper);
        repo.zipDesktopFiles(AppPaths.LAUNCHER_DB_PATH, AppPaths.SHELL_DB_PATH, AppPaths.ASSIST_PATH,
                AppPaths.PERSONAL_FILE, AppPaths.WALLPAPER_PATH, AppPaths.LOCK_WALLPAPER_PATH);
        // The category list and the apk total go with the zip in one request, which must also get
        // 200.
        ok(UploadManager.getInstance().uploadFile(
                repo.buildBackupRequest(app, "token-1", "[PERSONAL, ASSIST, DESKTOP]", false, apkBytes)).blockingFirst());

        // This phone: its own settings and personal data, no wallpaper, none of the backup's
        // files, only Clock installed
        session.reset();
        // The phone's value differs from the backed-up one, so a restore of the assist setting can
        // be observed.
        Settings.Global.putInt(app.getContentResolver(), ASSIST_KEY, 1);
        File own = new File(app.getCacheDir(), "own.settings");
        Files.write(own.toPath(), "theme=this phone".getBytes(UTF_8));
        BackupSettings.getInstance(app).restoreWallpapers(own.getPath(), new BackupSettings.WallpaperListener() {
        });
        // The backup's personal file and wallpapers are removed so a restore has to take them from
        // the downloaded zip.
        for (String path : new String[]{AppPaths.PERSONAL_FILE, AppPaths.WALLPAPER_PATH, AppPaths.LOCK_WALLPAPER_PATH}) {
            new File(path).delete();
        }
        // The icon repository's temp directory and the local desktop zip are removed so the
        // restore has to fetch them.
        ApkIconRepositoryImpl.clearTempDir();
        new File(AppPaths.DESKTOP_ZIP_PATH).delete();
        // Only Clock stays installed, so Notes and Maps are the apps left to restore.
        shadowOf(pm).removePackage(NOTES);
        shadowOf(pm).removePackage(MAPS);
    }

    private static void ok(ApiResponse<String> reply) {
        assertEquals(reply.getMessage(), 200, reply.getCode());
    }

    public File serverApk(String pkg) throws IOException {
        // The cache copy seed wrote hashes to the same md5 as the uploaded bytes, so its name
        // finds the server's file.
        return serverFile(Md5Hasher.fileMd5(new File(app.getCacheDir(), pkg + ".apk").getPath()) + ".apk");
    }

    /** The server's stored file of this name. */
    public File serverFile(String name) throws IOException {
        try (Stream<Path> files = Files.walk(dataDir.toPath())) {
            // First match anywhere under the data directory; get() throws NoSuchElementException
            // if the server kept no such file.
            return files.filter(p -> p.getFileName().toString().equals(name)).findFirst().get().toFile();
        }
    }

    // ---------------------------------------------------------------- driving the app

    public RestoreOptionActivity openOptions() throws InterruptedException {
        // DEVICE joins this phone's id and serial, naming the record seed uploaded from this same
        // host; the option test uses another id to get a missing record.
        RestoreOptionActivity options = build(RestoreOptionActivity.class, new Intent()
                .putExtra(RestoreOptionActivity.DEVICE, DeviceId.getDeviceId(app) + "_" + DeviceId.getSerial())
                .putExtra(RestoreOptionActivity.VERSION, 40).putExtra(RestoreOptionActivity.TYPE, "DESKTOP")
                .putExtra(RestoreOptionActivity.DEVICE_NAME, "Old phone")
                .putExtra(RestoreOptionActivity.UPDATE_TIME, System.currentTimeMillis()));
        View container = options.findViewById(R.id.restore_option_container);
        // The container turns visible only once the record has loaded, so this waits for the
        // download and parse on background threads.
        await("the backup loaded", () -> container.getVisibility() == View.VISIBLE);
        return options;
    }

    /** Start tapped on the option screen and confirmed. */
    public <T extends Activity> T confirmStart(Activity options, Class<T> next) throws InterruptedException {
        options.findViewById(R.id.bottom_center_btn).performClick();
        // The start button raises a confirm dialog; only its positive button launches the next
        // screen.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return open(next);
    }

    public static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // The click posts work to the main looper; idling runs it before the caller looks for
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity of this type the app started last, with its intent. */
    public <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent intent = null;
        // Drains every started activity and keeps the last of the requested class, so other queued
        // starts are consumed and cannot be opened later.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                intent = i;
            }
        }
        if (intent == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return build(type, intent);
    }

    public <T extends Activity> T build(Class<T> type, Intent intent) {
        // setClass forces the component to type whatever the intent named; setup takes the
        // activity through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        activities.add(controller);
        // Lets work posted during creation, and any service it started, run before the caller
        // checks views.
        idle();
        return controller.get();
    }

    /** Hands the intent started last to the running (singleTop) activity. */
    public void newIntent(Activity running) throws InterruptedException {
        // Only the controller holding running gets the intent; an activity not built here receives
        // nothing, though idle still runs.
        for (ActivityController<?> c : activities) {
            if (c.get() == running) {
                c.newIntent(shadowOf(app).getNextStartedActivity());
            }
        }
        idle();
    }

    public void tapRow(RecyclerView list, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled into view and a layout pass run first.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden view adds nothing, and neither does any of its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Buttons and check boxes are TextViews too, so their labels count; each text ends
                // with a newline.
                sb.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public void idle() {
        // Pumped on both sides because looper tasks may start services and a service start may
        // post looper work.
        pumpServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        pumpServices();
    }

    /** Runs the main looper and the service while background work goes on (20 s at most). */
    public void await(String what, BooleanSupplier done) throws InterruptedException {
        // done is checked before each idle; real time passes between polls so worker threads can
        // progress.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
        }
    }

    private void pumpServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Only the first intent builds and creates the service; later starts reach the same
            // instance, as with a service that keeps running.
            if (service == null) {
                service = Robolectric.buildService(BackupRestoreService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    // ---------------------------------------------------------------- stand-ins

    /**
     * The platform installer behind the session (Robolectric's keeps no bytes and sends no status):
     * it reads the apk written, adds its package to the package manager and sends the commit's
     * IntentSender a fill-in with STATUS_SUCCESS, as the platform does. A failure set for a
     * package ("CODE: text") is sent once instead, an empty one loses the result (nothing is
     * installed or sent); with statusLost only ACTION_PACKAGE_ADDED comes.
     */
    @Implements(value = PackageInstaller.Session.class, minSdk = 21)
    public static class InstallingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Package to failure text, static so tests can set it before the app opens a session;
         * cleared by resetSingletons.
         */
        public static final Map<String, String> failures = new ConcurrentHashMap<>();
        /**
         * Package to the exact bytes committed, so tests can compare them with the server's apk.
         */
        public static final Map<String, byte[]> installed = new ConcurrentHashMap<>();
        public static volatile boolean statusLost;
        /**
         * Per session; openWrite ignores name, offset and length, so every write to the session
         * appends to this one buffer.
         */
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            return written;
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // Only the first 100 bytes are decoded; splitting on spaces and newlines gives head[0]
            // "APK", then package, version code and label.
            String[] head = new String(written.toByteArray(), 0, Math.min(written.size(), 100), UTF_8).split("[ \n]");
            // A matching header removes its package's failure, so a set failure applies to one
            // commit; anything else fails as not an apk.
            String failure = head.length > 3 && head[0].equals("APK") ? failures.remove(head[1])
                    : "INSTALL_PARSE_FAILED_NOT_APK: -";
            // The empty failure ends the commit with nothing installed and no status, as if the
            // result never arrived.
            if ("".equals(failure)) {
                return;
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent status = new Intent();
            if (failure == null) {
                // Installed with the header's version and label, so getPackageInfo then shows
                // versionCode 12 for Notes.
                shadowOf(app.getPackageManager()).installPackage(packageInfo(head[1], head[2], head[3], null));
                installed.put(head[1], written.toByteArray());
                // The package is installed, but only the package-added broadcast goes out; the
                // status receiver hears nothing.
                if (statusLost) {
                    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + head[1])));
                    return;
                }
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            } else {
                status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, failure);
            }
            try {
                // Sent to the IntentSender the commit received; a send failure aborts the test as
                // an IllegalStateException.
                statusReceiver.sendIntent(app, 0, status, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Forwards requests to the server, keeps "METHOD path Range" of each, sends bodies at bytesPerSecond (0: full). */
    public static class SlowLink {
        /**
         * Synchronized because each exchange runs on a pool thread while the test reads the list.
         */
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so a test can change it mid-transfer; the chunk size is fixed per request,
         * while each pause reads it again.
         */
        public volatile int bytesPerSecond;
        final HttpServer http;
        final ExecutorService pool = Executors.newCachedThreadPool();
        private final String upstream;

        SlowLink(String upstream) throws IOException {
            this.upstream = upstream;
            // Port 0 lets the system pick a free port; up to 20 connections may wait.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 20);
            http.setExecutor(pool);
            http.createContext("/", this::forward);
            http.start();
        }

        private void forward(HttpExchange ex) throws IOException {
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + (range != null ? " " + range : ""));
            String query = ex.getRequestURI().getRawQuery();
            // The raw path and query are kept undecoded so the upstream sees the same request
            // target.
            HttpURLConnection c = (HttpURLConnection) new URL(upstream + ex.getRequestURI().getRawPath()
                    + (query != null ? "?" + query : "")).openConnection();
            try (OutputStream to = ex.getResponseBody()) {
                c.setRequestMethod(ex.getRequestMethod());
                ex.getRequestHeaders().forEach((k, vs) -> vs.forEach(v -> {
                    // Host, connection and length headers are left to HttpURLConnection, which
                    // sets its own for the new connection.
                    if (!k.matches("(?i)host|connection|content-length|transfer-encoding")) {
                        c.addRequestProperty(k, v);
                    }
                }));
                byte[] body = ex.getRequestBody().readAllBytes();
                // doOutput is set only when there is a body, so bodiless requests go upstream
                // without one.
                if (body.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(body);
                }
                int status = c.getResponseCode();
                for (String h : new String[]{"Content-Type", "Content-Range", "Accept-Ranges"}) {
                    if (c.getHeaderField(h) != null) {
                        ex.getResponseHeaders().set(h, c.getHeaderField(h));
                    }
                }
                long length = c.getContentLengthLong();
                // For HttpServer -1 means no body and 0 means chunked: an empty upstream body
                // sends none, an unknown length (-1) becomes 0 and is streamed chunked, a known
                // length is kept.
                ex.sendResponseHeaders(status, length == 0 ? -1 : Math.max(length, 0));
                // Error replies carry their body in the error stream; a null stream sends an empty
                // body.
                InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] buf = new byte[8192];
                // An eighth of the rate, at most 8192 bytes: at 16000 B/s chunks are 2000 bytes
                // with a 125 ms pause each, eight a second; below 8 B/s the chunk is 0, read
                // returns 0 and no body passes.
                int chunk = bytesPerSecond > 0 ? Math.min(buf.length, bytesPerSecond / 8) : buf.length;
                for (int n; in != null && (n = in.read(buf, 0, chunk)) > 0; ) {
                    to.write(buf, 0, n);
                    to.flush();
                    if (bytesPerSecond > 0) {
                        Thread.sleep(1000L * n / bytesPerSecond);
                    }
                }
            } catch (InterruptedException e) {
                // Reached when shutdownNow interrupts a paused transfer; the flag is restored and
                // finally still disconnects and closes the exchange.
                Thread.currentThread().interrupt();
            } finally {
                c.disconnect();
                ex.close();
            }
        }
    }
}
