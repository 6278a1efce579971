/*
 * Backs up the quick wakeup settings to a file. On each reset the settings are exported to a
 * string, the chain waits DELAY_MS, writes the string to ASSIST_FILE and reports the outcome on
 * the main thread. A failed write deletes the file and rethrows, so the error consumer runs. Both
 * outcomes reach the listener only when checkState returns END. No Disposable is kept, so a stop
 * just sets the base flag, and the finished chain then reports STOP through checkState.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

import android.content.Context;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.fileutil.FileUtils;
import com.meizu.desktopbackup.BackupApplication;
import com.meizu.desktopbackup.config.AppPaths;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;
import com.meizu.desktopbackup.settings.SettingsBackupHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AssistProcessor extends BaseProcessor {

    private static final String TAG = "BAssistProcessor";

    public AssistProcessor(Context context, BackupSession config, BackupAppInfo item, ProcessCallback listener) {
        super(context, config, item, listener);
    }

    @Override
    protected void reset() {
        super.reset();
        backupAssist();
    }

    private void backupAssist() {
        // The export runs on the calling thread while the chain is assembled, because the argument
        // is evaluated before Flowable.just is called.
        Flowable.just(SettingsBackupHelper.exportQuickWakeupSettings(BackupApplication.getAppContext()))
                .delay(DELAY_MS, TimeUnit.MILLISECONDS)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        try {
                            Logger.debug(TAG, "backup assist str = " + s);
                            // Writes the exported text to the fixed assist path, replacing what a
                            // previous run left there.
                            FileUtils.writeFile(s, AppPaths.ASSIST_FILE);
                        } catch (IOException e) {
                            // Deleting the file keeps a partly written copy out of the backup, and
                            // rethrowing sends the IOException to the error consumer.
                            e.printStackTrace();
                            FileUtils.deleteFile(AppPaths.ASSIST_FILE);
                            throw e;
                        }
                        // The path is emitted only to complete the chain; the success consumer
                        // does not read it.
                        return AppPaths.ASSIST_FILE;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A pause or stop during the write turns a success into an onPause or
                        // onStop report from checkState.
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onSuccess(item);
                            Logger.debug(TAG, "backup assist success");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (checkState(TAG) == ProcessResult.END) {
                            listener.onError(item);
                            Logger.info(TAG, "backup assist error, exception = " + throwable.toString());
                        }
                    }
                });
    }
}
