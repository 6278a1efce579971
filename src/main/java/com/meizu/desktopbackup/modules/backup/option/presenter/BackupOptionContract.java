/*
 * Pairs the backup option screen's view with its presenter. The presenter scans and checks apps,
 * then drives the view through progress, count, button and error calls. The view supplies the
 * lifecycle provider that binds the presenter's streams to the screen.
 */
package com.meizu.desktopbackup.modules.backup.option.presenter;

import android.content.Context;

import com.meizu.cloud.base.lifecycle.BasePresenter;
import com.meizu.cloud.base.lifecycle.BaseView;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

public interface BackupOptionContract {

  interface BackupOptionView extends BaseView {

    LifecycleProvider<ActivityEvent> getLifecycleProvider();

    void showProgress(BackupAppInfo info, int total, int index);

    /**
     * The four counts arrive in the order the presenter reads them from the session's lists.
     */
    void showCheckCounts(int allBackupSize, int ignoreBackupSize, int selectedBackupSize, int overVolumeCount);

    void setButtonsEnabled(boolean startBackupEnabled, boolean ignoreSelectedEnabled);

    void showError();

    void showLoading();

  }

  interface Presenter extends BasePresenter {
    // start check app

    void startBackupCheck();

    // load options
    void loadOptions(Context context);

    // update option status
    void updateOption(String id, boolean check);

    // enable buttons according to the session's app lists
    void updateButtons();

    // cancel check app, unsubscribe rx
    void cancelCheck();

  }

}
