// Stand-in for the hidden platform interface android.content.pm.IPackageInstallObserver, which android-all 15 lacks.
package android.content.pm;

import android.os.Binder;
import android.os.RemoteException;

/**
 * Receives the result of an install. Only what the app implements: the callback and the Stub it
 * extends.
 */
public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, no binder transaction here reaches packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
    }
}
