// Stand-in for the maker's usage statistics SDK (statsapp v3): the kind of caller, kept under the shrunk name the app calls.
package com.meizu.statsapp.v3;

public enum e {
    APP
}
