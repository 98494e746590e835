/*
 * Loads the display names of the app's games into static fields and makes a tap on a results row
 * open the navigation drawer, set up for that game. The tapped row's game name becomes GameInfo's
 * current game and the drawer header text. The drawer's submenus are collapsed, and its payouts,
 * frequency, bonus-ball and midday items are shown, hidden or retitled for that game.
 * ResultsActivity compares the current game against the same static names, so onCreate must have
 * loaded them before those checks run.
 */
package com.valvalio.galotto;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valvalio.liblotto.utils.GameInfo;

public class ResultsFragment extends com.valvalio.liblotto.app.ResultsFragment {
    /**
     * Game names from string resources, null until the first onCreate. They are static, so all
     * instances and ResultsActivity share the last loaded values.
     */
    public static String GF;
    public static String F5;
    public static String C4;
    public static String C3;
    public static String CP;
    public static String JB;
    public static String CL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Load game text substitutes */
        GF = getResources().getText(R.string.gf).toString();
        F5 = getResources().getText(R.string.f5).toString();
        C4 = getResources().getText(R.string.c4).toString();
        C3 = getResources().getText(R.string.c3).toString();
        JB = getResources().getText(R.string.jb).toString();
        CL = getResources().getText(R.string.cl).toString();
        CP = getResources().getText(R.string.cp).toString();
    }

    @Override
    protected void setupItemClickListener() {
        // The single-tap-up handler returns true, so the detector's onTouchEvent reports a
        // completed tap but not a scroll or fling.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        addRecycleViewListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        View childView = rv.findChildViewUnder(e.getX(), e.getY());

                        // Acts only when the touch lands on a row and completes a single tap.
                        // Returning true takes the gesture from the list, and the empty
                        // onTouchEvent below ignores the rest of it.
                        if (childView != null && gestureDetector.onTouchEvent(e)) {
                            TextView txtGame = childView.findViewById(R.id.txtResGame);
                            String currGameName = txtGame.getText().toString();
                            GameInfo.setCurrentGame(currGameName);

                            // Assumes the host is the library ResultsActivity, whose drawer,
                            // header and navigation fields are used directly.
                            com.valvalio.liblotto.app.ResultsActivity resAc =
                                    (com.valvalio.liblotto.app.ResultsActivity) getActivity();
                            //show the current game in the nav header
                            resAc.navHdrCurGame.setText(currGameName);
                            resAc.drawerLayout.openDrawer(GravityCompat.START);
                            // All four submenu groups start hidden, so a newly tapped game opens a
                            // collapsed menu.
                            resAc.navigationView.getMenu().setGroupVisible(R.id.nav_history_sub, false);
                            resAc.navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub, false);
                            resAc.navigationView.getMenu().setGroupVisible(R.id.nav_frequency_sub_balls, false);
                            resAc.navigationView.getMenu().setGroupVisible(R.id.nav_history_sub_timeofday, false);

                            Menu navMenu = resAc.navigationView.getMenu();
                            MenuItem navPayouts = navMenu.findItem(R.id.nav_payouts);
                            // Payouts show only for games outside these seven names, such as
                            // Powerball and Mega Millions.
                            if (currGameName.equals(C3) || currGameName.equals(C4) ||
                                    currGameName.equals(GF) || currGameName.equals(JB) ||
                                    currGameName.equals(CP) || currGameName.equals(CL) ||
                                    currGameName.equals(F5)) {
                                navPayouts.setVisible(false);
                            } else {
                                navPayouts.setVisible(true);
                            }

                            MenuItem navFreq = navMenu.findItem(R.id.nav_frequency);
                            if (currGameName.equals(CP)) {
                                navFreq.setVisible(false);
                            } else {
                                navFreq.setVisible(true);
                            }

                            //update ball name in the frequency menu (PB,MM,Cash Ball)
                            MenuItem navBalls = navMenu.findItem(R.id.nav_balls_bonus);
                            // Games other than these three keep whatever bonus-ball title was set
                            // last.
                            if (currGameName.equals("Powerball")) {
                                navBalls.setTitle(R.string.ballPower);
                            } else if (currGameName.equals("Mega Millions")) {
                                navBalls.setTitle(R.string.ballMega);
                            } else if (currGameName.equals(CL)) {
                                navBalls.setTitle("Cash Balls");
                            }
                            //update other middle drawing to be mid
                            MenuItem navMid = navMenu.findItem(R.id.nav_midday);
                            // The time-of-day games label the middle draw with the mid string; all
                            // other games use the day string.
                            if (currGameName.equals(C3) || currGameName.equals(C4) ||
                                    currGameName.equals(GF)) {
                                navMid.setTitle(R.string.mid);
                            } else {
                                navMid.setTitle(R.string.day);
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
                    }
                });
    }
}
