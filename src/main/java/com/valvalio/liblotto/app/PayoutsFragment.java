package com.valvalio.liblotto.app;

/**
 * The payouts tab: the stats site's payout page of the current game.
 */
public class PayoutsFragment extends WebViewFragment {
    public static PayoutsFragment newInstance(String url) {
        return withUrl(new PayoutsFragment(), url);
    }
}
