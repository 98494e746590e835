/*
 * Supplies the results screen's row holders, builds the fragment for each results tab, and turns
 * navigation-drawer picks into tab changes. A drawer pick logs an analytics event and may set the
 * shared drawSetCode, ballFilter, gameCode and todGameCodes fields. It may also store a
 * pendingAdCallback that moves the pager to a tab, and doMenuAction then receives that callback.
 * When newInstance later builds the payouts or frequency tab, it reads those same fields to
 * compose the stats URL, so a pick must come before the fragment is built for its filters to
 * apply. showContent loads the game tables and base URLs before the base class's content setup.
 */
package com.valvalio.galotto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvalio.liblotto.app.FrequencyFragment;
import com.valvalio.liblotto.app.PayoutsFragment;
import com.valvalio.liblotto.app.QpFragment;
import com.valvalio.liblotto.app.ResultsActivity.ResType;
import com.valvalio.liblotto.app.ResultsActivityAds;
import com.valvalio.liblotto.app.WebViewFragment;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.ScreenSlidePagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on members of ResultsActivityAds: doMenuAction, contentPager, contentAdapter,
 * navigationView and mFirebaseAnalytics. Pager positions map to tabs through ResType ordinals.
 */
public class ResultsActivity extends ResultsActivityAds {
    /**
     * Frequency draw-set code: "0", "1" or "2" for the 20, 50 and 100 items. It stays null until
     * one of those items is picked, and until then the frequency URL names no draw set.
     */
    private String drawSetCode;
    /**
     * Query suffix for the frequency URL: empty, "&ball=ALL_REG" or "&ball=ALL_BON". Every drawer
     * pick clears it first, so a ball filter lasts only until the next pick.
     */
    private String ballFilter = "";
    /**
     * newInstance reassigns this for the five games it names, and for the time-of-day games from
     * todGameCodes.
     */
    private String gameCode = "MUPB";
    /**
     * The code that the last time-of-day pick gave each time-of-day game, by game name.
     */
    private final Map<String, String> todGameCodes = new HashMap<>();

    /**
     * Tab switch to run once the ad step ends. Each drawer pick resets it to null, the chosen case
     * may then set it, and it is handed to doMenuAction. Picks that set nothing pass null.
     */
    private AdClosedCallback pendingAdCallback;

    /**
     * Saves the results fragment tab to display after an ad has shown
     *
     * @param resTypeVal Which tab to show post-ad?
     */
    private void setTabAfterAd(final ResType resTypeVal) {
        // Only stores the callback; the tab changes when the callback is invoked, not here. The
        // ordinal is used as the pager position, the same mapping newInstance uses in reverse.
        pendingAdCallback = new AdClosedCallback() {
            @Override
            public void callback(boolean cancelledAd) {
                contentPager.setCurrentItem(resTypeVal.ordinal(), true);
            }
        };
    }

