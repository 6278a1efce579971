// Stand-in for the maker's app update SDK: its start-up hook, with nothing to start here.
package com.meizu.update;

import android.content.Context;

public class UpdateInitializer {
    public static void init(Context context) {
    }
}
