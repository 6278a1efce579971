/*
 * Runs a backup-style upload and a restore-style download against the host that AppHost starts
 * before each test and stops after it. The first test uploads seeded random bytes, then asks the
 * extra-info call for the download address by package and md5. It then drives DownloadManager
 * through a resumed download, a pause and resume, and a missing file, reading each outcome from an
 * Outcome listener pumped by AppHost.settle. The second test checks ProgressResponseBody alone, on
 * a body with no length.
 */
package com.meizu.cloud.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.upload.MultiPartUploadRequest;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.process.model.upload.ApkUploadRepository;
import com.meizu.desktopbackup.modules.restore.process.model.apkinfo.ExtraApkInfoBean;
import com.meizu.desktopbackup.modules.restore.process.model.apkinfo.ExtraApkInfoRepositoryImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.HttpException;

/**
 * An apk sent as the backup sends it (icon and apk parts of one multipart upload), then fetched
 * back as restore fetches it: its address from the cloud, and a download that resumes a partial
 * file with a Range request.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Records how a task ended. */
    private static class Outcome implements DownloadListener {
        /**
         * Both are set from listener callbacks, and await stops as soon as either one is set.
         */
        boolean finished;
        Throwable error;

        @Override public void onStart(DownloadTask task) { }
        @Override public void onStop(DownloadTask task) { }
        @Override public void onFinish(DownloadTask task) { finished = true; }
        @Override public void onPause(DownloadTask task) { }
        @Override public void onResume(DownloadTask task) { }
        @Override public void onError(DownloadTask task, Throwable t) { error = t; }
        @Override public void onProgress(long totalSize, int progress, double speed) { }

        void await() throws InterruptedException {
            // Allows at most ten settle rounds. If neither callback arrives by then, await just
            // returns and the assertions after it fail.
            for (int i = 0; i < 10 && !finished && error == null; i++) {
                AppHost.settle();
            }
        }
    }

    @Test
    public void multipartUploadThenRangedDownloadResumesPartialFile() throws Exception {
        byte[] apk = new byte[300_000];
        // The fixed seed gives the same 300,000 bytes every run, so the md5 and the byte-for-byte
        // comparisons are repeatable.
        new Random(7).nextBytes(apk);
        File apkFile = tmp.newFile("notes.apk");
        Files.write(apkFile.toPath(), apk);
        String md5 = Md5Hasher.fileMd5(apkFile.getPath());
        BackupAppInfo item = new BackupAppInfo("com.example.notes", "Notes");
        item.applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setApkPath(apkFile.getPath()).setMd5(md5));

        MultiPartUploadRequest upload = new ApkUploadRepository().buildUploadRequest(host.app, "token-1", item, false);
        // The upload's data is the md5 the server computed, so equality shows the apk part arrived
        // whole.
        assertEquals(md5, UploadManager.getInstance().uploadMultiPart(upload)
                .map(new ResponseToDataFunc<String>()).blockingFirst());

        List<ExtraApkInfoBean> infos = new ExtraApkInfoRepositoryImpl()
                .requestExtraInfo("token-1", Collections.singletonList(new PnMd5VcBean("com.example.notes", md5, "0")))
                .map(new ResponseToDataFunc<List<ExtraApkInfoBean>>()).blockingFirst();
        // One package was asked about, so exactly one info is expected. Its downloadUrl is reused
        // by all three downloads below.
        assertEquals(1, infos.size());

        // A third of the file is already there: only the rest is asked for and written after it.
        int done = apk.length / 3;
        File target = new File(tmp.getRoot(), "restore/com.example.notes_0.apk");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), Arrays.copyOf(apk, done));
        DownloadTask task = new DownloadTask(infos.get(0).downloadUrl, target.getPath(), true);
        // With 300,000 bytes, done is 100,000. The task starts at that offset, so only bytes
        // 100,000 to 299,999 are fetched and appended.
        task.setDownloadedLength(done);
        Outcome outcome = new Outcome();
        task.setListener(outcome);
        DownloadManager manager = DownloadManager.create();
        manager.start(task);
        outcome.await();
        assertNull(outcome.error);
        assertEquals(DownloadTask.TaskStatus.FINISH, task.getStatus());
        // Equality with the whole array shows the kept prefix was neither overwritten nor
        // duplicated.
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The task's total is taken from the first response, which held only the missing bytes.
        assertEquals(apk.length - done, task.getTotalSize());

        // Paused right after it starts, a download holds until it is resumed.
        File again = new File(tmp.getRoot(), "restore/again.apk");
        DownloadTask held = new DownloadTask(infos.get(0).downloadUrl, again.getPath(), true);
        Outcome heldOutcome = new Outcome();
        held.setListener(heldOutcome);
        manager.start(held);
        // This is read right after start and before any settle, so start itself must set the
        // status.
        assertEquals(DownloadTask.TaskStatus.DOWNLOADING, held.getStatus());
        manager.pause(held);
        // Gives the paused task a chance to run; finished must still be false afterwards.
        AppHost.settle();
        assertFalse(heldOutcome.finished);
        assertEquals(DownloadTask.TaskStatus.PAUSE, held.getStatus());
        manager.resume(held);
        heldOutcome.await();
        assertEquals(DownloadTask.TaskStatus.FINISH, held.getStatus());
        // again.apk had no partial content, so the whole file is fetched and must equal the
        // source.
        assertArrayEquals(apk, Files.readAllBytes(again.toPath()));

        // A file the cloud does not hold ends in onError with the server's status.
        String missing = infos.get(0).downloadUrl.replace(md5, "0123456789abcdef0123456789abcdef");
        // Only the md5 segment of the address changes, so the request still reaches the same
        // server under the same path pattern.
        DownloadTask gone = new DownloadTask(missing, new File(tmp.getRoot(), "gone.apk").getPath(), true);
        Outcome goneOutcome = new Outcome();
        gone.setListener(goneOutcome);
        manager.start(gone);
        goneOutcome.await();
        // The error is cast to retrofit2's HttpException, so any other error type fails the test
        // with ClassCastException.
        assertEquals(404, ((HttpException) goneOutcome.error).code());
        assertEquals(DownloadTask.TaskStatus.ERROR, gone.getStatus());
    }

    @Test
    public void progressOfABodyWithoutALengthStaysAtZero() throws Exception {
        // A chunked answer: no length, so the task's total is -1.
        ResponseBody chunked = ResponseBody.create(MediaType.get("application/octet-stream"), -1,
                new Buffer().write(new byte[5000]));
        // -100 is a sentinel that no progress value takes, so ending at 0 shows the callback
        // actually ran.
        int[] reported = {-100};
        ProgressResponseBody body = new ProgressResponseBody(0, -1, chunked,
                (offset, progress, speed, isRunning) -> reported[0] = progress);
        // The source is taken before the pause, so the read that bytes() does below is the first
        // read after the interval.
        body.source();
        // Progress is reported on the first read after the interval.
        Thread.sleep(1600);
        assertEquals(5000, body.bytes().length);
        // With no known total, the progress reported for all 5000 bytes is 0.
        assertEquals(0, reported[0]);
    }
}
