/*
 * Builds the backup session's app list, then asks the server which of those apps need uploading.
 * startInit lists installed packages on an io thread and wraps each one as a BackupAppInfo. It
 * hashes each APK on io, while session updates and progress callbacks run on the main thread, one
 * item per request(1). checkApks then reads the session's pending apps and sends each one's
 * package, MD5 and version code with an auth token. It writes each result back into the session.
 * The index, totalCount and subscription fields are shared by the stages of one startInit run, and
 * reset clears them when the run ends.
 */
package com.meizu.desktopbackup.modules.backup.option.init;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

import com.meizu.cloud.account.AuthTokenProvider;
import com.meizu.cloud.fileutil.Md5Hasher;
import com.meizu.cloud.log.Logger;
import com.meizu.cloud.request.mapper.ResponseToDataFunc;
import com.meizu.cloud.request.converter.ApiResponse;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.R;
import com.meizu.desktopbackup.common.bean.PnMd5VcBean;
import com.meizu.desktopbackup.settings.BackupSettings;
import com.meizu.desktopbackup.helper.AppIconProvider;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkRequester;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkResultBean;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class BackupOptionIniter {

  private static final String TAG = "BackupOptionIniter";
  /**
   * Set in the onSubscribe consumer and used by each onNext to request the next item; null again
   * after reset.
   */
  private Subscription subscription;
  /**
   * Number of progress callbacks sent so far in the current run; compared with totalCount so the
   * last package does not report twice.
   */
  private int index;
  private int totalCount;
  private Context context;
  private BackupSession backupSession;
  private List<PackageInfo> packageInfos;
  private CheckApkRequester checkApkRepository;

  /**
   * Only checkApkRepository is checked for null; the given context is the one used for the package
   * scan and the check request.
   */
  public BackupOptionIniter(Context context, BackupSession backupSession,
      CheckApkRequester checkApkRepository) {
    this.context = context;
    this.backupSession = backupSession;
    this.checkApkRepository =
        Preconditions.checkNotNull(checkApkRepository, "checkApkRepository can not be null");
  }

  /**
   * @param context 收集用户勾选选项信息
   */
  public void collectOptions(Context context) {
    // The personal entry is added first and only when that setting is on, so the list holds either
    // three or four entries.
    List<BackupAppInfo> optionInfos = new ArrayList<>();
    //add user
    if (BackupSettings.getInstance(context).isPersonalOptionEnabled()) {
      optionInfos.add(new BackupAppInfo("PERSONAL", BackupApplication.getAppContext()
          .getString(R.string.personal_option)));
    }
    // add option info
    optionInfos.add(new BackupAppInfo("NOTIFICATION_STATUS_BAR",
        BackupApplication.getAppContext().getString(R.string.notification_status_bar_option)));
    optionInfos.add(new BackupAppInfo("ASSIST", BackupApplication.getAppContext()
        .getString(R.string.navigation_shortcuts)));
    optionInfos.add(new BackupAppInfo("DESKTOP", BackupApplication.getAppContext()
        .getString(R.string.launcher_layout)));
    backupSession.setSelectedApps(optionInfos);
  }

  /**
   * @param callback 开始检查用户勾选选项
   */
  public Disposable startInit(final IniterCallback callback) {
    // Called on the caller's thread before the stream is built or subscribed, so the loading state
    // shows before any work starts.
    if (callback != null) {
      callback.showLoading();
    }
    // Runs on io because of the subscribeOn below; it emits the whole package list once, and
    // flatMap splits it into single packages.
    return Flowable.create(new FlowableOnSubscribe<List<PackageInfo>>() {
      @Override public void subscribe(FlowableEmitter<List<PackageInfo>> e) throws Exception {
        // Pending apps from an earlier scan are dropped before the new list is counted.
        backupSession.clearPending();
        packageInfos = AppIconProvider.getInstalledPackages(context, false, false);
        // Resetting index and totalCount here lets the same initer run again after an earlier run
        // has finished.
        index = 0;
        totalCount = packageInfos.size();
        e.onNext(packageInfos);
        e.onComplete();
      }
    }, BackpressureStrategy.BUFFER).flatMap(new Function<List<PackageInfo>, Publisher<PackageInfo>>() {

      @Override public Publisher<PackageInfo> apply(List<PackageInfo> packageInfo) throws Exception {
        return Flowable.fromIterable(packageInfo);
      }

    }).observeOn(AndroidSchedulers.mainThread()).map(new Function<PackageInfo, BackupAppInfo>() {

      @Override public BackupAppInfo apply(PackageInfo packageInfo) throws Exception {
        BackupAppInfo backupAppInfo = new BackupAppInfo(packageInfo);
        // Only the first package reports progress from this stage, which raises index to 1; later
        // packages are reported from the subscriber. With three packages the callback sees 1 here,
        // then 2 and 3 from the first two onNext calls. The third onNext skips the callback
        // because index already equals totalCount.
        if (index == 0) {
          if (callback != null) {
            callback.onProgress(backupAppInfo, totalCount, ++index);
            Logger.verbose(TAG, "mIndex = " + index);
          }
        }
        return backupAppInfo;
      }
    }).observeOn(Schedulers.io()).map(new Function<BackupAppInfo, BackupAppInfo>() {
      // Hashing reads the APK file, so this stage is moved onto an io thread between the two
      // main-thread stages.
      @Override public BackupAppInfo apply(BackupAppInfo backupAppInfo) throws Exception {
        computeMd5(backupAppInfo);
        Logger.verbose(TAG, "compute md5");
        return backupAppInfo;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<BackupAppInfo>() {
      // Receives each hashed app on the main thread, in the order the packages were emitted.
      @Override public void accept(BackupAppInfo backupOptionInfo) throws Exception {
        backupSession.addApp(backupOptionInfo);
        Logger.verbose(TAG, "check entry end, package name = " + backupOptionInfo.getPackageName()
            + ", md5 = " + backupOptionInfo.getMd5() + ", is ignore = "
            + backupOptionInfo.isIgnored());
        if (index < totalCount) {
          if (callback != null) {
            callback.onProgress(backupOptionInfo, totalCount, ++index);
            Logger.verbose(TAG, "mIndex = " + index);
          }
        }
        // Requesting one more item only after this one is handled keeps a single package moving
        // through the chain at a time; without this request the stream stops after the first item.
        subscription.request(1);
      }
    }, new Consumer<Throwable>() {
      @Override public void accept(Throwable throwable) throws Exception {
        Logger.verbose(TAG, "error = " + throwable.toString());
        // Shared state is cleared before the callback is notified, on error here and on completion
        // below.
        reset();
        if (callback != null) {
          callback.onSessionError();
        }
      }
    }, new Action() {
      @Override public void run() throws Exception {
        Logger.verbose(TAG, "onComplete");
        reset();
        if (callback != null) {
          callback.onSessionSuccess();
        }
      }
    }, new Consumer<Subscription>() {
      @Override public void accept(Subscription s) throws Exception {
        // Stored before the first request so that onNext can use it; requesting 1 is what starts
        // the flow.
        subscription = s;
        subscription.request(1);
      }
    });
  }

  /**
   * Drops the package list and the subscription reference and zeroes both counters at the end of a
   * run.
   */
  private void reset() {
    packageInfos = null;
    subscription = null;
    index = 0;
    totalCount = 0;
  }

  /**
   * Ignored apps get no path or MD5. For every other app, the installed APK path is looked up by
   * package name and hashed, and both values are written back through the builder.
   */
  private void computeMd5(BackupAppInfo backupAppInfo) {
    if (!backupAppInfo.isIgnored()) {
      String path =
          AppIconProvider.getApkPath(BackupApplication.getAppContext(), backupAppInfo.getPackageName());
      String md5 = Md5Hasher.fileMd5(path);
      backupAppInfo
          .applyUpdate(new BackupAppInfo.BackupAppInfoBuilder().setApkPath(path).setMd5(md5));
    }
  }

  public Flowable<ArrayList<CheckApkResultBean>> checkApks() {

    // A token is fetched first, and the rest of the chain runs for each token emitted.
    return AuthTokenProvider.getInstance().getTokenAsync(false)
        .flatMap(new Function<String, Publisher<ApiResponse<ArrayList<CheckApkResultBean>>>>() {

          @Override public Publisher<ApiResponse<ArrayList<CheckApkResultBean>>> apply(
              String token) throws Exception {

            //没有需要检查的app
            if (backupSession.getPendingApps().size() == 0) {
              Logger.debug(TAG, "no need check apps(all are system app or ignore app)");
              return Flowable.just(buildSuccessResult());
            }

            List<PnMd5VcBean> pnMd5Beans = buildPnMd5List();

            Logger.debug(TAG,"has need check apps, start check！ pnMd5Beans: "+pnMd5Beans.toString());
            // The session's isDirty flag is passed to the request along with the package list.
            return checkApkRepository.requestCheckApps(context, token, pnMd5Beans, backupSession.isDirty());
          }
        }).map(new ResponseToDataFunc<ArrayList<CheckApkResultBean>>())
        .doOnNext(new Consumer<ArrayList<CheckApkResultBean>>() {
          @Override public void accept(ArrayList<CheckApkResultBean> list) throws Exception {
            // Each result is matched to a session app by package name, which is updated with its
            // upload flag, range and size.
            for (CheckApkResultBean result : list) {

              BackupAppInfo.BackupAppInfoBuilder backupAppInfoBuilder = new BackupAppInfo.BackupAppInfoBuilder()
                  .setNeedUpload(result.needUpload)
                  .setRange(result.range)
                  .setApkSize(result.size);
              backupSession.updateApp(result.packageName, backupAppInfoBuilder);
            }

            // Runs once, after all results are applied, so the list update sees every change.
            backupSession.updateListsAfterBackup();

          }
        }).doOnError(new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            // On any failure in the chain, the session's scanned state is cleared; the error still
            // reaches the subscriber.
            backupSession.clearScanned();
          }
        });

  }

  /**
   * One entry per pending app, in the session's order, carrying package name, MD5 and version
   * code.
   */
  private List<PnMd5VcBean> buildPnMd5List() {
    List<PnMd5VcBean> list = new ArrayList<>();
    for (BackupAppInfo backupAppInfo : backupSession.getPendingApps()) {
      String packageName = backupAppInfo.getPackageName();
      String versionCode = backupAppInfo.getVersionCode();
      String md5 = backupAppInfo.getMd5();
      list.add(new PnMd5VcBean(packageName, md5, versionCode));
    }
    return list;
  }

  /**
   * Shaped like a server reply with code 200, so it passes through the same ResponseToDataFunc
   * step as a real response.
   */
  @NonNull private ApiResponse<ArrayList<CheckApkResultBean>> buildSuccessResult() {
    ApiResponse<ArrayList<CheckApkResultBean>> result = new ApiResponse<>();
    result.setValue(new ArrayList<CheckApkResultBean>());
    result.setCode(200);
    result.setMessage("success");
    return result;
  }

  /**
   * showLoading is called on the caller's thread before the scan, and the other three on the main
   * thread; reset runs before onSessionSuccess or onSessionError.
   */
  public interface IniterCallback {

    void showLoading();

    void onProgress(BackupAppInfo backupOptionInfo, int total, int index);

    void onSessionSuccess();

    void onSessionError();

  }
}
