/*
 * Tests of the web tabs: odds at pager position 3, payouts at 4 and frequency at 5. Each test sets
 * the current game, picks menu items, then compares the URL the WebView last loaded with the
 * expected one: a local asset for odds, and for payouts and frequency a page under the statsUrl
 * string ending in the shared QUERY suffix.
 */
package com.valvalio.galotto;

import static com.valvalio.galotto.PrintResultsScreen.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.valvalio.liblotto.app.WebViewFragment;
import com.valvalio.liblotto.utils.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    /**
     * Expected after the game parameter in each stats URL checked here.
     */
    private static final String QUERY = "&tb_state=GA&tb_links=&tb_country=US&tb_lang=0";

    private static String loadedUrl(ResultsActivity activity, int tab) {
        // Reads the last URL the WebView's shadow recorded being loaded.
        return shadowOf(PrintResultsScreen.<WebViewFragment>tab(activity, tab).getWebView()).getLastLoadedUrl();
    }

    @Test
    public void oddsOfMegaMillions() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Mega Millions");
        AppDriver.pick(activity, R.id.nav_odds);
        assertEquals("file:///android_asset/MM.html", loadedUrl(activity, 3));
    }

    @Test
    public void payoutsOfPowerball() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Powerball");
        AppDriver.pick(activity, R.id.nav_payouts);
        assertEquals(activity.getString(R.string.statsUrl) + "/apps/payout.php?state=GA&game=MUPB" + QUERY,
                loadedUrl(activity, 4));
    }

    @Test
    public void frequencyByBallsOrByTimeOfDay() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        String chart = activity.getString(R.string.statsUrl) + "/apps/freq-chart.php?state=GA&game=";

        GameInfo.setCurrentGame("Powerball");
        AppDriver.pick(activity, R.id.nav_frequency);
        // Choosing 50 and then balls with bonus yields "&drawset=1&ball=ALL_BON"; the later choice
        // of 20 and evening yields "&drawset=0" with no ball parameter.
        AppDriver.pick(activity, R.id.nav_freq_50);
        AppDriver.pick(activity, R.id.nav_balls_bonus);
        assertEquals(chart + "MUPB" + QUERY + "&drawset=1&ball=ALL_BON", loadedUrl(activity, 5));

        // Back before the second chain of picks, which starts again from the frequency item.
        activity.onBackPressed();
        GameInfo.setCurrentGame("Cash 3");
        AppDriver.pick(activity, R.id.nav_frequency);
        AppDriver.pick(activity, R.id.nav_freq_20);
        AppDriver.pick(activity, R.id.nav_evening);
        assertEquals(chart + "GAEVE3" + QUERY + "&drawset=0", loadedUrl(activity, 5));
    }

    @Test
    public void frequencyReachedBySwipingIsTheCurrentGames() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Cash 4");
        ((ViewPager) activity.findViewById(R.id.content)).setCurrentItem(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.statsUrl) + "/apps/freq-chart.php?state=GA&game=GAEVE4" + QUERY,
                loadedUrl(activity, 5));
    }
}
