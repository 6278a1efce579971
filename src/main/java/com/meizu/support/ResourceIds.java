package com.meizu.support;

public final class ResourceIds {
    // Declare things private to prevent users from trying to instantiate R instances.
    private ResourceIds() { }

    public static final class StringResources {
        private StringResources() { }

        /**
         * Fixed constant; it does not follow changes to the generated resource ids.
         */
        public static final int app_name = 0x7f0f0026;
    }
}
