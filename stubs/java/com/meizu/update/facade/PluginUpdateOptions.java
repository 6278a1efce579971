// Stand-in for the maker's app update SDK: the options of a plugin update, part of its facade.
package com.meizu.update.facade;

public class PluginUpdateOptions {
}
