package com.valvalio.liblotto.utils;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of GameData. Holders come from the activity, which implements GetViewHolder.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface GetViewHolder {
        RecyclerView.ViewHolder getViewHolder(ViewGroup parent);
    }

    private final List<GameData> items = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ((GetViewHolder) parent.getContext()).getViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecyclerItemViewHolder) holder).setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the items, so that the caller's list may change afterwards.
     */
    void update(List<GameData> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }
}
