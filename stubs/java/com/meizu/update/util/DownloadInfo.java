// Stand-in for the maker's app update SDK: what to download for a plugin update.
package com.meizu.update.util;

public class DownloadInfo {
}
