/*
 * Robolectric tests drive the history tab (pager position 2) through menu picks and read what its
 * cards show. Each test serves JSON draw data with AppDriver before launching, sets the current
 * game through GameInfo, and only then picks history items, since the pick reads that game.
 * Loading runs off the main thread, so results are read only after idleUntil sees the progress bar
 * gone. The served data, the current game and HistoryFragment's static fields are shared state
 * that carries between steps.
 */
package com.valvalio.galotto;

import static com.valvalio.galotto.PrintResultsScreen.cards;
import static com.valvalio.galotto.PrintResultsScreen.idleUntil;
import static com.valvalio.galotto.PrintResultsScreen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.standin.LotteryStandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used to place each closeTime a whole number of
     * days before now.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Builds one draw with a single result: five primary balls (the given one, then 20 30 40 50),
     * one secondary 9 and multiplier "3". The tests expect ball "1" to show as the line "1 20 30
     * 40 50 9" and the multiplier as "Power Play X3".
     */
    private static JSONObject powerballDraw(long closeTime, String ball) throws Exception {
        // The ball is pasted into JSON text, so it must not contain a quote or the array fails to
        // parse.
        JSONObject result = new JSONObject().put("primary", new JSONArray("[\"" + ball + "\",\"20\",\"30\",\"40\",\"50\"]"))
                .put("secondary", new JSONArray("[\"9\"]")).put("multiplier", "3");
        return new JSONObject().put("name", "powerball").put("closeTime", closeTime)
                .put("results", new JSONArray().put(result));
    }

    private static void pickDate(int year, int month, int day) {
        // The cast requires the most recent dialog to be a date picker; anything else throws
        // ClassCastException.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month is zero-based as in DatePicker, so 11 is December (the test later expects
        // 12/10/2026).
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted main-thread work so the date handler has acted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aWeekOfPowerballFromTheDrawsApi() throws Exception {
        // Every closeTime and the expected date are computed from this one instant, so they agree
        // however long the run takes.
        long now = System.currentTimeMillis();
        JSONObject data = AppDriver.defaultData();
        // A draw with no primary balls cannot be read: it is left out, and the good ones show.
        JSONObject unreadable = powerballDraw(now - 3 * DAY, "4");
        // Empties the primary balls of the draw three days back. With the others at 2, 5 and 10
        // days, a week keeps two cards: the 10-day draw falls outside and the 3-day one cannot be
        // read.
        unreadable.getJSONArray("results").getJSONObject(0).put("primary", new JSONArray());
        data.getJSONArray("games").getJSONObject(0).put("draws", new JSONArray()
                .put(powerballDraw(now - 2 * DAY, "1")).put(powerballDraw(now - 5 * DAY, "2"))
                .put(powerballDraw(now - 10 * DAY, "3")).put(unreadable));
        AppDriver.serve(data);
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Powerball");

        AppDriver.pick(activity, R.id.nav_history);
        AppDriver.pick(activity, R.id.nav_week);
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);

        // The expected date uses US formatting in the fixed zone GMT-05:00; the first card must
        // show closeTime exactly as this formats it.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-0500"));
        List<String> draws = cards(activity, 2);
        assertEquals(2, draws.size());
        assertEquals("Powerball Power Play X3\n" + format.format(new Date(now - 2 * DAY)) + "\n1 20 30 40 50 9", draws.get(0));
        // Only the tail of the second card (the 5-day draw) is checked; its date line is not.
        assertTrue(draws.get(1).endsWith("2 20 30 40 50 9"));

        // The server refuses a game it does not know: the history is down, for the user.
        activity.onBackPressed();
        // An unknown key makes the server refuse the request; the app must then show
        // err_maintenance in the empty view and err_proxy in the snackbar.
        data.getJSONArray("games").getJSONObject(0).put("key", "retired");
        AppDriver.serve(data);
        AppDriver.pick(activity, R.id.nav_history);
        AppDriver.pick(activity, R.id.nav_month);
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        TextView error = activity.findViewById(R.id.err_empty);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.err_maintenance), error.getText().toString());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.err_proxy), snackbar.getText().toString());
    }

    @Test
    public void aRangeOfCashThreeRefusesAnEndBeforeTheStart() throws Exception {
        AppDriver.serveDefault();
        AppDriver.setMenuActionCount(1);
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Cash 3");

        AppDriver.pick(activity, R.id.nav_history);
        AppDriver.pick(activity, R.id.nav_range);
        // The range pick asks for the start first, then the end, each in its own date dialog.
        assertEquals("Choose start date", title());
        pickDate(2026, 11, 10);
        assertEquals("Choose end date", title());
        // An end of 9 Dec after a start of 10 Dec is refused with a snackbar.
        pickDate(2026, 11, 9);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("End date must be after start date", snackbar.getText().toString());

        // Forgets earlier dialogs so that title() reads only one shown after the 5 seconds of
        // looper time, which the test expects to be a new end-date prompt.
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Choose end date", title());
        pickDate(2026, 11, 12);
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);

        List<String> draws = cards(activity, 2);
        // Six cards are expected, newest first: the night draw of 11 Dec leads and the midday draw
        // of 10 Dec is last.
        assertEquals(6, draws.size());
        assertTrue(draws.get(0).startsWith("Cash 3: Night\n12/11/2026\n"));
        assertTrue(draws.get(5).startsWith("Cash 3: Midday\n12/10/2026\n"));
    }

    @Test
    public void leavingWhileAWeekLoadsDoesNotCrash() throws Exception {
        AppDriver.serveDefault();
        // Built directly instead of through launch() so the controller stays at hand for the
        // lifecycle calls below.
        ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class).setup();
        ResultsActivity activity = controller.get();
        idleUntil(() -> activity.progressBar.getVisibility() != View.VISIBLE);
        // The server answers only once the test writes its data into this pipe.
        File pipe = new File(System.getProperty("java.io.tmpdir"), "draws-" + System.nanoTime());
        // mkfifo has to exist on the machine; the server is pointed at the pipe so that its reply
        // comes only after the write further down.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        LotteryStandInServer.start(pipe.getPath());
        GameInfo.setCurrentGame("Powerball");
        AppDriver.pick(activity, R.id.nav_history);
        AppDriver.pick(activity, R.id.nav_week);

        // The activity is destroyed while the week's request is still waiting for data.
        controller.pause().stop().destroy();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions uncaught on other threads are collected instead of ending the run; the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Files.write(pipe.toPath(), AppDriver.defaultData().toString().getBytes(StandardCharsets.UTF_8));
            // One second lets the late reply reach the destroyed activity; any crash it causes
            // lands in the list, which must stay empty.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            pipe.delete();
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void refreshingTheHistoryTabBeforeAnyPickEndsTheRefresh() throws Exception {
        // No history was picked yet, as at the app's start.
        java.lang.reflect.Field savedUrl = com.valvalio.liblotto.app.HistoryFragment.class.getDeclaredField("savedUrl");
        savedUrl.setAccessible(true);
        // The field is static, so set(null, null) clears it for every HistoryFragment.
        savedUrl.set(null, null);
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.content)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrintResultsScreen.<HistoryFragment>tab(activity, 2).getSwipeRefreshLayout().isRefreshing());
    }
}
