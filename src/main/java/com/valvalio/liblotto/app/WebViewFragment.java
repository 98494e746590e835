/*
 * Shows a web page in a tab. The static factories store the page address in the fragment's
 * arguments through withUrl. Each onCreateView reads it back and loads it into a new WebView,
 * which getWebView returns and which is null before the first view is made.
 */
package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A tab that shows its "url" argument in a WebView, with JavaScript on and links kept in it.
 */
public class WebViewFragment extends Fragment {
    private WebView webView;

    /**
     * The address goes in the arguments Bundle rather than a field because arguments survive the
     * system re-creating the fragment. The type parameter lets each subclass's newInstance return
     * its own class.
     */
    protected static <T extends WebViewFragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(String url) {
        return withUrl(new WebViewFragment(), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
