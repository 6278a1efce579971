/*
 * Wraps the package manager's hidden installPackage(Uri, IPackageInstallObserver, int, String),
 * reached by reflection on the runtime PackageManager class. The constructor fetches the
 * application's PackageManager once. Each installPackage call looks the method up again and
 * invokes it, turning any lookup or invocation failure into a logged false.
 */
package com.meizu.desktopbackup.modules.restore.process.install.apk.pm;

import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.meizu.desktopbackup.BackupApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageManagerInvoker {
    private String logTag = "PackageManagerInvoker";

    private PackageManager packageManager = null;
    public static final int FLAG_NONE = 0;

    //Install flag: allow overwriting of existing package
    public static final int FLAG_REPLACE_EXISTING = 2;

    public PackageManagerInvoker() {
        packageManager = BackupApplication.getAppContext().getPackageManager();
    }

    /**
     * Invokes the hidden PackageManager.installPackage through reflection.
     * @param uri url
     * @param observer observer
     * @param flag install flags
     * @param installerPackageName installerPackageName
     * @return true if the method was invoked
     */
    public boolean installPackage(Uri uri, IPackageInstallObserver observer, int flag, String installerPackageName){
        // True means only that the call returned; the install outcome arrives later through the
        // observer.
        boolean success = false;
        Class[] classes = new Class[]{
                Uri.class,
                IPackageInstallObserver.class,
                Integer.TYPE,
                String.class
        };


        Method installPackageMethod = null;

        try {
            // getMethod finds only public methods on the manager's concrete class and needs the
            // exact parameter types, with Integer.TYPE standing for the primitive int flag.
            installPackageMethod = packageManager.getClass().getMethod("installPackage", classes);
            installPackageMethod.invoke(packageManager, uri, observer, flag, installerPackageName);
            success = true;
        } catch (SecurityException e) {
            Log.e(logTag, "No permission to invoke PackageManager.installPackage", e);
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "No such method: PackageManager.installPackage", e);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Illegal argument to invoke PackageManager.installPackage", e);
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Illegal access to invoke PackageManager.installPackage", e);
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown by installPackage itself, which is logged and reported as
            // false like the lookup failures.
            Log.e(logTag, "Failed to invoke PackageManager.installPackage", e);
        }
        return success;
    }
}
