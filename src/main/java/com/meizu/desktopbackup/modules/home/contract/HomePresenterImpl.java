/*
 * Drives the home screen's four server requests, which list backup records, delete a backup, fetch
 * server backup info and check whether the volume is exceeded, and reports each outcome to the
 * attached HomeView. Each public method forwards its arguments to a private request method. That
 * method first shows the matching loading state, then fetches an auth token with
 * getTokenAsync(false) and flatMaps it into a call on the BackupDataSource or the
 * VolumeExceedChecker. It then unwraps the ApiResponse, binds the stream to the view's lifecycle,
 * runs the work on the io scheduler and delivers results on the main thread. Each request has its
 * own error callback, and wherever a message is passed to the view it is non-null only when
 * isShowableError accepts the Throwable.
 */
package com.meizu.desktopbackup.modules.home.contract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;

import com.meizu.cloud.account.AccountException;
import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.exception.ServerException;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.request.mapper.ResponseToBooleanFunc;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.common.bean.LauncherConfigBean;
import com.meizu.desktopbackup.modules.backup.volumeexceed.VolumeExceedChecker;
import com.meizu.desktopbackup.modules.backup.volumeexceed.VolumeExceedSource;
import com.meizu.desktopbackup.modules.home.model.BackupDataSource;
import com.meizu.desktopbackup.modules.home.model.BackupRecordBean;

import java.util.List;

import org.reactivestreams.Publisher;

public class HomePresenterImpl implements HomeContract.HomePresenter {

    private static final String TAG = "HomePresenter";
    /**
     * Cleared by detachView; every loading call and result callback reaches the view through this
     * field.
     */
    private HomeContract.HomeView view;

    private BackupDataSource repository;
    /**
     * Created here rather than passed in, so volume checks go through a VolumeExceedChecker.
     */
    private VolumeExceedSource backupService;

