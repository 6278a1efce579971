package com.meizu.desktopbackup;

/**
 * The styleables the widgets read by index (see res/values/attrs_home.xml for the index order).
 */
public final class StyleableRes {

    public static final class styleable {
        public static final int[] HookViewStyle = R.styleable.HookViewStyle;
        public static final int[] RefreshView = R.styleable.RefreshView;
        public static final int[] OptionItemView = R.styleable.OptionItemView;
    }
}
