/*
 * Binds a list to rows that are all inflated from layoutId, leaving fillItem to subclasses.
 * getViewType only labels each holder, since the layout does not vary with it. The click listener
 * is attached once per holder and reads the holder's current adapter position at tap time, so it
 * follows the row after the list shifts. A null list counts as empty.
 */
package com.torveza.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list: one layout, items bound by fillItem, row clicks to
 * onItemClickListener.
 */
public abstract class RBaseAdapter<T> extends RecyclerView.Adapter<RViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RViewHolder holder, View view, int position);
    }

    protected Context context;
    protected int layoutId;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;

    public RBaseAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract int getViewType(T item, int position);

    protected abstract void fillItem(RViewHolder holder, T item, int position);

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position), position);
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RViewHolder holder = new RViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        // The view type is kept on the holder; the inflated layout does not depend on it.
        holder.setType(viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION comes back while a row is being removed or the adapter is changing, so
            // such taps are dropped.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(holder, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        fillItem(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so onBindViewHolder is never reached with null data.
        return data == null ? 0 : data.size();
    }
}
