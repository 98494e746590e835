/*
 * Test helpers that start LotteryStandInServer on JSON draw data, taken either from the file named
 * by the "standin.data" system property or from a temporary copy of edited data. They also drive a
 * launched ResultsActivity. The helpers that act on the UI, pick and tapCard, idle the main looper
 * afterwards, so posted work has run before the test checks anything.
 */
package com.valvalio.galotto;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalio.liblotto.app.ResultsActivityAds;
import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.standin.LotteryStandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/** What the tests do as a user would: serve data, pick drawer items, tap cards. */
final class AppDriver {
    static JSONObject defaultData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data"))),
                StandardCharsets.UTF_8));
    }

    /** The stand-in server answers from this data from now on. */
    static void serve(JSONObject data) throws Exception {
        File file = File.createTempFile("draws", ".json");
        // The temporary file is removed only when the JVM exits, so each serve call leaves its own
        // file until then.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        LotteryStandInServer.start(file.getPath());
    }

    static void serveDefault() throws Exception {
        LotteryStandInServer.start(System.getProperty("standin.data"));
    }

    /** The count of menu actions so far; an interstitial shows when it is a multiple of five. */
    static void setMenuActionCount(int count) throws Exception {
        Field field = ResultsActivityAds.class.getDeclaredField("menuActionCount");
        // setAccessible lets a non-public field be written. The target is null because the field
        // is static.
        field.setAccessible(true);
        field.setInt(null, count);
    }

    static void pick(ResultsActivity activity, int navId) {
        activity.navigationView.getMenu().performIdentifierAction(navId, 0);
        shadowOf(getMainLooper()).idle();
    }

    static void tapCard(ResultsActivity activity, String game) {
        RecyclerView list = PrintResultsScreen.<LottoFragment>tab(activity, 0).getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only lays out children near the visible area, so each position is
            // scrolled to before its cards are searched.
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View card = list.getChildAt(c);
                if (game.equals(((TextView) card.findViewById(R.id.txtResGame)).getText().toString())) {
                    float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
                    // A down and an up at the card's centre, 10 ms apart, make a tap for the
                    // list's item-touch listeners.
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                    // Runs the drawer's animation to its end, as drawing frames would.
                    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    activity.drawerLayout.computeScroll();
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no laid-out card shows a game name equal to the one given.
        throw new AssertionError("no card for " + game);
    }
}
