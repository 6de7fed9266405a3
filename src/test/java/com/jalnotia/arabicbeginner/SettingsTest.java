/*
 * Walks HomeActivity's settings fragment: openSettings clicks the side-menu entry and returns the
 * fragment's view, text reads a row label, and choose taps a row and then an item in the newest
 * AlertDialog. The single test checks the initial labels, then that the sound and interval choices
 * update both the label and the stored preference. It also checks that each language choice saves
 * a code and leaves the controller holding a new activity instance, so settings must be reopened
 * on that instance.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.fragment.SettingFragment;

import eaglecs.lib.common.UtilLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Fails unless the fragment tagged "fragment" is a SettingFragment after the click, so a menu
     * entry that opens another screen is caught here.
     */
    private static View openSettings(HomeActivity home) throws Exception {
        home.findViewById(R.id.menu_setting).performClick();
        AppTestSupport.settle(500);
        Fragment f = home.getFragmentManager().findFragmentByTag("fragment");
        assertTrue(f instanceof SettingFragment);
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Taps a row, then the given item of the chooser dialog it opens.
    private static void choose(View root, int rowId, int item) throws Exception {
        root.findViewById(rowId).performClick();
        // The latest dialog is used, so this depends on the row click having shown its chooser
        // synchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppTestSupport.settle(500);
    }

    @Test
    public void rowsShowSettingsAndChoosersSaveAndShowNewValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.copyDatabase(app);
        AppTestSupport.installAudio(app);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View s = openSettings(home);
        assertEquals("English", text(s, R.id.tv_language));
        assertEquals("Arabic", text(s, R.id.tv_language_learning));
        assertEquals("Default", text(s, R.id.tv_sound_remind));
        assertEquals("30 minutes", text(s, R.id.tv_interval_remind));

        choose(s, R.id.ln_sound_remind, 2);
        assertEquals("Bell", text(s, R.id.tv_sound_remind));
        // Sound and interval go through the library's ReferenceControl, while language codes go
        // through the app's own class of the same name imported above. Sound item 2 is stored as 2
        // and shown as Bell.
        assertEquals(2, eaglecs.lib.controler.ReferenceControl.getSoundRemind(app));
        choose(s, R.id.ln_interval_remind, 2);
        assertEquals("1.5 hours", text(s, R.id.tv_interval_remind));
        // Interval item 2 is stored as 3 half-hour units and shown as 1.5 hours: 3 × 30 minutes.
        assertEquals(3, eaglecs.lib.controler.ReferenceControl.getIntervalHaftHourReminder(app));

        // Language choices are saved and recreate the screen.
        choose(s, R.id.ln_select_language_learning, 1);
        assertEquals("en", ReferenceControl.getLanguageCodeLearning(app));
        // The activity was recreated, so the old home and its views are stale; both home and s are
        // fetched again.
        assertNotSame(home, controller.get());
        home = controller.get();
        // The app title follows the learning language, which is now English.
        assertEquals("Learn English", text(home.getWindow().getDecorView(), R.id.tv_appname));
        s = openSettings(home);
        assertEquals("English", text(s, R.id.tv_language_learning));

        choose(s, R.id.ln_choose_language, 0);
        assertEquals("ar", UtilLanguage.getLanguageCode(app));
        assertNotSame(home, controller.get());
        s = openSettings(controller.get());
        assertEquals("العربية", text(s, R.id.tv_language));
        // The interval chosen before both recreations is still shown, so it survives language
        // changes.
        assertEquals("1.5 hours", text(s, R.id.tv_interval_remind));
    }
}
