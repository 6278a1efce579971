// Stand-in for the maker's app update SDK: the query for a plugin update.
package com.meizu.update.util;

public class PluginUpdateInfo {
}
