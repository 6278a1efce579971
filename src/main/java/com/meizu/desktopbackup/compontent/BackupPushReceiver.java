/*
 * Receives push service callbacks. A registration with an id starts the update checker, and every
 * pass-through message is handed to UpdateManager.checkPackage; the remaining status callbacks
 * only log or do nothing.
 */
package com.meizu.desktopbackup.compontent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.log.Logger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.update.UpdateInitializer;
import com.meizu.update.facade.UpdateManager;

public class BackupPushReceiver extends MzPushMessageReceiver {

    private static final String TAG = "BackupPushReceiver";

    /**
     * UpdateInitializer.init runs only when pushId is non-empty; the id is logged either way, even
     * when it is null.
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        if (!TextUtils.isEmpty(pushId)) {
            //检查应用更新
            UpdateInitializer.init(context);
        }
        Logger.debug(TAG, "onRegister pushId = " + pushId);

    }

    /**
     * onUnRegister, onPushStatus and onUpdateNotificationBuilder are empty overrides, so
     * unregistering, switch changes and notification styling cause nothing here.
     */
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
    }

    /**
     * The message goes to UpdateManager.checkPackage unchecked and before logging, so a null or
     * empty message reaches it as is.
     */
    @Override
    public void onMessage(Context context, String message) {
        //接收服务器推送的透传消息

        UpdateManager.checkPackage(context, message);

        Logger.debug(TAG, "onMessage message = " + message);

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.warn(TAG, "onRegisterStatus, registerStatus = " + registerStatus);

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger.warn(TAG, "onUnRegisterStatus " + unRegisterStatus);

    }


    /**
     * Unlike the other status callbacks, this one logs through android.util.Log at info level
     * rather than through Logger.
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.i(TAG, "onSubTagsStatus " + subTagsStatus);

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger.warn(TAG, "onSubAliasStatus " + subAliasStatus);

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }
}
