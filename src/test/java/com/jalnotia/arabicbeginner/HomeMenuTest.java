/*
 * Robolectric tests of HomeActivity's side drawer, its menu items and the ad slot inside the
 * fragment tagged "fragment". Before each test, setUp prepares the database and audio through
 * AppTestSupport. launch builds an activity, runs it through setup and waits 300 ms. tap clicks a
 * menu view and hands back the next started intent, so each menu item can be checked by the intent
 * it fires. PaidHome always answers purchased, which puts the paid branch (ad slot hidden,
 * purchased toast) beside the default unpaid one.
 */
package com.jalnotia.arabicbeginner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.jalnotia.arabicbeginner.fragment.FavoriteFragment;

import eaglecs.lib.awabeapp.JalnotiaAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu and the banner slot of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** Test-only paid app: billing answers purchased. */
    public static class PaidHome extends HomeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is already in place when HomeActivity
            // inflates its layout.
            setTheme(R.style.HomeTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean isPurchased() {
            // Answering true with no billing check sends every purchase check in HomeActivity down
            // its paid path.
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before any activity is launched, so HomeActivity's content and audio are ready when
        // its screens come up.
        AppTestSupport.copyDatabase(app);
        AppTestSupport.installAudio(app);
    }

    private static <T extends HomeActivity> T launch(Class<T> type) throws Exception {
        // setup() drives create, start, resume and visible; the 300 ms settle then lets delayed
        // start-up work run before the test looks at views.
        T home = Robolectric.buildActivity(type).setup().get();
        AppTestSupport.settle(300);
        return home;
    }

    // Taps a side-menu item and waits for its 300 ms Timer; returns the screen it starts.
    private static Intent tap(HomeActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        AppTestSupport.settle(500);
        // Robolectric removes the intent it returns and gives null when nothing was started, so
        // each tap sees only its own screen; the favourites test relies on the null.
        return shadowOf(home).getNextStartedActivity();
    }

    private static View adSlot(HomeActivity home) {
        // Looks inside whichever fragment is currently tagged "fragment", so after a fragment swap
        // it reads the new page's slot; it throws if that tag has no fragment or view.
        return home.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.lnAdmob);
    }

    @Test
    public void navigationButtonOpensAndClosesTheSideMenu() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        // Takes the first child of the content frame as the drawer, which holds only while the
        // layout's root view is the DrawerLayout.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        View nav = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation toggle is found as an ImageButton child of the toolbar; if there are
            // several, the last one wins, and if there is none, nav stays null and the click below
            // throws.
            if (toolbar.getChildAt(i) instanceof ImageButton) nav = toolbar.getChildAt(i);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        nav.performClick();
        // Without drawn frames the drawer's slide never advances, so isDrawerOpen would not
        // change.
        drawFrames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        nav.performClick();
        drawFrames(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    // Lets time pass drawing frames, as a device's renderer does: the drawer's slide advances on draws.
    private static void drawFrames(HomeActivity home) throws Exception {
        View decor = home.getWindow().getDecorView();
        // The bitmap matches the decor view, which setup has already measured; a zero width or
        // height would make createBitmap throw.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 20 rounds of 25 ms give 500 ms of clock time, each followed by a draw.
        for (int i = 0; i < 20; i++) {
            AppTestSupport.settle(25);
            decor.draw(new Canvas(frame));
        }
    }

    @Test
    public void menuItemsStartShareRateMailAndMoreApps() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        Intent share = tap(home, R.id.menu_share);
        // Share goes out wrapped in a chooser, so the SEND intent is read back from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.app_des), send.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = tap(home, R.id.menu_rating);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store entry built from this app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());

        Intent mail = tap(home, R.id.menu_mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.email_deverloper), mail.getDataString());

        Intent more = tap(home, R.id.menu_app_jalnotia);
        // More apps stays inside the app, so it is matched by component class rather than by
        // action.
        assertEquals(JalnotiaAppActivity.class.getName(), more.getComponent().getClassName());
    }

    @Test
    public void removeAdsWhileUnpaidOffersPurchaseThatStaysUnavailable() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        View slot = adSlot(home);
        // Unpaid, the slot stays visible but holds no child view in this environment.
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(0, ((ViewGroup) slot).getChildCount());

        home.findViewById(R.id.menu_remove_ads).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_buy_app).performClick();
        // settle(0) runs the work already queued on the main thread, which is where the purchase
        // attempt reports back.
        AppTestSupport.settle(0);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));
        // The failed purchase leaves the unpaid state unchanged.
        assertFalse(home.isPurchased());
    }

    @Test
    public void whenPaidAdSlotsAreHiddenAndRemoveAdsSaysPurchased() throws Exception {
        HomeActivity home = launch(PaidHome.class);
        // Paid, the slot is GONE from launch, and Remove ads only shows the purchased toast, with
        // no dialog.
        assertEquals(View.GONE, adSlot(home).getVisibility());
        home.findViewById(R.id.menu_remove_ads).performClick();
        assertEquals(home.getString(R.string.string_app_purchased), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Favourites swaps the fragment in place instead of starting an activity, so tap returns
        // null; the new page's ad slot is hidden as well.
        assertNull(tap(home, R.id.menu_fav));
        assertTrue(home.getFragmentManager().findFragmentByTag("fragment") instanceof FavoriteFragment);
        assertEquals(View.GONE, adSlot(home).getVisibility());
    }
}
