// Stand-in for the maker's flyme.support.v7.app.AppCompatActivity (not served anywhere): a
// FragmentActivity whose content sits in the overlay decor of stubs/res/layout/flyme_decor_overlay.xml,
// with the first commit's WindowDecorActionBar over it as the support action bar. A subclass whose
// getDecorLayout() gives the app-bar decor (flyme_decor_coordinator.xml) gets WindowDecorActionBar2.
// The visible action items of the activity's options menu show on the bar.
package flyme.support.v7.app;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.ActionMenuItem;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import flyme.support.v7.res.R;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.widget.ActionBarCoordinatorLayout;
import flyme.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ViewGroup contentParent;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private MenuBuilder optionsMenu;

    @Override
    public void setContentView(int layoutResID) {
        ensureDecor();
        contentParent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentParent);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        ensureDecor();
        contentParent.removeAllViews();
        contentParent.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureDecor();
        contentParent.removeAllViews();
        contentParent.addView(view, params);
        onContentChanged();
    }

    /**
     * The bar is made on first use. A window with FLAG_FULLSCREEN counts as a full-screen theme,
     * for which the bar leaves the content in place when it shows or hides.
     */
    public ActionBar getSupportActionBar() {
        if (actionBar == null) {
            ensureDecor();
            boolean fullScreen = (getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            actionBar = contentParent.getParent() instanceof ActionBarCoordinatorLayout
                    ? new WindowDecorActionBar2(this) : new WindowDecorActionBar(this, fullScreen);
        }
        return actionBar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionBar != null) {
            actionBar.onConfigurationChanged(newConfig);
        }
    }

    /**
     * As the maker's bar does, the options menu is made and prepared again and its visible action
     * items show on the bar; a tap reaches onOptionsItemSelected through onMenuItemSelected.
     */
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        if (toolbar == null) {
            return;
        }
        if (optionsMenu == null) {
            optionsMenu = new MenuBuilder(this);
            optionsMenu.setCallback(new MenuBuilder.MenuBuilderCallback() {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                    return AppCompatActivity.this.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
            });
        }
        optionsMenu.clear();
        if (!onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, optionsMenu)
                || !onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, optionsMenu)) {
            optionsMenu.clear();
        }
        toolbar.setMenu(optionsMenu);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbar != null) {
            toolbar.setWindowTitle(title);
        }
    }

    /**
     * The window decor the content goes into: the overlay decor, or the app-bar decor
     * R.layout.flyme_decor_coordinator for WindowDecorActionBar2.
     */
    protected int getDecorLayout() {
        return R.layout.flyme_decor_overlay;
    }

    /**
     * Puts the decor into the window once. As in the support library, the decor's content frame
     * takes the id android.R.id.content from the window's own frame, so the bar finds it there.
     * The bar's home view reports android.R.id.home to onOptionsItemSelected, through
     * onMenuItemSelected as the platform's own bar does. As the platform's window does, the
     * options menu is first made once the decor is in place, on the next pass of the looper.
     */
    private void ensureDecor() {
        if (contentParent != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) getLayoutInflater().inflate(getDecorLayout(), null);
        contentParent = (ViewGroup) decor.findViewById(R.id.flyme_content_frame);
        View windowContent = getWindow().findViewById(android.R.id.content);
        windowContent.setId(View.NO_ID);
        contentParent.setId(android.R.id.content);
        super.setContentView(decor);

        toolbar = (Toolbar) decor.findViewById(R.id.action_bar);
        toolbar.setWindowTitle(getTitle());
        final ActionMenuItem homeItem = new ActionMenuItem(this, 0, android.R.id.home, 0, 0, getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, homeItem);
            }
        });
        decor.post(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }
}
