package com.meizu.desktopbackup.modules.home.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.request.mapper.ResponseToBooleanFunc;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;
import com.meizu.desktopbackup.modules.restore.process.model.config.RestoreConfigImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * A desktop backup against the cloud server stand-in, through the app's own requests: the zip
 * uploaded as the backup's desktop step sends it, then listed, checked, downloaded as restore
 * fetches it, and deleted. On the way the token is revoked: the next request is answered with
 * HTTP 401 and sent again with the account's fresh token.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupDataModelTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void uploadListCheckDownloadDeleteWithTokenRefresh() throws Exception {
        String token = AuthTokenProvider.getInstance().getToken(false);
        assertEquals("token-1", token);
        BackupConfigRepositoryImpl repository = new BackupConfigRepositoryImpl();
        repository.writeShellDb();
        repository.writeLauncherDb("[]");
        repository.zipDesktopFiles(AppPaths.LAUNCHER_DB_PATH, AppPaths.SHELL_DB_PATH);
        File zip = new File(AppPaths.DESKTOP_ZIP_PATH);
        FileUploadRequest upload = repository.buildBackupRequest(host.app, token, "[DESKTOP]", false, 1000);
        assertTrue(UploadManager.getInstance().uploadFile(upload).map(new ResponseToBooleanFunc()).blockingFirst());

        // The account hands out a new token for the same user; the old one is refused.
        host.server.revokeToken("token-1");
        host.server.linkToken("token-2", "token-1");
        AccountManager.get(host.app).setAuthToken(host.account, "basic", "token-2");

        BackupDataModel model = new BackupDataModel();
        String imei = DeviceId.getDeviceId(host.app);
        String sn = DeviceId.getSerial();
        List<BackupRecordBean> records = model.getBackupList(token, imei, sn, 0)
                .map(new ResponseToDataFunc<List<BackupRecordBean>>()).blockingFirst();
        assertEquals("token-2", AuthTokenProvider.getInstance().getToken(false));
        assertEquals(1, records.size());
        BackupRecordBean record = records.get(0);
        assertEquals(imei + "_" + sn, record.device);
        assertEquals("DESKTOP", record.type);
        assertEquals(40, record.version);
        assertEquals(Md5Hasher.fileMd5(zip.getPath()), record.fingerprint);
        assertEquals(1000 + zip.length(), record.size);

        token = "token-2";
        BackupRecordBean checked = model.checkBackup(token, imei, sn, 0)
                .map(new ResponseToDataFunc<BackupRecordBean>()).blockingFirst();
        assertEquals(record.device, checked.device);

        RestoreConfigImpl restore = new RestoreConfigImpl();
        // Read while the streamed response is open, as restore copies it.
        byte[] downloaded = restore.requestRestoreFile(token, record.device, record.version, record.type)
                .map(ResponseBody::bytes).blockingFirst();
        assertArrayEquals(Files.readAllBytes(zip.toPath()), downloaded);

        assertTrue(model.deleteBackup(token, record.type, record.device, 0)
                .map(new ResponseToBooleanFunc()).blockingFirst());
        assertTrue(model.getBackupList(token, imei, sn, 0)
                .map(new ResponseToDataFunc<List<BackupRecordBean>>()).blockingFirst().isEmpty());
        // Restore's download of a deleted record fails with the server's status.
        Throwable gone = restore.requestRestoreFile(token, record.device, record.version, record.type)
                .test().awaitDone(20, TimeUnit.SECONDS).errors().get(0);
        assertEquals(404, ((HttpException) gone).code());
    }
}
