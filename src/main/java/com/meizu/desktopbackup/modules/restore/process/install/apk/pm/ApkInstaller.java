/*
 * Installs restored APKs one at a time from a queue of tasks, telling each task's listener when
 * its install starts and finishes. On Android P and later, the APK is streamed into a
 * PackageInstaller session on an I/O thread and committed with a broadcast IntentSender. The
 * result then arrives through one of three routes: a callback broadcast carrying a matching token,
 * a package-added broadcast for the head task's package, or a ten-minute timeout that compares the
 * installed version. Before P, the hidden PackageManager.installPackage is called by reflection,
 * with the task acting as the observer. A reported result clears the installing flag, and
 * scheduleNext posts MSG_INSTALL_NEXT. The main-thread handler then drops the finished head and
 * starts the new head, unless the installer is paused.
 */
package com.meizu.desktopbackup.modules.restore.process.install.apk.pm;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meizu.cloud.log.Logger;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.util.StorageUtils;
import com.meizu.reflect.ReflectionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared queue serves all callers through getInstance. The task at index 0 is the one being
 * installed, and it stays there until MSG_INSTALL_NEXT removes it after its result.
 */
public class ApkInstaller {

    // ---------------------------------------------------------------
    // int values of PackageManager install result, as used by
    // PackageManager.installPackage. The field names are looked up by
    // reflection in reasonCodeFromName().
    private static final String TAG = "ApkInstaller";
    /**
     * This is the only success code. Both PackageInstaller.STATUS_SUCCESS and a matching
     * package-added broadcast are mapped to it.
     */
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
    public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
    public static final int INSTALL_FAILED_NO_SHARED_USER = -6;
    public static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
    public static final int INSTALL_FAILED_SHARED_USER_INCOMPATIBLE = -8;
    public static final int INSTALL_FAILED_MISSING_SHARED_LIBRARY = -9;
    public static final int INSTALL_FAILED_REPLACE_COULDNT_DELETE = -10;
    public static final int INSTALL_FAILED_DEXOPT = -11;
    public static final int INSTALL_FAILED_OLDER_SDK = -12;
    public static final int INSTALL_FAILED_CONFLICTING_PROVIDER = -13;
    public static final int INSTALL_FAILED_NEWER_SDK = -14;
    public static final int INSTALL_FAILED_TEST_ONLY = -15;
    public static final int INSTALL_FAILED_CPU_ABI_INCOMPATIBLE = -16;
    public static final int INSTALL_FAILED_MISSING_FEATURE = -17;
    public static final int INSTALL_FAILED_CONTAINER_ERROR = -18;
    public static final int INSTALL_FAILED_INVALID_INSTALL_LOCATION = -19;
    public static final int INSTALL_FAILED_MEDIA_UNAVAILABLE = -20;
    public static final int INSTALL_FAILED_VERIFICATION_TIMEOUT = -21;
    public static final int INSTALL_FAILED_VERIFICATION_FAILURE = -22;
    public static final int INSTALL_FAILED_PACKAGE_CHANGED = -23;
    public static final int INSTALL_FAILED_UID_CHANGED = -24;
    public static final int INSTALL_FAILED_VERSION_DOWNGRADE = -25;
    /**
     * Parse failures occupy the -100 range, separate from the -1 to -25 install failures above.
     */
    public static final int INSTALL_PARSE_FAILED_NOT_APK = -100;
    public static final int INSTALL_PARSE_FAILED_BAD_MANIFEST = -101;
    public static final int INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION = -102;
    public static final int INSTALL_PARSE_FAILED_NO_CERTIFICATES = -103;
    public static final int INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = -104;
    public static final int INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING = -105;
    public static final int INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME = -106;
    public static final int INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID = -107;
    public static final int INSTALL_PARSE_FAILED_MANIFEST_MALFORMED = -108;
    public static final int INSTALL_PARSE_FAILED_MANIFEST_EMPTY = -109;
    public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
    public static final int INSTALL_FAILED_USER_RESTRICTED = -111;
    public static final int INSTALL_FAILED_DUPLICATE_PERMISSION = -112;
    public static final int INSTALL_FAILED_NO_MATCHING_ABIS = -113;
    public static final int NO_NATIVE_LIBRARIES = -114;
    public static final int INSTALL_FAILED_ABORTED = -115;

