// Stand-in for the maker's app update SDK: how an update is handled; never produced here.
package com.meizu.update;

public class UpdatePolicy {
}
