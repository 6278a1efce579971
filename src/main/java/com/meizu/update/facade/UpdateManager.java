package com.meizu.update.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meizu.update.CdnCheckInfo;
import com.meizu.update.UpdateInfo;
import com.meizu.update.UpdateManagerImpl;
import com.meizu.update.UpdatePolicy;
import com.meizu.update.util.DownloadInfo;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Static facade: every method forwards to UpdateManagerImpl, fixing some arguments, so the
 * behaviour lives there.
 */
public class UpdateManager {
    /**
     * 检查更新
     * @param activity 当前运行中的Activity
     * @param callback 回调接口
     * @param updateTarget 指定的目标升级包名
     */
    @Deprecated
    public static void checkUpdate(Activity activity , CheckUpdateCallback callback , String updateTarget) {
        // A delay of -1 is the same value the non-delayed checkUpdate overloads pass.
        UpdateManagerImpl.checkUpdateForActivity(activity, callback, updateTarget , -1 );
    }
    
    /**
     * 检查更新
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void checkUpdate(final Context context , final UpdateCallback callback) {
        // Same call as checkUpdateDefault: delay -1 and force false.
        UpdateManagerImpl.checkUpdate(context,callback,-1,false);
    }
    
    /**
     * 检查更新
     * @param context 上下文
     * @param callback 回调接口
     */
    @Deprecated
    public static void checkUpdateDefault(Context context , UpdateCallback callback) {
        UpdateManagerImpl.checkUpdate(context,callback,-1,false);
    }
    
    /**
     * 检查更新，可以设定时间
     * @param context 上下文
     * @param callback 回调接口
     * @param delayMillis 时间毫秒
     */
    @Deprecated
    public static void checkUpdateWithDelayLegacy(Context context ,  UpdateCallback callback , long delayMillis) {
        // Identical to checkUpdateWithDelay; the delay is passed through unchanged.
        UpdateManagerImpl.checkUpdate(context,callback,delayMillis,false);
    }
    
    /**
     * 检查更新，可以设定时间
     * @param context 上下文
     * @param callback 回调接口
     * @param delay 时间毫秒
     */
    public static void checkUpdateWithDelay(Context context ,  UpdateCallback callback , long delay) {
        UpdateManagerImpl.checkUpdate(context,callback,delay,false);
    }
    
    /**
     * 强制检查更新
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void checkUpdateForced(Context context , UpdateCallback callback) {
        // The forced check passes delay 1 and force true, unlike the -1 and false of the normal
        // checks.
        UpdateManagerImpl.checkUpdate(context,callback,1,true);
    }
    
    /**
     * 展示更新对话框
     * @param activity 当前运行的Activity
     * @param updateInfo 升级包信息
     */
    public static void showUpdateDialog(Activity activity , UpdateInfo updateInfo) {
        // Shows the dialog without reporting whether it was shown; use tryShowUpdateDialog to
        // learn that.
        UpdateManagerImpl.showUpdateDialog(activity,null,updateInfo,false,null, null);
    }
    
    /**
     * 尝试展示更新对话框
     * @param activity 当前运行的Activity
     * @param updateInfo 升级包信息
     */
    public static boolean tryShowUpdateDialog(Activity activity , UpdateInfo updateInfo) {
        // The last two flags are false, true here and true, false in downloadUpdate; a non-null
        // policy means the update was handled.
        UpdatePolicy policy = UpdateManagerImpl.handleUpdate(activity,null,updateInfo,false,true);
        return policy != null;
    }

    public static boolean tryShowUpdateDialogWithText(Activity activity, UpdateInfo updateInfo,
            String actionText, String updateText) {
        // Same as tryShowUpdateDialog, but the two texts are passed through to the dialog path.
        UpdatePolicy policy = UpdateManagerImpl.handleUpdateWithText(activity,null,updateInfo,false,true, actionText, updateText);
        return policy != null;
    }

    /**
     * 下载升级包
     * @param context 上下文
     * @param updateInfo 升级包信息
     */
    public static UpdatePolicy downloadUpdate(Context context , UpdateInfo updateInfo) {
        // Same call as downloadUpdateSilently; only this variant returns the policy.
        return UpdateManagerImpl.handleUpdate(context, null, updateInfo, true,false);
    }

    /**
     * 静默下载升级包
     * 
     * @param context 上下文
     * @param updateInfo 升级包信息
     */
    public static void downloadUpdateSilently(Context context , UpdateInfo updateInfo) {
        // The returned policy is discarded.
        UpdateManagerImpl.handleUpdate(context,null,updateInfo,true,false);
    }
    
    /**
     * 清理
     */
    public static final void cleanUp(Context context) {
        UpdateManagerImpl.cleanUp(context);
    }
    
    /**
     * 检查指定包
     * @param context
     * @param packageName
     */
    public static final boolean checkPackage(Context context , String packageName) {
        return UpdateManagerImpl.checkPackage(context,packageName);
    }
    
    /**
     * 处理Intent消息
     * 
     * @param context
     * @param intent
     */
    public static final boolean handleIntent(Context context, Intent intent) {
        return UpdateManagerImpl.handleIntent(context,intent);
    }
    
    /**
     * 清空数据
     * @param context
     */
    public static final void clearData(Context context) {
        UpdateManagerImpl.clearData(context);
    }
    
    /**
     * 拉取升级信息
     * 
     * @param context 上下文
     * @param updateInfo 升级包信息
     * @param callback 拉取信息的结果回调
     */
    public static final void checkUpdateWithCallback(Context context,
            UpdateInfo updateInfo, TextCallback callback) {
        // Always passes force true; use checkUpdateWithCallbackAndForce to choose.
        UpdateManagerImpl.checkUpdateWithText(context, updateInfo, callback, true);
    }
    