    // Custom install results
    public static final int INSTALL_FAILED_UPDATE_PACK_INCOMPATIBLE = -1000;
    /**
     * reasonCodeFromName also returns this value when a name does not resolve. parseReasonCode
     * then tries the message as a number. A failure message that resolves neither way keeps this
     * code.
     */
    public static final int INSTALL_FAILED_INVOKE_METHOD = -1001;  // invoke pm.installPackage failed
    public static final int INSTALL_FAILED_OTHER = -1002;

    // used when the install threw an exception
    public static final int INSTALL_FAILED_EXCEPTION = -1999;
    // used when the time is too long, try to get the installation
    // result by checking whether package has been installed
    public static final int INSTALL_TIMEOUT = Integer.MAX_VALUE;


    // ---------------------------------------------------------------
    // handler messages
    private static final int MSG_INSTALL_NEXT = 0;
    private static final int MSG_CLEAR_ALL = 1;
    private static final int MSG_RESUME_INSTALL = 2;

    // extra carrying the per-commit token that identifies our own install result broadcast
    private static final String EXTRA_CALLBACK_TOKEN = "com.meizu.desktopbackup.InstallSession.EXTRA_CALLBACK_TOKEN";
    /**
     * Holds the token of the most recent commit. It is written on the I/O thread in commitSession
     * and read on the main thread by installCallbackReceiver, hence volatile. A broadcast that
     * arrives before any commit, or that carries a different token, is ignored.
     */
    private volatile String callbackToken;

    private static ApkInstaller instance;
    /**
     * pause() sets this only when tasks wait behind the head. While it is set, scheduleNext posts
     * nothing, so the queue stalls after the current install until resume().
     */
    private boolean paused;
    /**
     * True from startInstall until a result is reported. MSG_INSTALL_NEXT removes the head only
     * while this is false.
     */
    private boolean installing = false;
    private final String installCallbackAction;
    /**
     * Size of the copy buffer used to stream the APK into the session. Example: a 200,000-byte APK
     * needs at least four reads (3 × 65535 = 196,605, plus 3,395).
     */
    private final int bufferSize;
    /**
     * Tasks in arrival order, where index 0 is the task being installed or just finished. The list
     * also serves as the lock for adds, removals and size checks in several methods.
     */
    private final List<InstallTask> queue;
    private Handler handler;
    /**
     * These two flags track registration, so registerReceivers never registers a receiver twice
     * and unregisterReceivers only unregisters what is registered.
     */
    private AtomicBoolean callbackReceiverRegistered;
    private AtomicBoolean packageReceiverRegistered;


    // Fallbacks for an install result that is not delivered through the callback:
    // the package-added broadcast and a timeout check
    private PublishSubject<Integer> timeoutSubject;
    private final BroadcastReceiver packageAddedReceiver;


    /**
     * Receives the install result broadcast sent through the IntentSender
     * passed to PackageInstaller.Session.commit(IntentSender).
     */
    private final BroadcastReceiver installCallbackReceiver;

    /**
     * Used only on releases before P.
     */
    private PackageManagerInvoker invoker;

