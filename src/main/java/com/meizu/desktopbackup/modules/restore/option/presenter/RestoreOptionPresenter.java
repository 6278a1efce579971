/*
 * Loads the restore data for one device, version and type and reports which parts can be restored.
 * requestLauncherData chains several steps: a token fetch, a download of the launcher data file,
 * loading its apps into the shared RestoreSession, and a request for icon and download URLs for
 * the entries not yet done. On the main thread the URLs are written into the session, and the view
 * receives flags for three settings files plus the total entry count. A failure ends in
 * showNetworkError for a ServerException and in showLoadError otherwise.
 */
package com.meizu.desktopbackup.modules.restore.option.presenter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.exception.ResponseException;
import com.meizu.cloud.exception.ServerException;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.download.StreamChecker;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.common.bean.LauncherApkInfoBean;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.restore.entry.RestoreAppEntry;
import com.meizu.desktopbackup.modules.restore.entry.RestoreSession;
import com.meizu.desktopbackup.modules.restore.process.model.apkinfo.ExtraApkInfoBean;
import com.meizu.desktopbackup.modules.restore.process.model.apkinfo.ExtraApkInfoRepository;
import com.meizu.desktopbackup.modules.restore.process.model.config.RestoreConfigSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreOptionPresenter implements RestoreOptionContract.Presenter {

    private static final String TAG = "RestoreOptionPresenter";

    private RestoreOptionContract.RestoreOptionView view;

    private RestoreConfigSource restoreConfigRepository;

    private ExtraApkInfoRepository extraApkInfoRepository;

    /**
     * The same singleton that RestoreAppsActivity reads, so the entries loaded here are the ones
     * that screen lists.
     */
    private RestoreSession restoreManager;

    public RestoreOptionPresenter(RestoreOptionContract.RestoreOptionView view, RestoreConfigSource repository, ExtraApkInfoRepository extraRepository) {
        this.view = Preconditions.checkNotNull(view, "restoreOptionView can not be null");
        this.restoreConfigRepository = Preconditions.checkNotNull(repository, "restoreConfigRepository can not be null");
        this.extraApkInfoRepository = Preconditions.checkNotNull(extraRepository, "extraApkInfoRepository can not be null");
        restoreManager = RestoreSession.getInstance();
    }

    @Override
    public void loadLauncherData(String device, int version, String type) {
        requestLauncherData(device, version, type);
    }

    private void requestLauncherData(final String device, final int version, final String type) {
        // showLoading runs immediately on the caller's thread, before any step of the chain below.
        view.showLoading();
        // The chain is bound to the view's lifecycle through bindToLifecycle, subscribes on the io
        // scheduler and observes on the main thread. Every map and flatMap below therefore runs
        // off the main thread, while both consumers run on it.
        AuthTokenProvider.getInstance().getTokenAsync(false)
                .flatMap(new Function<String, Publisher<ResponseBody>>() {
                    @Override
                    public Publisher<ResponseBody> apply(String token) throws Exception {
                        Logger.debug(TAG, "request launcher data, params: token = " + token
                                + ", device = " + device + ", version = " + version + ", type = " + type);
                        return restoreConfigRepository.requestRestoreFile(token, device, version, type);
                    }
                })
                .map(new Function<ResponseBody, List<LauncherApkInfoBean>>() {
                    @Override
                    public List<LauncherApkInfoBean> apply(ResponseBody response) throws Exception {
                        // A body that is not a stream becomes a ResponseException. The exception
                        // skips the rest of the chain and reaches the error consumer.
                        if (!StreamChecker.isStream(response)) {
                            throw new ResponseException(ResponseException.ResponseCodes.CODE_NOT_STREAM, "response is not stream");
                        }
                        Logger.debug(TAG, "request launcher data success!");
                        // These steps run in sequence inside one map call. The body is copied to
                        // LAUNCHER_DATA_PATH first, then the stored config is deleted, then the
                        // launcher apps are loaded.
                        FileUtils.copy(response.source(), new File(AppPaths.LAUNCHER_DATA_PATH));
                        restoreConfigRepository.deleteConfig();
                        return restoreConfigRepository.loadLauncherApps();
                    }
                })
                .map(new Function<List<LauncherApkInfoBean>, List<RestoreAppEntry>>() {
                    @Override
                    public List<RestoreAppEntry> apply(List<LauncherApkInfoBean> launcherApkInfoBeen) throws Exception {
                        // Only entries not yet done move on, so extra info is requested just for
                        // apps still to restore.
                        restoreManager.loadEntries(launcherApkInfoBeen);
                        return restoreManager.getNotDoneEntries();
                    }
                })
                .map(new Function<List<RestoreAppEntry>, List<PnMd5VcBean>>() {
                    @Override
                    public List<PnMd5VcBean> apply(List<RestoreAppEntry> restoreAppEntries) throws Exception {
                        List<PnMd5VcBean> pnMd5VcBeen = new ArrayList<>();
                        for (RestoreAppEntry entry : restoreAppEntries) {
                            pnMd5VcBeen.add(new PnMd5VcBean(entry.getPackageName(), entry.getMd5(), entry.getVersionCode()));
                        }
                        return pnMd5VcBeen;
                    }
                })
                .flatMap(new Function<List<PnMd5VcBean>, Publisher<ApiResponse<List<ExtraApkInfoBean>>>>() {
                    @Override
                    public Publisher<ApiResponse<List<ExtraApkInfoBean>>> apply(List<PnMd5VcBean> pnMd5VcBeen) throws Exception {
                        Logger.debug(TAG, "request extra apk info, pnMd5VcBeen = " + pnMd5VcBeen.toString());
                        // With no pending entries the network call is skipped. A response carrying
                        // an empty list is emitted instead, so the chain still reaches
                        // ResponseToDataFunc and the success consumer.
                        if (pnMd5VcBeen.size() == 0) {
                            return Flowable.just(buildEmptyExtraApkInfoResult());
                        }
                        // The token here is taken with getToken(false), separately from the async
                        // fetch at the start of the chain.
                        return extraApkInfoRepository.requestExtraInfo(AuthTokenProvider.getInstance().getToken(false), pnMd5VcBeen);
                    }
                })
                .map(new ResponseToDataFunc())
                .compose(view.getLifecycleProvider().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ExtraApkInfoBean>>() {
                    @Override
                    public void accept(List<ExtraApkInfoBean> extraApkInfoBeen) throws Exception {
                        Logger.debug(TAG, "request extra apk info success! extraApkInfoBeen = " + extraApkInfoBeen.toString());
                        // Each returned item is matched to a session entry by package name and
                        // given its icon and download URLs. The icon URL is what AppItemCreator
                        // loads for apps that are not installed.
                        for (ExtraApkInfoBean infoBean : extraApkInfoBeen) {
                            RestoreAppEntry.EntryUpdate entryUpdate = new RestoreAppEntry.EntryUpdate()
                                    .setIconUrl(infoBean.iconUrl)
                                    .setApkUrl(infoBean.downloadUrl);
                            restoreManager.updateEntry(infoBean.packageName, entryUpdate);
                        }
                        // Each settings flag is true when its file exists. The apps count is the
                        // size of all session entries, done or not.
                        boolean personal = FileUtils.exists(AppPaths.PERSONAL_DATA_PATH);
                        boolean notification = FileUtils.exists(AppPaths.NOTIFY_SETTINGS_PATH);
                        boolean assist = FileUtils.exists(AppPaths.ASSIST_SETTINGS_PATH);
                        view.showSettingsState(personal, notification, assist, restoreManager.getEntries().size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "load launcher data error, exception: " + throwable.toString());
                        // Only a ServerException maps to the network error; every other throwable
                        // shows the generic load error.
                        if (throwable instanceof ServerException) {
                            view.showNetworkError();
                        } else {
                            view.showLoadError();
                        }
                    }
                });
    }

    @android.support.annotation.NonNull
    private ApiResponse<List<ExtraApkInfoBean>> buildEmptyExtraApkInfoResult() {
        ApiResponse<List<ExtraApkInfoBean>> apiResponse = new ApiResponse<>();
        apiResponse.setCode(200);
        apiResponse.setMessage("success");
        apiResponse.setData(new ArrayList<ExtraApkInfoBean>());
        return apiResponse;
    }

}
