// Stand-in for the maker's app update SDK: the callback of the activity-bound update check, part of its facade; never called here.
package com.meizu.update.facade;

public interface CheckUpdateCallback {
}
