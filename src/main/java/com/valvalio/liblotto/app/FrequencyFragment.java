package com.valvalio.liblotto.app;

/**
 * The number-frequency tab: the stats site's frequency chart of the current game.
 */
public class FrequencyFragment extends WebViewFragment {
    public static FrequencyFragment newInstance(String url) {
        return withUrl(new FrequencyFragment(), url);
    }
}
