// Stand-in for the maker's app update SDK: the listener for download and install status, part of its facade.
package com.meizu.update.facade;

public interface DownloadStatusListener {
    void onStatusChanged(int status, boolean hasDownload);

    void onProgressChanged(int progress);
}