    public HomePresenterImpl(HomeContract.HomeView view, BackupDataSource repository) {
        this.view = Preconditions.checkNotNull(view);
        this.repository = Preconditions.checkNotNull(repository);
        this.backupService = new VolumeExceedChecker();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void listBackupRecords(String uid, String sessionId, int pageNum) {
        // Forwards unchanged: the private method sends uid as the imei, sessionId as the sn and
        // pageNum as the API version.
        requestBackupRecords(uid, sessionId, pageNum);
    }

    @Override
    public void deleteBackupRecord(String type, int pageNum) {
        // Forwards unchanged: type becomes the device identifier of the delete request and pageNum
        // its API version.
        requestDeleteBackupRecord(type, pageNum);
    }

    @Override
    public void checkServerBackupInfo(String imei, String flymeUid, int pageNum,
                                      boolean needToastWhenOperError) {
        fetchServerBackupInfo(imei, flymeUid, pageNum, needToastWhenOperError);
    }

    @Override
    public void checkVolumeExceed() {
        requestVolumeCheck();
    }

    /**
     * 检查备份容量是否超额
     */
    private void requestVolumeCheck() {
        // The loading state is shown synchronously before the token request starts, so the view
        // sees loading before either result callback.
        view.showVolumeLoading();
        // The token from getTokenAsync(false) feeds the volume check through flatMap; subscribeOn
        // below puts both the token call and the request on the io scheduler.
        AuthTokenProvider.getInstance().
                getTokenAsync(false).
                flatMap(new Function<String, Publisher<ApiResponse<Boolean>>>() {
                    @Override
                    public Publisher<ApiResponse<Boolean>> apply(String authToken) throws Exception {
                        Logger.debug(TAG, "check volume exceed");
                        return backupService.checkVolumeExceed(authToken, false);
                    }
                }).
                map(new ResponseToDataFunc()).
                compose(view.getLifecycleProvider().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isExceed) throws Exception {
                        Logger.debug(TAG, "check volume exceed success, isExceed = " + isExceed);
                        view.showVolumeExceed(isExceed);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "check volume exceed error, exception = " + throwable.toString());
                        // A ResponseException with code 198002 passes its own message; a
                        // ResponseException with any other code, or any other Throwable, passes
                        // null.
                        String errorMsg = isShowableError(throwable) ? throwable.getMessage() : null;
                        view.showVolumeExceedError(errorMsg);
                    }
                });
    }

    private void fetchServerBackupInfo(final String imei, String sessionId, final int apiVersion,
                                       final boolean needToastWhenOperError) {
        // needToastWhenOperError plays no part in the request itself and is only carried through
        // to both view callbacks.
        view.showServerBackupLoading();
        AuthTokenProvider.getInstance().
                getTokenAsync(false).
                flatMap(new Function<String, Publisher<ApiResponse<BackupRecordBean>>>() {
                    @Override
                    public Publisher<ApiResponse<BackupRecordBean>> apply(String authToken) throws Exception {
                        Logger.debug(TAG, "check backup server info, params: imei = " + imei
                                + ", version = " + apiVersion);
                        return repository.checkBackup(authToken, imei, sessionId, apiVersion);
                    }
                }).
                map(new ResponseToDataFunc()).
                compose(view.getLifecycleProvider().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<BackupRecordBean>() {
                    @Override
                    public void accept(BackupRecordBean serverBackupInfo) throws Exception {
                        Logger.debug(TAG, "check backup server info success, serverBackupInfo = "
                                + serverBackupInfo.toString());
                        view.showServerBackupInfo(serverBackupInfo, needToastWhenOperError);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "checkServerBackupInfo error, exception = " + throwable.toString());
                        String errorMsg = isShowableError(throwable) ? throwable.getMessage() : null;
                        view.showServerBackupError(needToastWhenOperError, errorMsg);
                    }
                });
    }

    /**
     * 删除备份
     *
     * @param imei        手机设备号
     * @param apiVersion 版本号
     */
    private void requestDeleteBackupRecord(final String imei, final int apiVersion) {
        view.showDeleteLoading();
        AuthTokenProvider.getInstance().
                getTokenAsync(false).
                flatMap(new Function<String, Publisher<ApiResponse<LauncherConfigBean>>>() {
                    @Override
                    public Publisher<ApiResponse<LauncherConfigBean>> apply(String authToken) throws Exception {
                        Logger.debug(TAG, "del backup record, params: device = " + imei
                                + ", version = " + apiVersion);
                        // Only the device identifier and version vary between calls, because the
                        // category argument is always DESKTOP.
                        return repository.deleteBackup(authToken, "DESKTOP", imei, apiVersion);
                    }
                }).
                map(new ResponseToBooleanFunc()).
                compose(view.getLifecycleProvider().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    // This chain maps the response with ResponseToBooleanFunc rather than
                    // ResponseToDataFunc. The callback therefore receives a Boolean, and the
                    // Boolean is not inspected.
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        Logger.debug(TAG, "del backup config success");
                        view.showDeleteSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, token errors included, ends in showDeleteError, which
                        // carries no message, unlike the other requests.
                        view.showDeleteError();
                        Logger.info(TAG, "delBackupRecord error, msg = " + throwable.toString());
                    }
                });
    }

    /**
     * 查阅所有备份配置项信息
     *
     * @param imei       手机设备号
     * @param sessionId  设备 sn
     * @param apiVersion 版本号
     */
    private void requestBackupRecords(String imei, String sessionId, final int apiVersion) {
        view.showListLoading();
        AuthTokenProvider.getInstance().
                getTokenAsync(false).
                flatMap(new Function<String, Publisher<ApiResponse<List<BackupRecordBean>>>>() {
                    @Override
                    public Publisher<ApiResponse<List<BackupRecordBean>>> apply(String authToken) throws Exception {
                        Logger.debug(TAG, "list backup records, params: imei = " + imei
                                + ", sn = " + sessionId + ", version = " + apiVersion);
                        return repository.getBackupList(authToken, imei, sessionId, apiVersion);
                    }
                }).
                map(new ResponseToDataFunc()).
                compose(view.getLifecycleProvider().bindToLifecycle()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<List<BackupRecordBean>>() {
                    @Override
                    public void accept(List<BackupRecordBean> backupRecords) throws Exception {
                        // An empty list counts as success with no records and goes to
                        // showEmptyRecords rather than showBackupRecords.
                        if (backupRecords.size() == 0) {
                            Logger.debug(TAG, "list backup record success, but has not record");
                            view.showEmptyRecords();
                        } else {
                            Logger.debug(TAG, "list backup record success, records = " + backupRecords.toString());
                            view.showBackupRecords(backupRecords);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "listBackupRecords error, msg = " + throwable.toString());
                        // Only the listing request uses handleError, so only it can raise the auth
                        // error or open an account intent.
                        handleError(throwable);
                    }
                });
    }

    /**
     * A ServerException shows only the auth error. Any other failure shows an error message, null
     * unless isShowableError accepts it. An AccountException of type INTENT then also hands its
     * intent to the view to open.
     */
    private void handleError(Throwable throwable) {
        if (throwable instanceof ServerException) {
            view.showAuthError();
        } else {
            String errorMsg = isShowableError(throwable) ? throwable.getMessage() : null;
            view.showErrorMessage(errorMsg);
            if (throwable instanceof AccountException) {
                AccountException accountException = (AccountException) throwable;
                if (accountException.getErrorType() == AccountException.ErrorType.INTENT) {
                    Intent intent = accountException.getIntent();
                    view.openIntent(intent);
                }
            }
        }
    }

    /**
     * Returns true only for a ResponseException whose code is 198002. Every other Throwable,
     * including a ResponseException with another code, is treated as not showable, so callers pass
     * null instead of its message.
     */
    private boolean isShowableError(Throwable throwable) {
        boolean isShowableError = false;
        if ((throwable instanceof ResponseException)) {
            int errorCode = ((ResponseException) throwable).getCode();
            if (errorCode == 198002) {
                isShowableError = true;
            }
        }
        return isShowableError;
    }
}
