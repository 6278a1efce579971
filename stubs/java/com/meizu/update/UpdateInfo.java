// Stand-in for the maker's app update SDK: the result of an update check.
package com.meizu.update;

public class UpdateInfo {
    /** Whether a newer version exists; always false here, as there is no update server. */
    public boolean mExistsUpdate;
}
