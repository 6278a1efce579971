/*
 * Forwards each backup presenter command, with its argument, to a RealBackupPresenter that it
 * builds from the given view. It keeps no other state and adds no checks, threading or ordering.
 * Each call therefore behaves exactly as the real presenter's method does.
 */
package com.meizu.desktopbackup.modules.backup.process.presenter;

import android.os.Bundle;

public class BackupPresenterDelegate implements BackupContract.BackupPresenter {


    private RealBackupPresenter realPresenter;

    /**
     * The view is handed straight to the real presenter, which also becomes the processor's
     * listener.
     */
    public BackupPresenterDelegate(BackupContract.BackupView view) {
        realPresenter = new RealBackupPresenter(view);
    }

    @Override
    public void start(Bundle bundle) {
        realPresenter.start(bundle);
    }

    @Override
    public void stop() {
        realPresenter.stop();
    }

    @Override
    public void retry() {
        realPresenter.retry();
    }

    @Override
    public void complete() {
        realPresenter.complete();
    }

    @Override
    public void pause() {
        realPresenter.pause();
    }

    @Override
    public void resume() {
        realPresenter.resume();
    }

    @Override
    public void logout(String msg) {
        realPresenter.logout(msg);
    }

    @Override
    public void showNotifyWhenBackground() {
        realPresenter.showNotifyWhenBackground();
    }

}
