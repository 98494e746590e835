/*
 * Each WebContent serves one fetch. The caller builds it with a listener and URL, may pass a
 * context with setContext, then calls execute. execute reads the URL on a new thread into mFeed
 * and posts onDownloaded to the main looper. onDownloaded adds the hidden WebView fragment when it
 * can, then calls getFeed with whether the fetch worked. isNetworkAvailable stands apart and only
 * reads the system's connectivity state.
 */
package com.valvalio.liblotto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvalio.liblotto.app.WebViewFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Downloads one page off the main thread and reports to its listener on the main thread. Once a
 * page is in, an activity context also gets a hidden WebView holding that page, in mWebview, so
 * that the page's own scripts can be run.
 */
public class WebContent {
    public interface FeedListener {
        void getFeed(boolean complete);
    }

    public String mFeed;
    public String mAgent = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    public WebViewFragment mWebview;
    private final FeedListener listener;
    private final String url;
    private Context context;

    public WebContent(FeedListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void execute() {
        new Thread(() -> {
            boolean complete;
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", mAgent);
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    // The \A delimiter matches only at the start of input, so next returns the
                    // whole stream as one token. An empty body has no token and gives "".
                    mFeed = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                }
                complete = true;
            } catch (IOException | RuntimeException e) {
                complete = false;
            }
            final boolean done = complete;
            new Handler(Looper.getMainLooper()).post(() -> onDownloaded(done));
        }).start();
    }

    private void onDownloaded(boolean complete) {
        // Without a live FragmentActivity no fragment is added, so a plain Context or a destroyed
        // activity still gets its callback but no new mWebview.
        if (complete && context instanceof FragmentActivity && !((FragmentActivity) context).isDestroyed()) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment previous = fragmentManager.findFragmentByTag("webContent");
            if (previous != null) {
                transaction.remove(previous);
            }
            mWebview = WebViewFragment.newInstance(url);
            // commitNow runs the transaction before getFeed below, so the listener already sees
            // mWebview added. State loss is allowed because the callback may arrive after the
            // activity has saved its state.
            transaction.add(mWebview, "webContent").commitNowAllowingStateLoss();
        }
        listener.getFeed(complete);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
