/*
 * Drives the backup option screen from the shared BackupSession. startBackupCheck runs the
 * initer's package scan; when the scan succeeds it chains into checkApps. checkApps asks the
 * server about the pending apps, then shows counts read from the session's lists. Option toggles
 * and button states read and write the same session. cancelCheck disposes whichever of the two
 * streams is current.
 */
package com.meizu.desktopbackup.modules.backup.option.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.util.Preconditions;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.modules.backup.option.init.BackupOptionIniter;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkRequester;
import com.meizu.desktopbackup.modules.backup.process.model.apkinfo.CheckApkResultBean;

import java.util.ArrayList;

public class BackupOptionPresenter implements BackupOptionContract.Presenter {

  private static final String TAG = "BackupOptionPresenter";
  private BackupSession backupSession;
  private BackupOptionIniter initer;
  private BackupOptionContract.BackupOptionView view;
  private Disposable checkSubscription;

  /**
   * The view must be non-null; the session is the shared instance, and the initer is given the
   * application context.
   */
  public BackupOptionPresenter(BackupOptionContract.BackupOptionView backupOptionView,
      CheckApkRequester checkApkRepository) {
    view = Preconditions.checkNotNull(backupOptionView, "backupOptionView can not be null");
    backupSession = BackupSession.getInstance();
    initer = new BackupOptionIniter(BackupApplication.getAppContext(), backupSession,
        checkApkRepository);
  }

  @Override public void startBackupCheck() {
    Logger.debug(TAG, "start manual backup: doStartCheckApp");
    // checkSubscription holds the scan, then the app check started on its success.
    checkSubscription = initer.startInit(new BackupOptionIniter.IniterCallback() {
      @Override public void showLoading() {
        view.showLoading();
      }

      @Override public void onProgress(BackupAppInfo backupOptionInfo, int total, int index) {
        view.showProgress(backupOptionInfo, total, index);
      }

      // The app check starts only after the scan stream has completed and reset its state.
      @Override public void onSessionSuccess() {
        Logger.debug(TAG, "manual backup init backup session success, start check apps");
        checkApps();
      }

      @Override public void onSessionError() {
        Logger.info(TAG, "manual backup init backup session error");
        view.showError();
      }
    });

  }

  private void checkApps() {

    // Bound to the view's lifecycle so the stream ends with the screen; the server call runs on io
    // and results arrive on the main thread.
    checkSubscription = initer.checkApks().compose(view.getLifecycleProvider().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ArrayList<CheckApkResultBean>>() {
          @Override public void accept(ArrayList<CheckApkResultBean> list) throws Exception {

            // These counts are read after the initer's doOnNext has applied the results, so they
            // reflect the server's answer.
            int allBackupSize = backupSession.getPendingApps().size();
            int ignoreBackupSize = backupSession.getIgnoredApps().size();
            int selectedBackupSize = backupSession.getPausedPendingApps().size();
            int overVolumeBackupSize = backupSession.getFlaggedApps().size();

            view.showCheckCounts(allBackupSize, ignoreBackupSize, selectedBackupSize, overVolumeBackupSize);
            Logger.debug(TAG, "manual backup check apps success! "
                + "allBackupSize = " + allBackupSize
                + ", ignoreBackupSize = " + ignoreBackupSize
                + ", selectedBackupSize = " + selectedBackupSize
                + ", overVolumeBackupSize = " + overVolumeBackupSize);
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable throwable) throws Exception {
            view.showError();
            Logger.info(TAG, "manual backup check apps error, exception = " + throwable.toString());
          }
        });

  }

  @Override public void loadOptions(Context context) {
    initer.collectOptions(context);
  }

  @Override public void updateOption(String id, boolean check) {
    // Only the selected flag is changed; the entry is found by id within the session's selected
    // apps list.
    BackupAppInfo.BackupAppInfoBuilder builder = new BackupAppInfo.BackupAppInfoBuilder().setSelected(check);
    backupSession.updateAppInList(backupSession.getSelectedApps(), id, builder);
  }

  @Override public void updateButtons() {
    // Start stays enabled unless the pending and flagged counts are equal: with 5 pending and 5
    // flagged it is off, with 5 pending and 3 flagged it is on.
    boolean startCheckEnabled =
        backupSession.getPendingApps().size() != backupSession.getFlaggedApps().size();
    // Continue is enabled only when at least one paused pending app exists.
    boolean continueBackupEnabled = backupSession.getPausedPendingApps().size() != 0;
    view.setButtonsEnabled(startCheckEnabled, continueBackupEnabled);
  }

  @Override public void cancelCheck() {
    // Clearing the field after dispose makes a second call do nothing.
    if (checkSubscription != null && !checkSubscription.isDisposed()) {
      checkSubscription.dispose();
      checkSubscription = null;
    }
  }

}