    /**
     * 拉取升级信息
     * 
     * @param context 上下文
     * @param updateInfo 升级包信息
     * @param targetPackageName 指定的目标升级包名
     * @param callback 拉取信息的结果回调
     */
    public static final void checkUpdateForTarget(Context context,
            UpdateInfo updateInfo, String targetPackageName, TextCallback callback) {
        UpdateManagerImpl.checkUpdateWithTextForTarget(context, updateInfo, targetPackageName, callback);
    }
    
    /**
     * 拉取升级信息
     * 
     * @param context 上下文
     * @param updateInfo 升级包信息
     * @param callback 拉取信息的结果回调
     * @param force 是否强制更新
     */
    public static final void checkUpdateWithCallbackAndForce(Context context,
            UpdateInfo updateInfo, TextCallback callback, boolean force) {
        UpdateManagerImpl.checkUpdateWithText(context, updateInfo, callback, force);
    }
    
    /**
     * 有进度回调的升级接口。
     * 
     * @param context
     * @param updateInfo 升级包信息
     * @param targetPackageName 指定的目标升级包名
     * @param callback 下载更新包的结果回调
     */
    public static final void checkUpdateWithProgress(Context context,
            UpdateInfo updateInfo, String targetPackageName, ProgressCallback callback) {
        // Always passes force true; use checkUpdateWithProgressAndForce to choose.
        UpdateManagerImpl.checkUpdateWithProgress(context, updateInfo, targetPackageName, callback, true);
    }
    
    /**
     * 有进度回调的升级接口。
     * 
     * @param context
     * @param updateInfo 升级包信息
     * @param targetPackageName 指定的目标升级包名
     * @param callback 下载更新包的结果回调
     * @param force 是否强制更新
     */
    public static final void checkUpdateWithProgressAndForce(Context context,
            UpdateInfo updateInfo, String targetPackageName, ProgressCallback callback,
            boolean force) {
        UpdateManagerImpl.checkUpdateWithProgress(context, updateInfo, targetPackageName, callback, force);
    }
    
    /**
     * 注册监听下载状态的变化
     * 
     * @param context
     * @param listener
     */
    public static final void registerListener(Context context, DownloadStatusListener listener) {
        UpdateManagerImpl.registerListener(context, listener);
    }
    
    /**
     * 注销监听下载状态的变化
     * 
     * @param context
     * @param listener
     */
    public static final void unregisterListener(Context context, DownloadStatusListener listener) {
        UpdateManagerImpl.unregisterListener(context, listener);
    }
    
    /**
     * 开始插件升级
     * 
     * @param context
     * @param updatePolicy
     * @param downloadInfo
     */
    public static final void startPluginUpdate(Context context, PluginUpdateOptions updatePolicy,
            DownloadInfo downloadInfo) {
        // The parameter named updatePolicy is a PluginUpdateOptions, not an UpdatePolicy.
        UpdateManagerImpl.startPluginUpdate(context, updatePolicy, downloadInfo);
    }

    /**
     * 拉取插件升级信息
     * 
     * @param context 上下文
     * @param pluginUpdateInfo 参数对象
     * @param callback 拉取信息的结果回调
     */
    public static final void checkPluginUpdate(Context context,
            PluginUpdateInfo pluginUpdateInfo, TextCallback callback) {
        UpdateManagerImpl.checkPluginUpdate(context, pluginUpdateInfo, callback);
    }
    
    public static final List<UpdateInfo> getUpdateInfoList(Context context, List<String> packageNameList) {
        return UpdateManagerImpl.getUpdateInfoList(context, packageNameList);
    }

    /**
     * 展示更新对话框
     * @param activity 当前运行的Activity
     * @param updateInfo 升级包信息
     */
    @Deprecated
    public static void showUpdateDialogLegacy(Activity activity , UpdateInfo updateInfo) {
        UpdateManagerImpl.showUpdateDialogLegacy(activity,null,updateInfo);
    }


    /**
     * 传入要查询的包信息列表，返回UpdateInfo列表
     * @param context
     * @param nameList
     */
    public static List<UpdateInfo> getUpdateInfoForPackages(Context context, List<PackageInfo> nameList) {
        return UpdateManagerImpl.getUpdateInfoForPackages(context,nameList);
    }

    /**
     * 查询升级信息
     */
    public static List<UpdateInfo> getUpdateInfoForPackagesFiltered(Context context, List<PackageInfo> nameList, List<String> filter) {
        // filter is passed through alongside the package list.
        return UpdateManagerImpl.getUpdateInfoForPackagesFiltered(context,nameList,filter);
    }

    /**
     * 传入要查询的包名信息列表，返回CDN检查信息
     * @param context
     * @param nameList
     */
    public static CdnCheckInfo getCdnCheckInfo(Context context, List<PackageInfo> nameList){
        return UpdateManagerImpl.getCdnCheckInfo(context,nameList);
    }

    /**
     * 检查已安装的包
     * @param context
     * @param pkgSet
     */
    public static boolean checkInstalledPackages(Context context, HashMap<PackageInfo, String> pkgSet){
        return UpdateManagerImpl.checkInstalledPackages(context,pkgSet);
    }

    /**
     * 获取当前的升级信息
     * @param context
     */
    public static UpdateInfo getLastUpdateInfo(Context context){
        return UpdateManagerImpl.getLastUpdateInfo(context);
    }
}
