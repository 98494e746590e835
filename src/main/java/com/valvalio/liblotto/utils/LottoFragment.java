/*
 * Subclasses supply refreshFeed and buildData. onCreateView builds the views in code, sends each
 * swipe to refreshFeed, and calls setupItemClickListener last, so the list already exists when
 * that hook runs. The adapter belongs to the fragment rather than the view, so its rows stay when
 * the view is made again; only adapterClear and adapterUpdate change them.
 */
package com.valvalio.liblotto.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

/**
 * A tab that lists GameData in a RecyclerView inside a SwipeRefreshLayout; a swipe refreshes it.
 */
public abstract class LottoFragment extends Fragment {
    private final RecyclerAdapter adapter = new RecyclerAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.addView(recyclerView);
        swipeRefreshLayout.setOnRefreshListener(this::refreshFeed);
        setupItemClickListener();
        return swipeRefreshLayout;
    }

    /**
     * Null until onCreateView has run; the same holds for getRecyclerView.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void adapterClear() {
        adapter.clear();
    }

    public void adapterUpdate(List<GameData> data) {
        adapter.update(data);
    }

    /**
     * Call only after onCreateView, because recyclerView is null before it.
     */
    public void addRecycleViewListener(RecyclerView.OnItemTouchListener listener) {
        recyclerView.addOnItemTouchListener(listener);
    }

    /**
     * Called once the list exists; a tab whose rows react to taps sets that up here.
     */
    protected void setupItemClickListener() {
    }

    public abstract void refreshFeed();

    protected abstract void buildData();
}
