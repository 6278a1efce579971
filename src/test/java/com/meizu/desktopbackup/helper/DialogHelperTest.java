/*
 * Tests DialogHelper's dialog factories under Robolectric. Each test builds a dialog on a freshly
 * set-up Activity and checks its text and buttons through the window's decor view. It then clicks
 * a button or presses back and compares the ordered list of listener calls. The listeners from
 * record and recordDismiss all append to the shared calls list, so one expected string checks both
 * which listeners ran and their order. idle drains the main looper before each check, so callbacks
 * posted to the looper have run by then.
 */
package com.meizu.desktopbackup.helper;

import static com.meizu.desktopbackup.AppHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.text.Layout;
import android.widget.TextView;

import com.meizu.desktopbackup.R;

import flyme.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * DialogHelper's dialogs, built on the maker's AlertDialog stand-in: what they show and which
 * listener each button or the back key reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    /**
     * Rebuilt for every test in setUp, so no dialog window outlives its test.
     */
    private Activity activity;
    /**
     * Shared by every recording listener; cleared between the two dialogs of the first test so its
     * second check sees only the second dialog's calls.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() drives create, start and resume, so the dialogs below have a live window to
        // attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * NATIVE graphics gives real text measuring, which the line-count and ellipsis checks below
     * rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void okCancelDialogShowsTitleAndButtonsAndCallsBack() {
        // Long enough to wrap past two lines at the dialog's width.
        String title = "Cancel the backup? The apps already uploaded stay on the server, the rest are"
                + " left out, and the desktop layout is not backed up until the next backup runs.";
        AlertDialog dialog = DialogHelper.createOkCancelDialog(activity, title,
                record("ok"), record("cancel"), recordDismiss());
        assertTrue(dialog.isShowing());
        // The whole title shows, over more than two lines.
        idle();
        // getLayout stays null until a layout pass runs, hence the idle() just before.
        Layout layout = findText(dialog.getWindow().getDecorView(), title).getLayout();
        assertTrue(layout.getLineCount() > 2);
        // An ellipsis count of 0 on the last line means the end of the title is not cut off.
        assertEquals(0, layout.getEllipsisCount(layout.getLineCount() - 1));
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The positive label comes from the platform's own strings, the negative from the app's
        // resources.
        assertEquals(activity.getString(android.R.string.ok), positive.getText().toString());
        assertEquals(activity.getString(R.string.cancel), negative.getText().toString());
        assertTrue(positive.isShown() && negative.isShown());

        positive.performClick();
        idle();
        // record writes name plus the button code, so the positive click reads "ok -1" and is
        // followed by the dismiss.
        assertEquals("[ok " + DialogInterface.BUTTON_POSITIVE + ", dismiss]", calls.toString());
        assertFalse(dialog.isShowing());

        // The two-button form reaches its negative listener, and nothing else, on cancel.
        calls.clear();
        DialogHelper.showTwoButtonDialog(activity, "Quit?", "Quit", "Stay", record("quit"), record("stay"),
                recordDismiss(), false);
        // showTwoButtonDialog's result is not used here, so the dialog is fetched as the latest
        // shown one, and the next line makes sure it is not the first dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shown == dialog);
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative code is -2, giving "stay -2"; the quit listener never fires.
        assertEquals("[stay " + DialogInterface.BUTTON_NEGATIVE + ", dismiss]", calls.toString());
    }

    @Test
    public void alertDialogShowsMessageAndBackCancels() {
        AlertDialog dialog = DialogHelper.createAlertDialog(activity, "Restore failed", "No network",
                record("ok"), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        calls.add("cancel");
                    }
                }, recordDismiss());
        View decor = dialog.getWindow().getDecorView();
        assertNotNull(findText(decor, "Restore failed"));
        assertNotNull(findText(decor, "No network"));
        // A single OK button.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // The negative button exists but is not shown, so the dialog offers OK alone.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        // Back goes to the cancel listener and then the dismiss listener; the OK click listener is
        // never reached.
        dialog.onBackPressed();
        idle();
        assertEquals("[cancel, dismiss]", calls.toString());

        // An empty title is left out, so the message shows alone.
        AlertDialog untitled = DialogHelper.createAlertDialog(activity, "", "Only a message", null, null, null);
        // All three listeners may be null here without the dialog failing to build.
        assertNotNull(findText(untitled.getWindow().getDecorView(), "Only a message"));
        assertNull(findText(untitled.getWindow().getDecorView(), "Restore failed"));
    }

    /**
     * Builds a click listener that logs its name and the button code it receives.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add(name + " " + which);
            }
        };
    }

    private DialogInterface.OnDismissListener recordDismiss() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                calls.add("dismiss");
            }
        };
    }

    /**
     * Runs every task queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
