/*
 * Keeps the caller's list itself rather than a copy, so addData grows that list and getItemCount
 * follows it; each row is bound by passing its item to convert.
 */
package com.torveza.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a growing list, one layout per item, bound by convert.
 */
@SuppressWarnings("unchecked")
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private final int layoutResId;
    private final List<T> data;

    public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    protected abstract void convert(K helper, T item);

    public void addData(T item) {
        data.add(item);
        // The new item is last, so only that row is reported; a third item notifies position 2.
        notifyItemInserted(data.size() - 1);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder is built as a BaseViewHolder and cast unchecked to K; attachToRoot false
        // leaves adding the view to RecyclerView.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
