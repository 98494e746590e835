/*
 * Robolectric tests of ResultsActivity's drawer and menus, each starting a server on draw data
 * through AppDriver before launching. They check what drawer picks log and how tapping a results
 * card sets the current game and the drawer's items. They also cover the links that leave the app,
 * the update offer, when interstitials come and when the rating dialog appears. GameInfo's flag is
 * set by hand where a test needs a known state, because its fields are static.
 */
package com.valvalio.galotto;

import static com.valvalio.galotto.PrintResultsScreen.idleUntil;
import static com.valvalio.galotto.PrintResultsScreen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvalio.liblotto.utils.GameInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Records what the app logs, where Firebase would send it. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        /**
         * Static and shared across instances, so a test reads and clears it directly.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Each entry is the event name followed by its ITEM_NAME parameter, for example
            // "select_content History".
            events.add(name + " " + params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        }
    }

    @Test
    @Config(shadows = RecordingAnalytics.class)
    public void eachDrawerPickIsLogged() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        // Events logged while launching are dropped, so only the two picks below are counted.
        RecordingAnalytics.events.clear();
        AppDriver.pick(activity, R.id.nav_history);
        AppDriver.pick(activity, R.id.nav_odds);
        assertEquals(List.of("select_content History", "select_content Odds"), RecordingAnalytics.events);
    }

    @Test
    public void tappingACardOpensTheDrawerSetForThatGame() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        Menu menu = activity.navigationView.getMenu();

        // After the first tap the frequency and payouts items are hidden. The second tap, on
        // another game, shows them again and retitles the bonus-ball item, so the drawer follows
        // every tap, not only the first.
        AppDriver.tapCard(activity, "Cash Pop");
        assertEquals("Cash Pop", GameInfo.getCurrentGame());
        assertEquals("Cash Pop", activity.navHdrCurGame.getText().toString());
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(menu.findItem(R.id.nav_frequency).isVisible());
        assertFalse(menu.findItem(R.id.nav_payouts).isVisible());

        AppDriver.tapCard(activity, "Powerball");
        assertEquals("Powerball", GameInfo.getCurrentGame());
        assertTrue(menu.findItem(R.id.nav_frequency).isVisible());
        assertTrue(menu.findItem(R.id.nav_payouts).isVisible());
        assertEquals(activity.getString(R.string.ballPower), menu.findItem(R.id.nav_balls_bonus).getTitle().toString());
    }

    @Test
    public void privacyOpensInAnotherApp() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        AppDriver.pick(activity, R.id.nav_privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacyUrl), intent.getDataString());
    }

    @Test
    public void playStoreItemOpensTheStoreOrSaysThereIsNone() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_play_store);
        assertEquals("market://details?id=com.valvalio.galotto", shadowOf(activity).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing can handle, and the app answers with the err_nostore toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_play_store);
        assertEquals(activity.getString(R.string.err_nostore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionInTheStoreOffersTheUpdate() throws Exception {
        // The version is put in the served data so the app's store check finds it. "3.20" then
        // appears in the dialog title after the update_available text.
        JSONObject data = AppDriver.defaultData().put("storeVersion", "3.20");
        AppDriver.serve(data);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The update check runs with a store package present on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // The flag is static and an earlier launch in the same run may have set it, so it is
        // cleared to make the check run again.
        GameInfo.setIsUpdateChecked(false);
        ResultsActivity activity = launch();

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_available) + "3.20", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valvalio.galotto", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(GameInfo.isUpdateChecked());

        // A store page that shows no version offers nothing.
        ShadowAlertDialog.reset();
        data.remove("storeVersion");
        AppDriver.serve(data);
        GameInfo.setIsUpdateChecked(false);
        launch();
        // With no version to offer, the flag is the only sign that the check ran, so the test
        // waits on it before asserting that no dialog came.
        idleUntil(GameInfo::isUpdateChecked);
        assertTrue(GameInfo.isUpdateChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anInterstitialShowsOnTheFirstAndSixthMenuAction() throws Exception {
        AppDriver.serveDefault();
        // Starting from 0 makes the first menu action fall on a multiple of five, so it brings an
        // interstitial.
        AppDriver.setMenuActionCount(0);
        org.robolectric.android.controller.ActivityController<ResultsActivity> controller =
                Robolectric.buildActivity(ResultsActivity.class).setup();
        ResultsActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.content);

        // After an interstitial the quick-pick picker waits for the app to come back.
        AppDriver.pick(activity, R.id.nav_qp);
        // The pager moves to the quick-pick page at once, but the picker dialog does not exist
        // yet. controller.pause().resume() plays the screen coming back, and only then does it
        // appear.
        assertEquals(1, pager.getCurrentItem());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // No interstitial on the second: the picker opens at once.
        activity.onBackPressed();
        AppDriver.pick(activity, R.id.nav_qp);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // With the two quick-pick picks, these make five actions, so the next quick-pick pick is
        // the sixth. The count is then 5, the interstitial comes again, and the picker is held
        // back.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            AppDriver.pick(activity, R.id.nav_odds);
        }
        activity.onBackPressed();
        AppDriver.pick(activity, R.id.nav_qp);
        assertEquals(1, pager.getCurrentItem());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void askingForARatingComesAfterEnoughLaunches() throws Exception {
        AppDriver.serveDefault();
        // Each create counts one launch through AppRater, and four launches stay below the five it
        // needs.
        for (int i = 0; i < 4; i++) {
            Robolectric.buildActivity(ResultsActivity.class).create();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(ResultsActivity.class).create();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate GA Lotto Results", shadowOf(dialog).getTitle().toString());

        // "No, thanks" sets dontshowagain, so the next launch neither counts nor asks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ResultsActivity.class).create();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
