/*
 * Configures a Flyme support ActionBar through a fluent builder. newBuilder captures the Activity
 * and sets defaults, the setters change fields, and build or apply pushes every field onto the
 * Activity's support action bar in one pass. Because every setting is applied on each call, a
 * value never set on the builder goes back to its default; for example, hide-on-scroll becomes
 * false.
 */
package com.meizu.desktopbackup.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.desktopbackup.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

/**
 * actionbar 帮助类
 */
public class ActionBarHelper {

    // custom apply the config to the toolbar
    public static ActionBar applyToolbarConfig(ActionBarBuilder builder) {

        // Returns null and changes nothing when the Activity has no support action bar, so callers
        // must check the result.
        ActionBar actionBar = builder.activity.getSupportActionBar();
        if (null != actionBar) {
            // whether set custom up navigation icon
            actionBar.setDisplayHomeAsUpEnabled(builder.homeAsUpEnabled);

            // The indicator is set only when up navigation is on; otherwise navigationIconRes is
            // not used.
            if (builder.homeAsUpEnabled) {
                // navigation icon
                actionBar.setHomeAsUpIndicator(builder.navigationIconRes);
            }

            // whether show the title
            actionBar.setDisplayShowTitleEnabled(builder.showTitle);

            // title text
            actionBar.setTitle(builder.title);

            // whether custom the title view (title view and title text)
            actionBar.setDisplayShowCustomEnabled(builder.customViewEnabled);

            // The custom view follows the same rule: it is installed only when enabled, and a null
            // customView is passed through as given.
            if (builder.customViewEnabled) {
                // custom view
                actionBar.setCustomView(builder.customView);
            }

            // whether change to hide on scroll mode
            actionBar.setHideOnContentScrollEnabled(builder.hideOnScroll);

            // A null background leaves the bar's current drawable in place instead of clearing it.
            if (builder.background != null) {
                // background drawable
                actionBar.setBackgroundDrawable(builder.background);
            }

            // show or hide the action bar
            if (builder.visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        return actionBar;
    }

    public static ActionBarBuilder newBuilder(AppCompatActivity activity) {
        return new ActionBarBuilder(activity);
    }

    /**
     * Holds one full ActionBar configuration. The constructor is private, so instances come only
     * from newBuilder.
     */
    public static class ActionBarBuilder {

        private boolean homeAsUpEnabled;
        private boolean showTitle;
        private boolean customViewEnabled;
        private boolean hideOnScroll;
        private boolean visible;
        private int navigationIconRes;

        private View customView;
        private Drawable background;
        private CharSequence title;

        private AppCompatActivity activity;

        private ActionBarBuilder(AppCompatActivity activity) {
            this.activity = activity;
            this.homeAsUpEnabled = true;
            this.navigationIconRes = R.drawable.mz_titlebar_ic_back_dark;
            this.showTitle = true;
            // The title is read from the Activity when the builder is made. A later change to the
            // Activity title is not picked up unless setTitle is called.
            this.title = activity.getTitle();
            this.customViewEnabled = false;
            this.hideOnScroll = false;
            this.background = null;
            this.visible = true;
        }

        public ActionBarBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public ActionBarBuilder setHomeAsUpEnabled(boolean homeAsUpEnabled) {
            this.homeAsUpEnabled = homeAsUpEnabled;
            return this;
        }

        public ActionBarBuilder setHomeAsUp(boolean homeAsUpEnabled) {
            return setHomeAsUpEnabled(homeAsUpEnabled);
        }

        public ActionBarBuilder setNavigationIconRes(int navigationIconRes) {
            this.navigationIconRes = navigationIconRes;
            return this;
        }

        public ActionBarBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public ActionBarBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public ActionBarBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ActionBarBuilder setTitle(int title) {
            return setTitleRes(title);
        }

        public ActionBarBuilder setTitleRes(int title) {
            // The resource is resolved to text at once through the Activity, so the id must name a
            // string resource or getString throws.
            this.title = activity.getString(title);
            return this;
        }

        public ActionBarBuilder setCustomViewEnabled(boolean customViewEnabled) {
            this.customViewEnabled = customViewEnabled;
            return this;
        }

        public ActionBarBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public ActionBarBuilder setHideOnScroll(boolean hideOnScroll) {
            this.hideOnScroll = hideOnScroll;
            return this;
        }

        public ActionBar build() {
            // build and apply are the same call. Either can be called again after more setters to
            // re-apply the whole configuration.
            return ActionBarHelper.applyToolbarConfig(this);
        }

        public ActionBar apply() {
            return build();
        }

    }

}
