package com.valvalio.liblotto.utils;

import android.view.View;

import com.valvalio.liblotto.R;
import com.valvalio.liblotto.app.ResultsActivity;

/**
 * A LottoFragment whose data is a page downloaded from mUrl. When the load ends, the refresh
 * spinner stops, the activity's progress bar hides, and either the pager or the error shows.
 */
public abstract class LottoFragmentWeb extends LottoFragment implements WebContent.FeedListener {
    protected WebContent webContent;
    protected String mUrl;
    /**
     * Set by buildData when the page could not be used; the error view then shows it.
     */
    protected String contentError;

    @Override
    public void refreshFeed() {
        getSwipeRefreshLayout().setRefreshing(true);
        webContent = new WebContent(this, mUrl);
        webContent.setContext(getActivity());
        webContent.execute();
    }

    @Override
    public void getFeed(boolean complete) {
        ResultsActivity activity = (ResultsActivity) getActivity();
        if (activity == null) {
            return;
        }
        contentError = null;
        if (complete) {
            onContentDownloaded();
        }
        getSwipeRefreshLayout().setRefreshing(false);
        activity.progressBar.setVisibility(View.GONE);
        if (complete && contentError == null) {
            activity.setContentVisible(true);
        } else {
            activity.setContentVisible(false, complete ? contentError : getString(R.string.err_conn));
        }
    }

    /**
     * buildData reads webContent.mFeed and shows what it finds.
     */
    protected void onContentDownloaded() {
        buildData();
    }
}
