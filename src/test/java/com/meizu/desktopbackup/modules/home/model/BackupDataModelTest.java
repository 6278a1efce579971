/*
 * Uploads one desktop backup with the account's first token, then has the server refuse that token
 * and link a second one to the same user, and puts the second token on the account. Next it asks
 * for the backup list with the old token. The test passes only if that list call ends up holding
 * the second token and still returns the one uploaded record, so the refused request must have
 * been sent again under the new token.
 */
package com.meizu.desktopbackup.modules.home.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.mapper.ResponseToBooleanFunc;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.UploadManager;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.backup.process.model.config.BackupConfigRepositoryImpl;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account's token revoked between two requests against the cloud server stand-in: the next
 * request is answered with HTTP 401 and sent again with the account's fresh token.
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
    public void revokedTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        // Reads the token without forcing a fetch; the account set up by AppHost starts out
        // holding "token-1".
        String token = AuthTokenProvider.getInstance().getToken(false);
        assertEquals("token-1", token);
        BackupConfigRepositoryImpl repository = new BackupConfigRepositoryImpl();
        // Writes both databases and zips them, so the request built next has a desktop zip to
        // upload.
        repository.writeShellDb();
        repository.writeLauncherDb("[]");
        repository.zipDesktopFiles(AppPaths.LAUNCHER_DB_PATH, AppPaths.SHELL_DB_PATH);
        FileUploadRequest upload = repository.buildBackupRequest(host.app, token, "[DESKTOP]", false, 1000);
        // The upload has to succeed before the token is revoked, so the server already holds one
        // record for this user when the list is asked for.
        assertTrue(UploadManager.getInstance().uploadFile(upload).map(new ResponseToBooleanFunc()).blockingFirst());

        // The account hands out a new token for the same user; the old one is refused.
        host.server.revokeToken("token-1");
        host.server.linkToken("token-2", "token-1");
        // The fresh token is stored on the account under the "basic" type. The provider can only
        // pick up "token-2" from there, because the old token is still the one passed in below.
        AccountManager.get(host.app).setAuthToken(host.account, "basic", "token-2");

        // The stale "token-1" is passed on purpose, so the first list request is refused with 401
        // and has to be sent again.
        List<BackupRecordBean> records = new BackupDataModel()
                .getBackupList(token, DeviceId.getDeviceId(host.app), DeviceId.getSerial(), 0)
                .map(new ResponseToDataFunc<List<BackupRecordBean>>()).blockingFirst();
        // The provider hands out "token-2" after the list call, which shows the refusal led to a
        // new read of the account's token.
        assertEquals("token-2", AuthTokenProvider.getInstance().getToken(false));
        // One record is the upload made before the revoke, found under the new token.
        assertEquals(1, records.size());
    }
}