    /**
     * Builds the handler and both receivers once. The receivers are registered for each install in
     * registerReceivers and released again in unregisterReceivers.
     */
    private ApkInstaller() {
        installCallbackAction = "com.meizu.desktopbackup.InstallSession.ACTION_INSTALL_CALLBACK";
        bufferSize = 65535;
        queue = new ArrayList<>();

        // Runs on the main looper, so advancing, clearing and resuming the queue all happen on one
        // thread, whichever thread posted the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // task finished, go on with the next one
                    case MSG_INSTALL_NEXT:
                        // If an install is still marked as running, the message does nothing and
                        // the head stays in place. A stray MSG_INSTALL_NEXT during an install
                        // therefore does not skip that install.
                        if (!installing) {
                            synchronized (queue) {
                                if (queue.size() > 0) {
                                    // 接着处理下一个
                                    queue.remove(0);
                                }
                            }
                            // The new head, if there is one, starts here. An empty queue leaves
                            // the installer idle until enqueue adds a task and finds the size is
                            // 1.
                            if (queue.size() >= 1) {
                                startInstall(queue.get(0));
                            }
                        }
                        break;

                    // clear all
                    case MSG_CLEAR_ALL:
                        // Removes every task, including the head.
                        queue.clear();
                        break;

                    // resume install
                    case MSG_RESUME_INSTALL:
                        // Starts the current head again without removing it first.
                        if (queue.size() >= 1) {
                            startInstall(queue.get(0));
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        callbackReceiverRegistered = new AtomicBoolean(false);
        packageReceiverRegistered = new AtomicBoolean(false);

        packageAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                    String dataStr = intent.getDataString();
                    // Empty data is ignored. Otherwise the "package:" prefix is dropped, so
                    // "package:foo.bar" becomes "foo.bar". Only a match with the head task's
                    // package name counts; other packages are ignored.
                    if (!TextUtils.isEmpty(dataStr)) {
                        // get package String and remove head 'package:'
                        dataStr = dataStr.substring("package:".length());

                        // get first task and check
                        if (queue.size() >= 1) {
                            InstallTask task = queue.get(0);
                            if (task.entry.getPackageName().equals(dataStr)) {
                                try {
                                    // invoke anyway
                                    task.packageInstalled(null, ApkInstaller.INSTALL_SUCCEEDED);
                                    // Completing the subject ends the ten-minute timeout
                                    // subscription, so handleTimeout does not also report this
                                    // task.
                                    timeoutSubject.onComplete();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Releases both receivers, so a callback broadcast for the same
                                // commit arriving later is not delivered and cannot report the
                                // task a second time.
                                unregisterReceivers();
                            }
                        }
                    }
                }
            }
        };

        installCallbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), installCallbackAction)) {
                    final String expectedToken = callbackToken;
                    // A null token means no commit has happened yet. A mismatched token means the
                    // broadcast belongs to an older commit or another sender. In either case the
                    // queue is left untouched.
                    if (expectedToken == null || !expectedToken.equals(intent.getStringExtra(EXTRA_CALLBACK_TOKEN))) {
                        Logger.info(TAG, "onReceive: ignoring install result without matching token");
                        return;
                    }
                    // A missing status defaults to failure, so a broadcast without EXTRA_STATUS
                    // counts as a failed install.
                    final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                    String statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

                    // may be null if not set
                    if (statusMessage == null) {
                        statusMessage = "";
                    } else {
                        // Keeps only the text before the first colon. A message without a colon is
                        // kept whole. Example: "INSTALL_FAILED_VERSION_DOWNGRADE: ..." becomes
                        // "INSTALL_FAILED_VERSION_DOWNGRADE", which parseReasonCode resolves to
                        // -25.
                        statusMessage = statusMessage.split(":")[0];
                    }

                    // on failure the result code is taken from the status message
                    final int resultCode;
                    if (status == PackageInstaller.STATUS_SUCCESS) {
                        resultCode = INSTALL_SUCCEEDED;
                    } else {
                        resultCode = parseReasonCode(statusMessage);
                    }

                    // The result is always attributed to the head task. If the queue was emptied
                    // in the meantime, the result is dropped, but the receivers are still released
                    // below.
                    if (queue.size() >= 1) {
                        final InstallTask task = queue.get(0);
                        try {
                            task.packageInstalled(null, resultCode);
                            timeoutSubject.onComplete();
                        } catch (RemoteException e) {
                            Logger.info(TAG, "onReceive: packageInstalled call err:" + e.getMessage());
                        }
                    }

                    unregisterReceivers();
                }
            }
        };

        invoker = new PackageManagerInvoker();
    }

    /**
     * Creation is synchronized and lazy, so concurrent first calls share one instance and
     * therefore one queue.
     */
    public static synchronized ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    /**
     * Appends a task and starts it at once only when it is the sole entry; otherwise it waits for
     * MSG_INSTALL_NEXT. Example: with an empty queue, the first enqueue starts immediately, while
     * the second sees size 2 and waits its turn.
     */
    public final void enqueue(RestoreAppEntry item, String apkPath, InstallListener listener) {
        synchronized (queue) {
            InstallTask task = new InstallTask(item, apkPath, listener);
            queue.add(task);
        }

        if (queue.size() == 1) {
            startInstall(queue.get(0));
        }
    }

    private void startInstall(InstallTask task) {
        // Precondition: the task's listener is non-null, because it is called here without a
        // check.
        task.getListener().onInstallStart(task.entry);
        installing = true;

        // From P on, the session API runs on an I/O thread. Earlier releases use the reflective
        // call instead, whose result comes back through the task's packageInstalled, since the
        // task is an IPackageInstallObserver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Refreshes timeoutSubject before the background thread subscribes to it in
            // runInBackground.
            observeResults();
            runInBackground(task);
        } else {
            String uriString = "file://" + task.apkPath;
            Uri packageURI = Uri.parse(uriString);
            boolean result = invoker.installPackage(packageURI, task, PackageManagerInvoker.FLAG_REPLACE_EXISTING, null);

            // failed
            if (!result) {
                // False only means the reflective invocation failed. The task is finished here
                // with INSTALL_FAILED_INVOKE_METHOD, and the queue is advanced.
                task.listener.onInstallFinished(task.entry, getFailureMessage(INSTALL_FAILED_INVOKE_METHOD), INSTALL_FAILED_INVOKE_METHOD);
                installing = false;
                scheduleNext();
            }
        }
    }

    /**
     * True while an install runs or waits. A head whose result came in no longer counts, though it
     * stays queued until the next one starts.
     */
    public boolean hasPending() {
        synchronized (queue) {
            int size = queue.size();
            // Example: size 1 with installing false returns false, while size 2 returns true even
            // between two installs.
            if (size == 0 || (size == 1 && !installing)) {
                return false;
            }
            return true;
        }
    }

    public boolean hasWaitingTasks() {
        synchronized (queue) {
            int size = queue.size();
            // True only when at least one task waits behind the head. Example: size 1 returns
            // false even during an install.
            if (size <= 1) {
                return false;
            }
            return true;
        }
    }

    public void clearQueue() {
        synchronized (queue) {
            // Clears synchronously on the caller's thread, whereas clearAll posts the clear to the
            // main thread.
            queue.clear();
        }
    }

    /**
     * Maps a result code to a localized string. It covers success (INSTALL_SUCCEEDED) and
     * INSTALL_TIMEOUT as well as failures. Any unlisted code, including INSTALL_FAILED_OTHER,
     * falls to the generic unexpected-exception text.
     */
    private String getFailureMessage(int resultCode) {
        Context context = BackupApplication.getAppContext();
        String result = "";
        switch (resultCode) {
            case INSTALL_FAILED_UPDATE_PACK_INCOMPATIBLE:
                result = context.getString(R.string.update_pack_incompatible);
                break;

            case INSTALL_SUCCEEDED:
                result = context.getString(R.string.install_success);
                break;

            case INSTALL_FAILED_INVOKE_METHOD:
                result = context.getString(R.string.install_method_invoke_failed);
                break;

            // Shares the verification-timeout text with INSTALL_FAILED_VERIFICATION_TIMEOUT.
            case INSTALL_TIMEOUT:
                result = context.getString(R.string.verification_timeout);
                break;

            case INSTALL_FAILED_ALREADY_EXISTS:
                result = context.getString(R.string.already_exists);
                break;

            case INSTALL_FAILED_INVALID_APK:
                result = context.getString(R.string.invalid_apk);
                break;

            case INSTALL_FAILED_INVALID_URI:
                result = context.getString(R.string.invalid_uri);
                break;

            case INSTALL_FAILED_INSUFFICIENT_STORAGE:
                result = context.getString(R.string.insufficient_storage);
                break;

            case INSTALL_FAILED_DUPLICATE_PACKAGE:
                result = context.getString(R.string.duplicate_package);
                break;

            case INSTALL_FAILED_NO_SHARED_USER:
                result = context.getString(R.string.no_shared_user);
                break;

            case INSTALL_FAILED_UPDATE_INCOMPATIBLE:
                result = context.getString(R.string.update_incompatible);
                break;

            case INSTALL_FAILED_SHARED_USER_INCOMPATIBLE:
                result = context.getString(R.string.share_user_incompatible);
                break;

            case INSTALL_FAILED_MISSING_SHARED_LIBRARY:
                result = context.getString(R.string.missing_shared_library);
                break;

            case INSTALL_FAILED_REPLACE_COULDNT_DELETE:
                result = context.getString(R.string.replace_couldnt_delete);
                break;

            case INSTALL_FAILED_DEXOPT:
                result = context.getString(R.string.dexopt);
                break;

            case INSTALL_FAILED_OLDER_SDK:
                result = context.getString(R.string.older_sdk);
                break;

            case INSTALL_FAILED_CONFLICTING_PROVIDER:
                result = context.getString(R.string.conflicting_provider);
                break;

            case INSTALL_FAILED_NEWER_SDK:
                result = context.getString(R.string.newer_sdk);
                break;

            case INSTALL_FAILED_TEST_ONLY:
                result = context.getString(R.string.test_only);
                break;

            case INSTALL_FAILED_CPU_ABI_INCOMPATIBLE:
                result = context.getString(R.string.cpu_abi_incompatible);
                break;

            case INSTALL_FAILED_MISSING_FEATURE:
                result = context.getString(R.string.missing_feature);
                break;

            case INSTALL_FAILED_CONTAINER_ERROR:
                result = context.getString(R.string.container_error);
                break;

            case INSTALL_FAILED_INVALID_INSTALL_LOCATION:
                result = context.getString(R.string.invalid_install_location);
                break;

            case INSTALL_FAILED_MEDIA_UNAVAILABLE:
                result = context.getString(R.string.media_unavailable);
                break;

            case INSTALL_FAILED_VERIFICATION_TIMEOUT:
                result = context.getString(R.string.verification_timeout);
                break;

            case INSTALL_FAILED_VERIFICATION_FAILURE:
                result = context.getString(R.string.verification_failure);
                break;

            case INSTALL_FAILED_PACKAGE_CHANGED:
                result = context.getString(R.string.package_changed);
                break;

            case INSTALL_FAILED_UID_CHANGED:
                result = context.getString(R.string.uid_changed);
                break;

            case INSTALL_FAILED_VERSION_DOWNGRADE:
                result = context.getString(R.string.version_downgrade);
                break;

            case INSTALL_PARSE_FAILED_NOT_APK:
                result = context.getString(R.string.not_apk);
                break;

            case INSTALL_PARSE_FAILED_BAD_MANIFEST:
                result = context.getString(R.string.bad_manifest);
                break;

            case INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION:
                result = context.getString(R.string.unexpected_exception);
                break;

            case INSTALL_PARSE_FAILED_NO_CERTIFICATES:
                result = context.getString(R.string.no_certificates);
                break;

            case INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES:
                result = context.getString(R.string.inconsistent_certificates);
                break;

            case INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING:
                result = context.getString(R.string.certificate_encoding);
                break;

            case INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME:
                result = context.getString(R.string.bad_package_name);
                break;

            case INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID:
                result = context.getString(R.string.bad_shared_user_id);
                break;

            case INSTALL_PARSE_FAILED_MANIFEST_MALFORMED:
                result = context.getString(R.string.manifest_malformed);
                break;

            case INSTALL_PARSE_FAILED_MANIFEST_EMPTY:
                result = context.getString(R.string.manifest_empty);
                break;

            case INSTALL_FAILED_INTERNAL_ERROR:
                result = context.getString(R.string.internal_error);
                break;

            case INSTALL_FAILED_USER_RESTRICTED:
                result = context.getString(R.string.user_restricted);
                break;

            case INSTALL_FAILED_DUPLICATE_PERMISSION:
                result = context.getString(R.string.duplicate_permission);
                break;

            case INSTALL_FAILED_NO_MATCHING_ABIS:
                result = context.getString(R.string.no_matching_abis);
                break;

            case NO_NATIVE_LIBRARIES:
                result = context.getString(R.string.no_native_libraries);
                break;

            case INSTALL_FAILED_ABORTED:
                result = context.getString(R.string.install_aborted);
                break;

            case INSTALL_FAILED_EXCEPTION:
                // Same text as the default branch.
                result = context.getString(R.string.unexpected_exception);
                break;

            default:
                result = context.getString(R.string.unexpected_exception);
        }
        return result;
    }

    /**
     * Synchronized with pause and resume, so a state change cannot split the paused check from the
     * post. While paused, nothing is posted here; resume later posts the skipped MSG_INSTALL_NEXT.
     */
    private synchronized void scheduleNext() {
        if (!paused) {
            handler.sendEmptyMessage(MSG_INSTALL_NEXT);
        }
    }

    public void clearAll() {
        // The clear runs later on the main thread, in order after any messages already posted.
        handler.sendEmptyMessage(MSG_CLEAR_ALL);
    }

    /**
     * Acts only if pause actually took effect. The posted message removes the finished head and
     * starts the next task.
     */
    public synchronized void resume() {
        if (paused) {
            paused = false;
            handler.sendEmptyMessage(MSG_INSTALL_NEXT);
        }
    }

    public synchronized void pause() {
        // Has no effect with zero or one task queued, so pausing during the last install cannot
        // leave later enqueues stuck.
        if (hasWaitingTasks()) {
            paused = true;
        }
    }

    public void runInBackground(final InstallTask task) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                // Subscribes before doInstall, so the ten-minute window covers copying, commit and
                // waiting for the result.
                subscribeTimeout();
                try {
                    doInstall(task);
                } catch (Exception e) {
                    Logger.info(TAG, "oinstall err:" + e.getMessage());
                    // Any exception from doInstall, including the insufficient-storage
                    // IOException, is reported as INSTALL_FAILED_EXCEPTION. Completing the subject
                    // then stops the timeout.
                    task.listener.onInstallFinished(task.entry, getFailureMessage(INSTALL_FAILED_EXCEPTION), INSTALL_FAILED_EXCEPTION);
                    timeoutSubject.onComplete();
                    installing = false;
                    scheduleNext();
                }
            }
        });
    }

    @WorkerThread
    private void doInstall(InstallTask task) throws IOException {

        // Checked before a session is created, so a shortage leaves no session behind.
        if (!hasEnoughStorage(task.apkPath)) {
            throw new IOException("FAILED INSUFFICIENT STORAGE");
        }

        PackageManager pm = BackupApplication.getAppContext().getPackageManager();
        // MODE_FULL_INSTALL means the session carries the whole APK rather than a split applied on
        // top of an existing install.
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller packageInstaller = pm.getPackageInstaller();

        int sessionId = -1;
        PackageInstaller.Session session = null;
        try {
            File apkFile = new File(task.apkPath);
            sessionId = packageInstaller.createSession(sessionParams);
            byte[] buffer = new byte[bufferSize];
            session = packageInstaller.openSession(sessionId);

            long sizeBytes = apkFile.length();
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(apkFile);
                // Declares the full file length up front. The name only labels the written entry
                // inside the session.
                out = session.openWrite("InstallSession", 0, sizeBytes);

                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                // fsync runs before the streams close, so the staged bytes are persisted before
                // commit.
                session.fsync(out);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            // Receivers are registered before commit, so a result broadcast sent right after
            // commit is not missed.
            registerReceivers();
            commitSession(session, sessionId);
        } catch (IOException | RuntimeException e) {
            // A session that was not committed is abandoned, so its staged data does not stay.
            if (session != null) {
                session.abandon();
            }
            // Rethrown to runInBackground, which reports it as INSTALL_FAILED_EXCEPTION.
            throw e;
        } finally {
            if (session != null) {
                // Closes the local session handle on every path, whether the session was committed
                // or abandoned.
                session.close();
            }
        }
    }

    private void commitSession(PackageInstaller.Session session, int sessionId) {
        // commit and create the callback IntentSender
        Intent intent = new Intent(installCallbackAction);
        // Setting the package restricts delivery of the result broadcast to this app.
        intent.setPackage(BackupApplication.getAppContext().getPackageName());
        // A fresh random token for each commit, so installCallbackReceiver can reject a broadcast
        // left over from an earlier commit.
        String token = UUID.randomUUID().toString();
        callbackToken = token;
        intent.putExtra(EXTRA_CALLBACK_TOKEN, token);
        // Using sessionId as the request code gives each session its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras, including the token, if one with the same id
        // still exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BackupApplication.getAppContext(), sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentSender statusReceiver = pendingIntent.getIntentSender();
        session.commit(statusReceiver);
    }

    private void registerReceivers() {
        // Callback: onReceive() will be called with the install result
        if (!callbackReceiverRegistered.get()) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(installCallbackAction);
            // Registered without a handler, so onReceive runs on the main thread, the same thread
            // as the queue handler.
            BackupApplication.getAppContext().registerReceiver(installCallbackReceiver, intentFilter);
            callbackReceiverRegistered.set(true);
        }

        if (!packageReceiverRegistered.get()) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package-added broadcasts carry a package: URI, and without this data scheme the
            // filter would not match them.
            intentFilter.addDataScheme("package");

            BackupApplication.getAppContext().registerReceiver(packageAddedReceiver, intentFilter);
            packageReceiverRegistered.set(true);
        }
    }

    /**
     * Called from both receivers and from handleTimeout. An IllegalArgumentException for a
     * receiver that is no longer registered is swallowed, and the flag is reset anyway.
     */
    private void unregisterReceivers() {
        // unregister all receivers
        if (callbackReceiverRegistered.get()) {
            try {
                BackupApplication.getAppContext().unregisterReceiver(installCallbackReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            callbackReceiverRegistered.set(false);
        }

        if (packageReceiverRegistered.get()) {
            try {
                BackupApplication.getAppContext().unregisterReceiver(packageAddedReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            packageReceiverRegistered.set(false);
        }
    }

    /**
     * parse reason code from string message
     *
     * @param failureMessage field name of a result code, or the code as a number
     * @return reason code, or INSTALL_FAILED_INVOKE_METHOD if it can't be resolved
     */
    private int parseReasonCode(String failureMessage) {
        // Example: "INSTALL_FAILED_OLDER_SDK" resolves by name to -12. If the name lookup yields
        // no Integer, the sentinel triggers a numeric parse, so "-12" gives -12 while "junk" stays
        // INSTALL_FAILED_INVOKE_METHOD.
        int hintCode = reasonCodeFromName(failureMessage);
        if (hintCode == INSTALL_FAILED_INVOKE_METHOD) {
            try {
                // Any parse failure, including one on an empty message, keeps the sentinel.
                hintCode = Integer.parseInt(failureMessage);
            } catch (Exception e) {
                // ignore
            }
        }
        return hintCode;
    }

    /**
     * get static field value in current class by its name
     *
     * @param fieldName name of the static field
     * @return value hold by field name
     */
    public static int reasonCodeFromName(String fieldName) {
        Object valueObj = null;
        try {
            // An empty name is never looked up and yields the sentinel.
            if (!TextUtils.isEmpty(fieldName)) {
                valueObj = ReflectionHelper.getStaticField(ApkInstaller.class.getName(), fieldName);
            }
        } catch (NoSuchFieldException e) {
            Logger.info(TAG, "getFailReasonCode call err:" + e.getMessage());
        }
        // A field that exists but holds no Integer, such as the String TAG, also yields
        // INSTALL_FAILED_INVOKE_METHOD.
        if (valueObj == null || !(valueObj instanceof Integer)) {
            return INSTALL_FAILED_INVOKE_METHOD;
        }
        return (int) valueObj;
    }

    private boolean hasEnoughStorage(String apkPath) {
        long availableStorage = StorageUtils.getAvailableBytes();
        long apkFileSize = new File(apkPath).length();
        // Requires strictly more free bytes than the APK size, so 50 MB free for a 50 MB APK
        // fails. A missing file has length 0 and passes here, then fails when doInstall opens it.
        return availableStorage > apkFileSize;
    }

    /**
     * 订阅超时时间
     */
    private Disposable subscribeTimeout() {
        // If ten minutes pass without the subject completing, TimeoutException reaches the error
        // consumer, which calls handleTimeout on the timer thread. Completion from a receiver or
        // from the exception path ends the subscription silently. Items are ignored; only
        // termination matters.
        return timeoutSubject.subscribeOn(Schedulers.newThread())
                .timeout(10, TimeUnit.MINUTES)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.info(TAG, "Timeout's Observable Terminate");
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // handle TimeoutException
                        if (e instanceof TimeoutException) {
                            handleTimeout();
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 处理超时
     */
    private void handleTimeout() {
        // No result came through the receivers, so they are let go as after a delivered result,
        // before the next task can register them again.
        unregisterReceivers();

        // The task is reported as succeeded if the installed versionCode, printed in decimal,
        // equals the entry's version string (for example 305 and "305"). Otherwise, including when
        // the package is absent, it is reported as INSTALL_TIMEOUT.
        if (queue.size() >= 1) {
            InstallTask task = queue.get(0);

            try {
                String pkgName = task.entry.getPackageName();
                String versionCode = task.entry.getVersionCode();
                PackageInfo info = getPackageInfo(pkgName);
                if (info != null && String.format("%d", info.versionCode).equals(versionCode)) {
                    task.packageInstalled(pkgName, INSTALL_SUCCEEDED);
                } else {
                    task.listener.onInstallFinished(task.entry, getFailureMessage(INSTALL_TIMEOUT), INSTALL_TIMEOUT);
                    // Cleared before the next is scheduled, so MSG_INSTALL_NEXT finds it clear.
                    installing = false;
                    scheduleNext();
                }
            } catch (Exception e) {
                // Any failure during the check, such as a null package name, is reported as a
                // timeout too.
                task.listener.onInstallFinished(task.entry, getFailureMessage(INSTALL_TIMEOUT), INSTALL_TIMEOUT);
                installing = false;
                scheduleNext();
            } finally {
                // Ensures installing ends false on every path, including the success path through
                // packageInstalled.
                installing = false;
            }
        }
    }

    /**
     * 获取 packageinfo
     */
    @Nullable
    private PackageInfo getPackageInfo(String packageName) {
        // Returns null when the package is not installed, which handleTimeout reads as a failed
        // install.
        PackageManager pm = BackupApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Creates the subject on first use and again once an install result has completed it, so each
     * install gets a timeout of its own.
     */
    public Observable<Integer> observeResults() {
        if (timeoutSubject == null || timeoutSubject.hasComplete()) {
            timeoutSubject = PublishSubject.create();
        }
        return timeoutSubject.subscribeOn(Schedulers.io());
    }

    /**
     * Extends the IPackageInstallObserver binder stub, so the same object is passed to the
     * reflective installPackage before P and called directly by the receivers and the timeout
     * check from P on. As an inner class it reaches the outer installing flag and scheduleNext.
     */
    public class InstallTask extends IPackageInstallObserver.Stub {

        RestoreAppEntry entry;
        InstallListener listener;
        String apkPath;

        private InstallTask(RestoreAppEntry entry, String apkPath, InstallListener listener) {
            this.entry = entry;
            this.apkPath = apkPath;
            this.listener = listener;
        }

        /**
         * @param packageName   may be null
         * @param returnCode    result code, negative on failure
         */
        @Override
        public void packageInstalled(String packageName, final int returnCode) throws RemoteException {
            if (listener != null) {
                listener.onInstallFinished(entry, getFailureMessage(returnCode), returnCode);
                // installing is cleared before scheduleNext, so the posted MSG_INSTALL_NEXT
                // removes this task and starts the next one.
                installing = false;
            }
            scheduleNext();
        }

        public InstallListener getListener() {
            return listener;
        }
    }

    /**
     * onInstallFinished runs on whichever thread reported the result: the main thread for
     * broadcasts, the I/O thread for exceptions, the timer thread on timeout, a binder thread
     * before P, or startInstall's caller when invocation fails.
     */
    public interface InstallListener {
        void onInstallStart(RestoreAppEntry entry);

        /**
         * errReason is the localized text from getFailureMessage, and it is filled in on success
         * as well.
         */
        void onInstallFinished(RestoreAppEntry entry, String errReason, int returnCode);
    }
}
