/*
 * Covers SplashActivity's first launch and SelectLanguageLearningActivity's language choice. Both
 * share state through ReferenceControl: the get-started flag decides whether the splash leads to
 * language selection or to Home. nextStarted polls the application's queue of started activities
 * in 50 ms steps and skips entries with no component. The first test grants the storage permission
 * by calling the activity's result callback directly, then launches a second splash with the flag
 * set. The second test picks English in the dialog and checks that the label, the saved code and
 * the flag follow.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch and the first-run choice of the learning language. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLanguageTest {
    /**
     * Robolectric's application for this test; started-activity queues and preferences are read
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted(long maxMillis) throws Exception {
        Intent next = null;
        // Stops at the first intent that names a component or when time runs out, returning null
        // on timeout; 5000 ms allows at most 100 rounds.
        for (long t = 0; t < maxMillis && next == null; t += 50) {
            AppTestSupport.settle(50);
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) next = null; // the permission prompt
        }
        return next;
    }

    @Test
    public void launchAsksPermissionCopiesDbThenFirstRunOrHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Before the grant, the only request is for external storage and no database has been
        // copied yet.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(Util.getDatabasePath(app));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The test calls the result callback itself with a granted result, as the system would
        // after the user accepts.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = nextStarted(5000);
        // With no get-started flag saved, the first run goes to language selection and the splash
        // finishes itself.
        assertEquals(SelectLanguageLearningActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the DB lands where the content reader looks
        assertNotNull(Util.getDatabasePath(app));

        // later run: permission held, flag saved -> Home after the 1 s delay
        ReferenceControl.setGetStarted(app, true);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission was granted earlier, so this launch asks for nothing and goes on straight
        // away.
        assertNull(shadowOf(again).getLastRequestedPermission());
        next = nextStarted(5000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void chooseLearningLanguageThenGetStarted() {
        SelectLanguageLearningActivity activity = Robolectric.buildActivity(SelectLanguageLearningActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.tv_language_learning);
        // Arabic is the label shown before any choice is saved.
        assertEquals("Arabic", label.getText().toString());

        activity.findViewById(R.id.fr_select_language_learning).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Arabic", "English"}, shadowOf(dialog).getItems());
        // The dialog lists Arabic then English and checks the current choice, index 0.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Choosing item 1 updates the label, stores the code "en" and closes the dialog in one
        // step.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("English", label.getText().toString());
        assertEquals("en", ReferenceControl.getLanguageCodeLearning(app));
        assertFalse(dialog.isShowing());

        assertFalse(ReferenceControl.isGetStarted(app));
        // Get started saves the flag, starts Home and finishes this screen, so later splashes skip
        // this page.
        activity.findViewById(R.id.btn_get_start).performClick();
        assertTrue(ReferenceControl.isGetStarted(app));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
