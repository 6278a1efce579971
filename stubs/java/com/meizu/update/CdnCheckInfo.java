// Stand-in for the maker's app update SDK: the CDN check result for a list of packages; never produced here.
package com.meizu.update;

public class CdnCheckInfo {
}
