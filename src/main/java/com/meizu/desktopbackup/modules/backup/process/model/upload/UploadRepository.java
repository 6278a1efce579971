/*
 * Contract for building an app's multipart backup upload request from an item and an access token,
 * and for setting the token header again on a request already built.
 */
package com.meizu.desktopbackup.modules.backup.process.model.upload;

import android.content.Context;

import com.meizu.cloud.upload.MultiPartUploadRequest;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;

public interface UploadRepository {
    /**
     * 先获取access_token成功后再进行此请求
     */
    MultiPartUploadRequest buildUploadRequest(Context context,
                                              String token,
                                              BackupAppInfo item,
                                              boolean automatic) throws BackupException;

    void addAccessToken(String token, MultiPartUploadRequest request);
}
