/*
 * Generates random quick-pick number sets for the current game and lists them. The number picker's
 * genGames callback stores how many sets to make and calls refreshFeed, which clears quickPicks,
 * builds gameCount new entries in buildData and refills the adapter. quickPicks, maxNumber and
 * gameCount are static, so they are kept when the fragment is recreated.
 */
package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameFullData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.liblotto.utils.NumberPickerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class QpFragment extends LottoFragment implements NumberPickerFragment.qpListener {

    private static final List<GameData> quickPicks = new ArrayList<>();
    private boolean pendingPicker = false;
    private static int maxNumber;
    private static int gameCount;

    /**
     * Inclusive at both ends: min 1, max 69 gives nextInt(69) + 1, so values run from 1 to 69.
     */
    private int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    private void showNumberPicker(boolean show) {
        if (show) {
            NumberPickerFragment frag = new NumberPickerFragment();
            Bundle args = new Bundle();
            args.putInt("max", maxNumber);
            frag.setArguments(args);
            FragmentManager fragMan = getActivity().getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            frag.show(fragTransaction, "numPicker");
        }
    }

    public void buildData() {
        GameFullData.QpInfo qp = GameInfo.getGames().get(GameInfo.getCurrentGame()).getQpInfo();
        int i = 0;
        int currentNum;
        while (i < gameCount) {
            List<Integer> set = new ArrayList<>();
            StringBuilder qpNums = new StringBuilder();
            for (int j = 0; j < qp.getCount(); j++) {
                currentNum = randomInRange( qp.getRegLow(), qp.getRegHi());
                // When numbers must be unique, a repeat is drawn again by undoing j++. The range
                // must hold at least getCount distinct values, or this loop never ends.
                if (qp.isUnique() && set.contains(currentNum)) {
                    j--;
                } else {
                    set.add(currentNum);
                }
            }
            // Sorted ascending and joined with single spaces, e.g. [3, 17, 42] becomes "3 17 42".
            Collections.sort(set);
            for (int k = 0; k < set.size(); k++) {
                qpNums.append(Integer.toString(set.get(k)));
                if (k < qp.getCount() - 1) {
                    qpNums.append(" ");
                }
            }
            String powNum = null;
            // A bonus number is drawn only when bonusHi is positive; otherwise the set has none.
            if (qp.getBonusHi() > 0) {
                currentNum = randomInRange(qp.getBonusLow(), qp.getBonusHi());
                powNum = Integer.toString(currentNum);
            }
            GameData gameData = new GameData();
            gameData.setGame(GameInfo.getCurrentGame());
            // Pre-increment labels sets from 1 and also advances the loop, so the first is "Quick
            // Pick #1".
            gameData.getGameSets().add(new GameData.GameSet("Quick Pick #" + Integer.toString(++i), null, qpNums.toString(), powNum, null, null, null));
            quickPicks.add(gameData);
        }
    }

    public void clearGames() {
        quickPicks.clear();
        adapterClear();
    }

    @Override
    public void genGames(int num) {
        QpFragment.gameCount = num;
        refreshFeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (quickPicks.size() > 0) {
            adapterUpdate(quickPicks);
        }
        return v;
    }

    @Override
    public void onResume() {
        showNumberPicker(pendingPicker);
        pendingPicker = false;
        super.onResume();
    }

    public void qp(int max, boolean show) {
        // maxNumber becomes the picker's upper bound; when the picker isn't shown now, onResume
        // shows it later.
        maxNumber = max;
        pendingPicker = !show;
        showNumberPicker(show);
    }

    @Override
    public void refreshFeed() {
        // May be null before the view exists, so the refresh spinner is toggled only when present.
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        clearGames();
        buildData();
        adapterUpdate(quickPicks);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
