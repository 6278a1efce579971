/*
 * Builds the multipart request that backs up one app. The app's icon is rendered to a PNG file and
 * wrapped as one part, the APK file is wrapped as a second part, and each part gets md5, size,
 * type and range headers. The whole request also carries device, package, version, auto-flag and
 * token headers. buildUploadRequest needs an access token obtained beforehand, and addAccessToken
 * sets that header again on a request already built. initSdk only creates the root app directory
 * and does not take part in request building.
 */
package com.meizu.desktopbackup.modules.backup.process.model.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.fileutil.Base64Coder;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.upload.FileUploadRequest;
import com.meizu.cloud.upload.MultiPartUploadRequest;
import com.meizu.cloud.upload.ProgressRequestBody;
import com.meizu.cloud.util.DeviceId;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.exception.BackupException;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.util.BackupPaths;
import com.meizu.desktopbackup.util.BitmapUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ApkUploadRepository implements UploadRepository {

    private static final String TAG = "ApkUploadRepository";

    /**
     * Every multipart request built here posts to this one endpoint; the two type strings below
     * fill each part's file-type header.
     */
    private static final String UPLOAD_URL = "https://backup.cloud.example/c/android/app2/newuploadapp";

    private static final String ICON_TYPE = "ico";
    private static final String APK_TYPE = "apk";

    /**
     * 先获取access_token成功后再进行此请求
     */
    @Override
    public MultiPartUploadRequest buildUploadRequest(Context context,
                                                     String token,
                                                     BackupAppInfo item,
                                                     boolean automatic) throws BackupException {
        //上传icon
        Drawable icon = AppIconProvider.getIcon(context, item.getPackageName());
        // An app with no icon falls back to the default app icon resource, so an icon part is
        // still built for it.
        Bitmap bitmap;
        if (icon == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sym_def_app_icon);
        } else {
            bitmap = BitmapUtils.drawableToBitmap(icon);
        }
        // The PNG goes to the backup directory and is named after the package, e.g.
        // com.example.app.png, so repeated calls for one package use the same file name.
        File iconFile = BitmapUtils.saveBitmap(BackupPaths.getBackupDir(), item.getPackageName() + ".png", bitmap);


        FileUploadRequest iconUploadRequest = new FileUploadRequest("", item.getPackageName() + "_icon", iconFile);

        // The listener writes the total length reported during upload back onto the request; the
        // anonymous class captures the local variable, which therefore has to stay effectively
        // final.
        iconUploadRequest.setProgressListener(new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long total, int percent, double speed) {
                iconUploadRequest.setLength(total);
            }
        });
        // The icon md5 is hashed from the freshly written file, whereas the apk md5 below is taken
        // from the item rather than computed here.
        String iconFileMd5 = Md5Hasher.fileMd5(iconFile.getAbsolutePath());
        long iconSize = iconFile.length();

        // The icon is always sent from offset 0.
        iconUploadRequest.addHeader("md5", iconFileMd5)
                .addHeader("file-size", String.valueOf(iconSize))
                .addHeader("file-type", ICON_TYPE)
                .addHeader("Content-Range", String.valueOf(0));


        String path = item.getApkPath();

        // An app without an APK path fails with code 30006, after its icon file has already been
        // written.
        if (TextUtils.isEmpty(path)) {
            throw new BackupException(item, 30006, item.getPackageName() + " : can not be read, skin upload !");
        }
        File apkFile = new File(path);
        FileUploadRequest apkUploadRequest = new FileUploadRequest("", item.getPackageName() + "_apk", apkFile);

        apkUploadRequest.setProgressListener(new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long total, int percent, double speed) {
                apkUploadRequest.setLength(total);
            }
        });
        long size = apkFile.length();
        String md5 = item.getMd5();
        // The apk part's Content-Range comes from item.getRange(), unlike the fixed 0 used for the
        // icon.
        apkUploadRequest.addHeader("md5", md5)
                .addHeader("file-size", String.valueOf(size))
                .addHeader("file-type", APK_TYPE)
                .addHeader("Content-Range", String.valueOf(item.getRange()));

        // The icon is added before the apk, so the parts keep that order in the multipart request.
        List<FileUploadRequest> requests = new ArrayList<>();
        requests.add(iconUploadRequest);
        requests.add(apkUploadRequest);

        MultiPartUploadRequest multiPartUploadRequest = new MultiPartUploadRequest(UPLOAD_URL, item.getPackageName() + "_apk_icon", requests);


        String pn = item.getPackageName();
        String vc = item.getVersionCode();
        String vn = item.getVersionName();
        // automatic becomes the header value 1 or 0.
        String isAuto = String.valueOf(automatic ? 1 : 0);
        String name = "";
        try {
            // The apk display name is Base64-encoded before it goes into a header; if encoding
            // throws, the name header is sent as an empty string.
            name = Base64Coder.encode(new String(item.getApkName().getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException exception) {
            //never happened
            Logger.info(TAG, "[" + item.getApkName() + "] apk name cannot encode to utf-8");
        }

        // The token header is already set here, so addAccessToken is only needed to set it again
        // on an existing request.
        multiPartUploadRequest.addHeader("imei", DeviceId.getDeviceId(context))
                .addHeader("sn", DeviceId.getSerial())
                .addHeader("pn", pn)
                .addHeader("vc", vc)
                .addHeader("vn", vn)
                .addHeader("auto", isAuto)
                .addHeader("name", name)
                .addHeader("access_token", token);

        return multiPartUploadRequest;

    }


    @Override
    public void addAccessToken(String token, MultiPartUploadRequest request) {
        request.addHeader("access_token", token);
    }


    public static void initSdk() {
        FileUtils.createDirs(AppPaths.ROOT_DIR);
    }
}
