/*
 * Helpers shared by the other tests, plus a runnable start that prints the first tab. launch sets
 * up the results activity and waits, through idleUntil, until its progress bar is no longer
 * visible, so data must be served before it is called. tab takes a fragment from the pager's
 * adapter, and cards rebinds every adapter item into a fresh view, lays it out at 1080 px and
 * turns its visible TextViews into lines ordered by their top edge.
 */
package com.valvalio.galotto;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.liblotto.utils.ScreenSlidePagerAdapter;
import com.valvalio.standin.LotteryStandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: serves the stand-in's data file (-Dstandin.data), launches the launcher
 * activity under Robolectric as the launcher would, waits for the latest results and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintResultsScreen {

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second limit. The condition is checked before each
        // sleep, and a timeout just returns, leaving failure to the caller's assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs main-thread work posted meanwhile, such as results handed back by a background
            // load.
            shadowOf(getMainLooper()).idle();
        }
    }

    static ResultsActivity launch() throws InterruptedException {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        // Not VISIBLE covers both GONE and INVISIBLE.
        idleUntil(() -> activity.progressBar.getVisibility() != View.VISIBLE);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(ResultsActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.content);
        return (T) ((ScreenSlidePagerAdapter) pager.getAdapter()).getRegisteredFragment(position);
    }

    /** Each card of a tab as the screen shows it: its visible texts, a line per row of views. */
    static List<String> cards(ResultsActivity activity, int position) {
        RecyclerView list = PrintResultsScreen.<LottoFragment>tab(activity, position).getRecyclerView();
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item is bound into a new holder of view type 0, whatever type the adapter
            // would give it.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            ViewGroup card = (ViewGroup) holder.itemView;
            // Exact 1080 px width with an UNSPECIFIED height, then a real layout, so getTop holds
            // final positions.
            card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
            card.layout(0, 0, 1080, card.getMeasuredHeight());
            Map<Integer, String> lines = new TreeMap<>();
            for (int c = 0; c < card.getChildCount(); c++) {
                // Every child of the card has to be a TextView; any other view throws here.
                TextView view = (TextView) card.getChildAt(c);
                if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                    // Texts with the same top are joined by a space in child order, and the
                    // TreeMap keeps rows from top to bottom; "Next Draw: …" and "Jackpot: …" on
                    // one row become "Next Draw: … Jackpot: $385 Million".
                    lines.merge(view.getTop(), view.getText().toString(), (a, b) -> a + " " + b);
                }
            }
            cards.add(String.join("\n", lines.values()));
        }
        return cards;
    }

    @Test
    public void start() throws Exception {
        // The data path comes from the standin.data system property.
        LotteryStandInServer.start(System.getProperty("standin.data"));
        ResultsActivity activity = launch();
        System.out.println(((Toolbar) activity.findViewById(R.id.app_bar)).getTitle());
        TextView error = activity.findViewById(R.id.err_empty);
        // Prints either the error message or the first tab's cards.
        if (error.getVisibility() == View.VISIBLE) {
            System.out.println(error.getText());
        } else {
            for (String card : cards(activity, 0)) {
                System.out.println("\n" + card);
            }
        }
    }
}
