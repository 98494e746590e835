/*
 * Robolectric tests of the library's HistoryFragment without its screen. One feeds HTML into the
 * fragment's WebContent and checks what buildData writes into the static games list and into
 * lastPage. The other checks how setDates and onDateSet fill the static dateStart and dateEnd. The
 * shared static list is cleared before use so that earlier contents do not count.
 */
package com.valvalio.liblotto.app;

import static org.junit.Assert.assertEquals;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.WebContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryHistoryTest {
    /**
     * A result row with three slots: time of day, the written-out date, and extra cells for bonus
     * and multiplier, or "" for none; the main numbers are always 4 8 15.
     */
    private static final String ROW = "<tr><td><span class=\"resultsTOD\">%s</span><span class=\"resultsDrawDate\">%s</span></td>"
            + "<td><ul class=\"resultsNums\"><li>4</li><li>8</li><li>15</li></ul></td>%s</tr>";

    @Test
    public void buildDataReadsEachRowAndTheLastPage() {
        GameInfo.setCurrentGame("Powerball");
        // An anonymous subclass whose initializer sets webContent and its feed before buildData
        // runs, with no view lifecycle involved.
        HistoryFragment history = new HistoryFragment() {
            {
                webContent = new WebContent(this, "https://www.lotterypost.com/results");
                webContent.mFeed = "<html><body><table class=\"resultsGrid\">"
                        + String.format(ROW, "Evening", "Tuesday, December 15, 2026",
                        "<td class=\"resultsBonus\">16</td><td class=\"resultsMultiplier\">2</td>")
                        + String.format(ROW, "Midday", "Monday, December 14, 2026", "")
                        + "</table><div class=\"CSR-Paging\"><a href=\"#2\">2</a><a href=\"#7\">7</a><a href=\"#3\">3</a></div></body></html>";
            }
        };
        HistoryFragment.games.clear();
        history.buildData();

        assertEquals(2, HistoryFragment.games.size());
        GameData.GameSet first = HistoryFragment.games.get(0).getGameSets().get(0);
        // "Evening" and "Tuesday, December 15, 2026" become "Evening: Tue, Dec 15, 2026", and the
        // multiplier cell 2 becomes "Power Play X2".
        assertEquals("Evening: Tue, Dec 15, 2026", first.getDate());
        assertEquals("4 8 15", first.getResults());
        assertEquals("16", first.getBonus());
        assertEquals("Power Play X2", first.getMultiplier());
        GameData.GameSet second = HistoryFragment.games.get(1).getGameSets().get(0);
        assertEquals("Midday: Mon, Dec 14, 2026", second.getDate());
        // A row without a bonus cell gives a null bonus.
        assertEquals(null, second.getBonus());
        // The paging links are 2, 7 and 3; lastPage takes the largest, 7, not the last link.
        assertEquals(7, history.lastPage);
    }

    @Test
    public void aRangeAfterAWeekAsksForItsEndDate() {
        HistoryFragment history = new HistoryFragment() {};
        // A week first and then a range: the first date set afterwards must become the range's
        // start.
        history.setDates(R.string.wk, false);
        history.setDates(R.string.rg, false);
        history.onDateSet(null, 2000, 0, 1);
        // Month 0 is January, and the date is kept as MM-dd-yyyy; the end stays "" until it is
        // picked.
        assertEquals("01-01-2000", HistoryFragment.dateStart);
        assertEquals("", HistoryFragment.dateEnd);
    }
}
