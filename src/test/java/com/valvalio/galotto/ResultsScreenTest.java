/*
 * Tests of the results tab (pager position 0) with the default served data: the text of the cards,
 * the connection error and retry by tapping it, the refresh menu item reloading changed data, and
 * back from another tab restoring the first tab and the app's title.
 */
package com.valvalio.galotto;

import static com.valvalio.galotto.PrintResultsScreen.cards;
import static com.valvalio.galotto.PrintResultsScreen.idleUntil;
import static com.valvalio.galotto.PrintResultsScreen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultsScreenTest {

    @Test
    public void startShowsTheLatestResultsOfEveryGame() throws Exception {
        AppDriver.serveDefault();
        List<String> cards = cards(launch(), 0);

        // Nine cards are expected; a card shows the game, the multiplier, the date, the numbers
        // and a row joining the next draw with the jackpot.
        assertEquals(9, cards.size());
        assertEquals("Powerball Power Play X2\nWed, Dec 16, 2026\n7 10 20 42 51 18\n"
                + "Next Draw: Sat, Dec 19, 2026 Jackpot: $385 Million", cards.get(0));
        // A game with several draws a day gets a time-of-day line for each draw, and only the
        // first is followed by Next Draw.
        assertEquals("Cash 3\nMidday: Wed, Dec 16, 2026\n1 9 0\nNext Draw: Thu, Dec 17, 2026\n"
                + "Evening: Wed, Dec 16, 2026\n9 3 7\nNight: Wed, Dec 16, 2026\n8 6 5", cards.get(2));
        // The sixth card has twelve lines and ends with its "Night owl" draw.
        assertEquals(12, cards.get(5).split("\n").length);
        assertTrue(cards.get(5).endsWith("Night owl: Wed, Dec 16, 2026\n11"));
    }

    @Test
    public void withoutNetworkTheErrorShowsAndATapRetries() throws Exception {
        AppDriver.serveDefault();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app shows err_conn and hides the pager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ResultsActivity activity = launch();
        TextView error = activity.findViewById(R.id.err_empty);

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.err_conn), error.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.performClick();
        // Cards are required too, because the progress bar can already read as gone before the
        // retry's load has shown anything.
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE && !cards(activity, 0).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.err_empty).getVisibility());
        assertEquals(9, cards(activity, 0).size());
    }

    @Test
    public void refreshReloadsAndBackReturnsToTheResults() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        JSONObject data = AppDriver.defaultData();
        // The jackpot is changed only after launch, so the new value can appear only through a
        // reload.
        data.getJSONArray("games").getJSONObject(0).put("jackpot", "$400 Million");
        AppDriver.serve(data);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idleUntil(() -> cards(activity, 0).get(0).contains("$400 Million"));
        assertTrue(cards(activity, 0).get(0).endsWith("Jackpot: $400 Million"));

        ViewPager pager = activity.findViewById(R.id.content);
        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        // Moving to tab 1 sets the title to the qp string; back must return to tab 0 and the app
        // name.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.qp), toolbar.getTitle().toString());
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
    }
}
