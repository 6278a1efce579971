/*
 * Robolectric tests, with native graphics, that drive the flyme action bar through a real
 * BackupAppsActivity and through the AppBarActivity declared here, then read the outcome back from
 * the window's decor views. Each test starts from a BackupSession singleton that is reset and
 * seeded with one app, and tearDown resets it again so the shared state reaches no other test.
 * Work that the bar posts to the main looper, such as visibility changes, action-mode setup and
 * fragment commits, is flushed with idle(). checkTabs runs the same tab scenario against both bar
 * classes.
 */
package flyme.support.v7.app;

import static com.meizu.desktopbackup.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.desktopbackup.AppHost;
import com.meizu.desktopbackup.helper.ActionBarHelper;
import com.meizu.desktopbackup.modules.backup.apps.view.BackupAppsActivity;
import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;
import com.meizu.desktopbackup.modules.backup.model.BackupSession;

import flyme.support.v7.res.R;
import flyme.support.v7.view.ActionMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The action bar of the app's screens: BackupAppsActivity on BaseActivity and the
 * AppCompatActivity stand-in, whose ActionBarHelper settings reach WindowDecorActionBar and show
 * in the window's decor; and WindowDecorActionBar2 on the app-bar decor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowDecorActionBarTest {

    /**
     * Rebuilt in setUp for every test, after the session has been filled, so the app is already in
     * the session when the activity is created.
     */
    private BackupAppsActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The session is a process-wide singleton from getInstance, so an earlier test may have
        // left entries in it.
        BackupSession.getInstance().reset();
        // Built from this test package's own PackageInfo with flags 0. getPackageInfo throws
        // NameNotFoundException for an unknown package, which is why setUp declares throws
        // Exception.
        BackupSession.getInstance().addApp(
                new BackupAppInfo(app.getPackageManager().getPackageInfo(app.getPackageName(), 0)));
        // setup() takes the activity through create, start, postCreate, resume and visible.
        activity = Robolectric.buildActivity(BackupAppsActivity.class).setup().get();
        // Flushes whatever the bar posted while the activity was being set up, before any test
        // reads the decor.
        idle();
    }

    @After
    public void tearDown() {
        BackupSession.getInstance().reset();
    }

    @Test
    public void titleAndUpArrowShowInTheBarAndUpFinishes() throws Exception {
        // The bar is looked up from the decor view rather than from the content view.
        ViewGroup bar = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.action_bar);
        String title = activity.getString(com.meizu.desktopbackup.R.string.apps_label);
        TextView titleView = findText(bar, title);
        assertNotNull("title in the bar", titleView);
        // isShown is true only if the view and every ancestor are visible, so this also proves
        // that the bar itself is showing.
        assertTrue(titleView.isShown());
        // The up arrow is the bar's first view, with the helper's default icon.
        ImageView up = (ImageView) bar.getChildAt(0);
        assertTrue(up.isShown());
        // Compares ConstantState identity, which drawables loaded from the same resource share, so
        // no pixel comparison is needed.
        assertSame(activity.getDrawable(com.meizu.desktopbackup.R.drawable.mz_titlebar_ic_back_dark).getConstantState(),
                up.getDrawable().getConstantState());

        File png = AppHost.screenshot(activity, "action_bar");
        // decodeFile returns null for a missing or undecodable file, so a bad screenshot fails
        // here with a NullPointerException rather than with an assertion.
        assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);

        // Up goes through onOptionsItemSelected to the screen's back handling, which returns its
        // counts and finishes.
        up.performClick();
        // isFinishing becomes true as soon as finish() is called, so no idle is needed before this
        // check.
        assertTrue(activity.isFinishing());
        // The shadow reports the code that the screen passed to setResult.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void helperHidesAndShowsTheBar() {
        // Hiding and showing are checked on this container, which hiding sets to GONE.
        View container = activity.getWindow().getDecorView().findViewById(R.id.action_bar_container);
        // The bar returned by the first apply is the one queried after the second apply, so both
        // builders must configure the same ActionBar.
        ActionBar bar = ActionBarHelper.newBuilder(activity).setVisible(false).apply();
        idle();
        assertFalse(bar.isShowing());
        assertEquals(View.GONE, container.getVisibility());

        ActionBarHelper.newBuilder(activity).setVisible(true).apply();
        idle();
        assertTrue(bar.isShowing());
        assertEquals(View.VISIBLE, container.getVisibility());
        // A translation of 0 means the container is fully back in place, not merely set to
        // VISIBLE.
        assertEquals(0f, container.getTranslationY(), 0f);
    }

    @Test
    public void actionModeStartsShowsItsItemsAndFinishes() {
        // Records the callback order. The end state must be exactly create, the click on item 7,
        // then destroy, each once.
        final List<String> calls = new ArrayList<>();
        ActionMode.ActionModeCallback callback = new ActionMode.ActionModeCallback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                calls.add("create");
                // Item id 7 is what onActionItemClicked later records as "item 7".
                menu.add(0, 7, 0, "Delete");
                mode.setTitle("1 selected");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu is not changed here, so nothing needs refreshing.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                calls.add("item " + item.getItemId());
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                calls.add("destroy");
            }
        };
        ActionMode mode = activity.getSupportActionBar().startActionMode(callback);
        // Runs any posted work that shows the context bar before the decor is searched.
        idle();
        View decor = activity.getWindow().getDecorView();
        ViewGroup contextBar = (ViewGroup) decor.findViewById(R.id.action_context_bar);
        assertTrue(contextBar.isShown());
        assertNotNull(findText(contextBar, "1 selected"));
        // The click on the item's text must reach onActionItemClicked with id 7.
        findText(contextBar, "Delete").performClick();

        // Finishing the mode must call onDestroyActionMode, hide the context bar and bring the
        // normal bar back.
        mode.finish();
        idle();
        assertEquals("[create, item 7, destroy]", calls.toString());
        assertEquals(View.GONE, contextBar.getVisibility());
        assertTrue(decor.findViewById(R.id.action_bar).isShown());
        // A finished mode stays finished.
        mode.finish();
        assertEquals(3, calls.size());
    }

    /** An activity on the app-bar decor, whose bar is WindowDecorActionBar2. */
    public static class AppBarActivity extends AppCompatActivity {
        @Override
        protected int getDecorLayout() {
            // Swapping in the coordinator decor is what gives this activity a
            // WindowDecorActionBar2.
            return R.layout.flyme_decor_coordinator;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A plain TextView as content, because only the decor is under test.
            setContentView(new TextView(this));
        }
    }

    @Test
    public void tabsCommitTheirTransactionsAndComeBackToTheSavedTab() {
        // The same tab scenario runs first on the BackupAppsActivity bar, then on the bar from the
        // app-bar decor.
        checkTabs(activity, activity.getSupportActionBar());

        AppBarActivity appBar = Robolectric.buildActivity(AppBarActivity.class).setup().get();
        // This cast throws ClassCastException if the coordinator decor does not produce a
        // WindowDecorActionBar2.
        WindowDecorActionBar2 bar = (WindowDecorActionBar2) appBar.getSupportActionBar();
        checkTabs(appBar, bar);
        // With the title shown the tabs stay out of the toolbar, before and after a configuration
        // change; embedded, they are in it.
        View decor = appBar.getWindow().getDecorView();
        assertNull(decor.findViewById(R.id.mz_action_bar_tab_scroll_view));
        bar.onConfigurationChanged(new Configuration());
        assertNull(decor.findViewById(R.id.mz_action_bar_tab_scroll_view));
        bar.setDisplayShowTitleEnabled(false);
        bar.setHasNonEmbeddedTabs(true);
        bar.onConfigurationChanged(new Configuration());
        assertNotNull(decor.findViewById(R.id.mz_action_bar_tab_scroll_view));
    }

    /**
     * Three tabs whose listeners add a fragment named after the tab; C is selected, tab mode left,
     * A removed and tab mode entered again.
     */
    private static void checkTabs(Activity activity, ActionBar bar) {
        // Mode 2 enters tab navigation and mode 0 leaves it, matching the platform ActionBar's
        // TABS and STANDARD constants.
        bar.setNavigationMode(2);
        for (final String name : new String[] {"A", "B", "C"}) {
            // Each tag is the tab's name, and the final check identifies the selected tab by that
            // tag.
            bar.addTab(bar.newTab().setTag(name).setTransactionTabListener(new ActionBar.TransactionTabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    // Each selection adds an empty Fragment, tagged with the tab's name, to the
                    // transaction that the bar commits.
                    ft.add(new Fragment(), name);
                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }
            }));
        }
        // A's fragment exists only because adding the first tab selected it. Selecting index 2
        // then adds C's fragment.
        bar.selectTab(bar.getTabAt(2));
        // Fragment commits are asynchronous, so the fragments can be found only after the looper
        // has run.
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("A"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("C"));

        bar.setNavigationMode(0);
        // A is removed while the bar is out of tab mode, which shifts C from index 2 to index 1.
        bar.removeTabAt(0);
        bar.setNavigationMode(2);
        // Re-entering tab mode must restore the saved tab, C, despite that shift of index.
        assertEquals("C", bar.getSelectedTab().getTag());
    }

    @Test
    public void appBarDecorBarStaysShownAndItsModeTakesTitlesByResource() {
        AppBarActivity appBar = Robolectric.buildActivity(AppBarActivity.class).setup().get();
        idle();
        ActionBar bar = appBar.getSupportActionBar();
        // A non-zero height needs the layout pass that setup and idle have already run.
        assertTrue(bar.getHeight() > 0);
        assertTrue(bar.isShowing());
        bar.setShowDuration(100);
        // Read without idling, so changing the show duration must leave the bar shown at once.
        assertTrue(bar.isShowing());

        ActionMode mode = bar.startActionMode(new ActionMode.ActionModeCallback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The title and subtitle are set by resource id, and the assertions compare them
                // with the strings those ids resolve to.
                mode.setTitle(com.meizu.desktopbackup.R.string.apps_label);
                mode.setSubtitle(com.meizu.desktopbackup.R.string.app_name);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // toString is needed because getTitle returns a CharSequence.
        assertEquals(appBar.getString(com.meizu.desktopbackup.R.string.apps_label), mode.getTitle().toString());
        assertEquals(appBar.getString(com.meizu.desktopbackup.R.string.app_name), mode.getSubtitle().toString());
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due by then,
        // including work posted with a delay within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