    /**
     * Inflates one results_row with attachToRoot false, since the RecyclerView attaches rows
     * itself, and wraps it with the app resources in the holder.
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent) {
        /* Create a new View */
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.results_row, parent, false);

        return RecyclerItemViewHolder.newInstance(itemView, getResources());
    }

    @Override
    public Fragment newInstance(int whichResultType) {
        // whichResultType is the tab position, used as a ResType ordinal. A value outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        ResType resType = ResType.values()[whichResultType];
        // Stays null for any ResType not listed in the switch, and that null is returned.
        Fragment contentFragment = null;
        // Used for both the state and tb_state query parameters.
        String state = "GA";
        String url;

        switch (resType) {
            case RES_LATEST:
                contentFragment = new com.valvalio.galotto.ResultsFragment();
                break;
            case RES_QP:
                contentFragment = new QpFragment();
                break;
            case RES_HISTORY:
                contentFragment = new HistoryFragment();
                break;
            case RES_ODDS:
                url = GameInfo.getGames().get(GameInfo.getCurrentGame()).getHistoryUrl();
                switch (url) {
                    case "mega":
                        url = "MM";
                        break;
                    case "powerball":
                        url = "PB";
                        break;
                }
                contentFragment = WebViewFragment
                        .newInstance("file:///android_asset/" + url + ".html");
                break;
            case RES_PAYOUTS:
            case RES_FREQUENCY:
                // Games not matched below keep the previous gameCode. A time-of-day game takes the
                // code of its last time-of-day pick, or its evening draw's when it has none.
                String currGameName = GameInfo.getCurrentGame();
                if ("Powerball".equals(currGameName)) {
                    gameCode = "MUPB";
                } else if ("Mega Millions".equals(currGameName)) {
                    gameCode = "MUMM";
                } else if (ResultsFragment.F5.equals(currGameName)) {
                    gameCode = "GAFTSY5";
                } else if (ResultsFragment.JB.equals(currGameName)) {
                    gameCode = "GALOT";
                } else if (ResultsFragment.CL.equals(currGameName)) {
                    gameCode = "MUC4L";
                } else if (ResultsFragment.GF.equals(currGameName) || ResultsFragment.C3.equals(currGameName) ||
                        ResultsFragment.C4.equals(currGameName)) {
                    // Example: the C3 game with no stored pick gets GAEVE3. After a midday pick it
                    // gets GAMID3 from todGameCodes.
                    gameCode = todGameCodes.getOrDefault(currGameName,
                            "GAEVE" + (ResultsFragment.GF.equals(currGameName) ? "5" : ResultsFragment.C3.equals(currGameName) ? "3" : "4"));
                }
                // Example for Powerball frequency: the statsUrl resource followed by
                // /apps/freq-chart.php?state=GA&game=MUPB&tb_state=GA&tb_links=&tb_country=US&tb_lang=0.
                // Payouts use payout.php with the same parameters.
                url = getResources().getString(R.string.statsUrl) + "/apps/" +
                        ((ResType.RES_PAYOUTS == resType) ? "payout" : "freq-chart") +
                        ".php?state=" + state + "&game=" + gameCode +
                        "&tb_state=" + state + "&tb_links=&tb_country=US&tb_lang=0";

                if (ResType.RES_PAYOUTS == resType) {
                    contentFragment = PayoutsFragment.newInstance(url);
                } else {
                    // Draw set and ball filter are appended only for the frequency tab. With
                    // drawSetCode "1" and a regular-ball pick, the tail is
                    // &drawset=1&ball=ALL_REG.
                    contentFragment = FrequencyFragment.newInstance(url +
                            (drawSetCode == null ? "" : "&drawset=" + drawSetCode) + ballFilter);
                }
                break;
        }

        return contentFragment;
    }

    @Override
    protected void setupNav() {
        super.setupNav();

        // NavigationView keeps a single item listener, so this replaces any listener
        // super.setupNav set, and every drawer pick is handled here.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        String currGameName = GameInfo.getCurrentGame();
                        // Each pick starts with every submenu flag false and boolShowSubmenu true;
                        // the cases below turn on only what the pick needs.
                        boolean boolShowSubmenu = true;
                        boolean boolShowHistorySubmenu = false;
                        boolean boolShowFreqSubmenu = false;
                        boolean boolShowBallsSubmenu = false;
                        boolean boolShowHistorySubTodSubmenu = false;
                        // Returned to NavigationView, where true marks the picked item as
                        // selected. The history range items return false so they are not shown as
                        // selected.
                        boolean boolHandled = true;
                        // Cleared so a callback left from an earlier pick cannot fire for this
                        // one.
                        pendingAdCallback = null;

                        // Handle navigation view item clicks
                        int id = menuItem.getItemId();

                        // clear any last ball filter
                        ballFilter = "";

                        //Bundle for firebase
                        Bundle bundle = new Bundle();
                        // Each pick is logged as a SELECT_CONTENT event with the fixed item ID
                        // menuSelection and the item's title as its name.
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "menuSelection");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItem.getTitle().toString());
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        switch (id) {
                            //used from Powerball Frequency screen back here
                            case R.id.nav_balls_reg:
                            case R.id.nav_balls_bonus:
                                ballFilter = "&ball=";
                                ballFilter += (R.id.nav_balls_reg == id) ? "ALL_REG" : "ALL_BON";
                                // Ball picks go straight to the frequency tab; the filter is read
                                // when that fragment is built.
                                setTabAfterAd(ResType.RES_FREQUENCY);
                                break;

                            //frequency sub-menu
                            case R.id.nav_freq_20:
                            case R.id.nav_freq_100:
                            case R.id.nav_freq_50:
                                if (R.id.nav_freq_20 == id) {
                                    drawSetCode = "0";
                                } else if (R.id.nav_freq_50 == id) {
                                    drawSetCode = "1";
                                } else {
                                    drawSetCode = "2";
                                }
                                // Powerball, Mega Millions and CL open the ball submenu next, and
                                // the time-of-day games open the time-of-day submenu. Neither path
                                // sets a callback, so the draw set only waits in drawSetCode.
                                // Other games move to the frequency tab right away.
                                if (currGameName.equals("Powerball") || currGameName.equals("Mega Millions") ||
                                        currGameName.equals(ResultsFragment.CL)) {
                                    boolShowBallsSubmenu = true;
                                    boolShowSubmenu = false;
                                } else if (currGameName.equals(ResultsFragment.GF) || currGameName.equals(ResultsFragment.C3) ||
                                        currGameName.equals(ResultsFragment.C4)) {
                                    boolShowHistorySubTodSubmenu = true;
                                    boolShowBallsSubmenu = false;
                                    boolShowSubmenu = false;
                                } else {
                                    setTabAfterAd(ResType.RES_FREQUENCY);
                                }
                                break;
                            case R.id.nav_frequency:
                                boolShowFreqSubmenu = true;
                                boolShowSubmenu = false;
                                break;
                            case R.id.nav_history:
                                boolShowHistorySubmenu = true;
                                boolShowSubmenu = false;
                                break;
                            // history sub-menu
                            case R.id.nav_year:
                            case R.id.nav_week:
                            case R.id.nav_month:
                            case R.id.nav_range:
                                // Opens the history tab, then fetches its fragment from the
                                // adapter's registered fragments. The null check covers a page the
                                // adapter has not registered yet; in that case no history is
                                // loaded. The picked item ID tells getHistory which range was
                                // chosen.
                                pendingAdCallback = new AdClosedCallback() {
                                    @Override
                                    public void callback(boolean cancelledAd) {
                                        contentPager.setCurrentItem(ResType.RES_HISTORY.ordinal(), true);
                                        //the newly selected tab really isnt loaded at this point
                                        HistoryFragment contentFragment = (HistoryFragment) ((ScreenSlidePagerAdapter) contentAdapter).getRegisteredFragment(contentPager.getCurrentItem());
                                        if (contentFragment != null) {
                                            contentFragment.getHistory(menuItem.getItemId(), cancelledAd);
                                        }
                                    }
                                };
                                boolHandled = false;
                                break;
                            case R.id.nav_morn:
                            case R.id.nav_midday:
                            case R.id.nav_evening:
                            case R.id.nav_night:
                                // For time-of-day games the suffix is draw prefix then digit, so a
                                // midday pick on C3 gives MID3 and gameCode GAMID3. A morning pick
                                // adds no prefix and gives GA3. For any other game the suffix
                                // stays empty and gameCode becomes GA.
                                StringBuilder todSfx = new StringBuilder();
                                if (currGameName.equals(ResultsFragment.GF) || currGameName.equals(ResultsFragment.C3) || currGameName.equals(ResultsFragment.C4)) {
                                    switch (id) {
                                        case R.id.nav_evening:
                                            todSfx.append("EVE");
                                            break;
                                        case R.id.nav_midday:
                                            todSfx.append("MID");
                                            break;
                                        case R.id.nav_morn:
                                            //morning disabled
                                            break;
                                        case R.id.nav_night:
                                            todSfx.append("NGT");
                                            break;
                                    }

                                    if (currGameName.equals(ResultsFragment.GF)) {
                                        todSfx.append("5");
                                    } else if (currGameName.equals(ResultsFragment.C3)) {
                                        todSfx.append("3");
                                    } else if (currGameName.equals(ResultsFragment.C4)) {
                                        todSfx.append("4");
                                    }
                                }
                                // Kept for this game, since newInstance takes the code of a
                                // time-of-day game from todGameCodes.
                                gameCode = "GA" + todSfx.toString();
                                todGameCodes.put(currGameName, gameCode);
                                // Unlike the draw-set picks, a time-of-day pick switches to the
                                // frequency tab, where newInstance reads the stored code.
                                pendingAdCallback = new AdClosedCallback() {
                                    @Override
                                    public void callback(boolean cancelledAd) {
                                        contentPager.setCurrentItem(ResType.RES_FREQUENCY.ordinal(), true);
                                    }
                                };
                                break;
                            case R.id.nav_odds:
                                pendingAdCallback = new AdClosedCallback() {
                                    @Override
                                    public void callback(boolean cancelledAd) {
                                        contentPager.setCurrentItem(ResType.RES_ODDS.ordinal(), true);
                                    }
                                };
                                break;
                            case R.id.nav_payouts:
                                pendingAdCallback = new AdClosedCallback() {
                                    @Override
                                    public void callback(boolean cancelledAd) {
                                        contentPager.setCurrentItem(ResType.RES_PAYOUTS.ordinal(), true);
                                    }
                                };
                                break;
                            case R.id.nav_privacy:
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getResources().getString(R.string.privacyUrl)));
                                startActivity(intent);
                                break;
                            case R.id.nav_qp:
                                pendingAdCallback = new AdClosedCallback() {
                                    @Override
                                    public void callback(boolean cancelledAd) {
                                        contentPager.setCurrentItem(ResType.RES_QP.ordinal(), true);
                                        // Moves to the quick-pick tab. If its fragment is
                                        // registered, it clears earlier games, then calls qp with
                                        // 25 and whether the ad was cancelled.
                                        QpFragment contentFragment = (QpFragment) ((ScreenSlidePagerAdapter) contentAdapter).getRegisteredFragment(contentPager.getCurrentItem());
                                        if (contentFragment != null) {
                                            contentFragment.clearGames();
                                            contentFragment.qp(25, cancelledAd);
                                        }
                                    }
                                };
                                break;
                        }

                        // All four submenu groups are set on every pick, so only the groups
                        // flagged above stay visible.
                        navigationView.getMenu().setGroupVisible(R.id.nav_history_sub_timeofday, boolShowHistorySubTodSubmenu);
                        navigationView.getMenu().setGroupVisible(R.id.nav_history_sub, boolShowHistorySubmenu);
                        navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub, boolShowFreqSubmenu);
                        navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub_balls, boolShowBallsSubmenu);
                        // Re-applied on each pick for the time-of-day games: morning is hidden for
                        // all three, and night is hidden for GF.
                        if (currGameName.equals(ResultsFragment.C3) || currGameName.equals(ResultsFragment.C4) || currGameName.equals(ResultsFragment.GF)) {
                            Menu menu = navigationView.getMenu();
                            //currently disabling the morning results
                            menu.findItem(R.id.nav_morn).setVisible(false);
                            if (currGameName.equals(ResultsFragment.GF)) {
                                //no night draw for this game
                                menu.findItem(R.id.nav_night).setVisible(false);
                            }
                        }

                        // Runs last, after the fields and groups are set. It is handed the pending
                        // callback, which is null for picks that set none, and the submenu flag.
                        doMenuAction(pendingAdCallback, boolShowSubmenu);
                        return boolHandled;
                    }
                });
    }

    @Override
    protected void showContent() {
        // menus and game info - show normal content
        setGameInfo(R.array.games, R.array.history, R.array.qpGen);
        // Game arrays and base URLs are set on GameInfo before super.showContent, so the shared
        // content setup runs with this app's game list and URLs.
        GameInfo.setUrl(getResources().getString(R.string.url));
        GameInfo.setHistoryBaseUrl(getResources().getString(R.string.historyUrl));
        super.showContent();
    }
}
