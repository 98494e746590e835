/*
 * Tests of the quick-pick tab (pager position 1). One test chooses a count in the menu's
 * number-picker dialog; the other calls genGames on the fragment directly. Each then reads the
 * cards and checks the count, the labels, and the range and ordering of the generated numbers.
 */
package com.valvalio.galotto;

import static com.valvalio.galotto.PrintResultsScreen.cards;
import static com.valvalio.galotto.PrintResultsScreen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;

import com.valvalio.liblotto.app.QpFragment;
import com.valvalio.liblotto.utils.GameInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickPickTest {

    @Test
    public void threeQuickPicksForPowerball() throws Exception {
        AppDriver.serveDefault();
        AppDriver.setMenuActionCount(1);
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Powerball");

        AppDriver.pick(activity, R.id.nav_qp);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> picks = cards(activity, 1);
        assertEquals(3, picks.size());
        for (int i = 0; i < 3; i++) {
            // A card's rows are the game name, "Quick Pick #n" counting from 1, and the numbers.
            String[] lines = picks.get(i).split("\n");
            assertEquals("Powerball", lines[0]);
            assertEquals("Quick Pick #" + (i + 1), lines[1]);
            String[] numbers = lines[2].split(" ");
            assertEquals(6, numbers.length);
            // The five main numbers lie in 1..69 and strictly increase, so none repeat; the sixth,
            // the bonus, lies in 1..26 and is not compared with them.
            for (int n = 0; n < 5; n++) {
                int number = Integer.parseInt(numbers[n]);
                assertTrue(number >= 1 && number <= 69);
                assertTrue(n == 0 || number > Integer.parseInt(numbers[n - 1]));
            }
            int bonus = Integer.parseInt(numbers[5]);
            assertTrue(bonus >= 1 && bonus <= 26);
        }
    }

    @Test
    public void cashFourDigitsMayRepeatAndHaveNoBonus() throws Exception {
        AppDriver.serveDefault();
        ResultsActivity activity = launch();
        GameInfo.setCurrentGame("Cash 4");
        // Calls genGames directly, with no dialog, for 200 picks.
        PrintResultsScreen.<QpFragment>tab(activity, 1).genGames(200);

        boolean repeated = false;
        for (String pick : cards(activity, 1)) {
            String[] digits = pick.split("\n")[2].split(" ");
            assertEquals(4, digits.length);
            for (int n = 0; n < 4; n++) {
                int digit = Integer.parseInt(digits[n]);
                assertTrue(digit >= 0 && digit <= 9);
                if (n > 0) {
                    // Digits need only not decrease, so equal neighbours pass. With independently
                    // uniform digits only 10·9·8·7/10⁴ ≈ 50% of picks have four different digits,
                    // so 200 picks with no repeat would be very unlikely.
                    assertTrue(digit >= Integer.parseInt(digits[n - 1]));
                    repeated |= digits[n].equals(digits[n - 1]);
                }
            }
        }
        assertTrue(repeated);
    }
}
