/*
 * Drives a RecyclerView of notification rows followed by a single footer row placed at the index
 * equal to the list size. The view type decides which layout is inflated and which holder class
 * onBindViewHolder casts to, so both methods rely on the same size test. Content rows are filled
 * with fixed title and body text plus a time label suffixed with the row position, and only the
 * list's size affects what is shown. Every row, the footer too, reports taps to the one listener
 * by layout position.
 */
package com.torveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ysxsoft.lock2.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private boolean hasMore = true;
    private OnItemClickListener onItemClickListener;
    /**
     * Kept by reference, so reData empties the caller's list object while updateData points the
     * adapter at a new one.
     */
    private ArrayList<String> list;

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    public NotificationAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference wholesale and triggers a full rebind, as no per-item change
     * information is available.
     */
    public void updateData(ArrayList<String> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // For a list of 2, positions 0 and 1 are content and position 2 is the footer; an empty
        // list gives the footer at position 0.
        if (position == list.size()) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_CONTENT;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_loadmore_footer, viewGroup, false);
            holder = new FootViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_notification, viewGroup, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Deriving the type again from the position keeps the cast in step with the holder created
        // for that type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            FootViewHolder viewHolder = (FootViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer reports a position equal to the list size, which lets the
                    // listener separate it from content taps; a listener has to be set before the
                    // first tap.
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            });
        } else {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.notification_titleTextView.setText("我收到的新的消息");
            viewHolder.notification_contentTextView.setText("消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文");
            // The row position is appended after "---", so position 0 ends in "---0"; this is the
            // only per-row difference.
            viewHolder.notification_timeTextView.setText("2022-01-09 12:54:35---" + position);
            //item点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Using the layout position at tap time keeps the reported index correct after
                    // rows shift.
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the footer, even when the list is empty.
        return list.size() + 1;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView notification_titleTextView;
        private TextView notification_contentTextView;
        private TextView notification_timeTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            notification_titleTextView = itemView.findViewById(R.id.notification_title);
            notification_contentTextView = itemView.findViewById(R.id.notification_content);
            notification_timeTextView = itemView.findViewById(R.id.notification_time);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_footTextView;

        public FootViewHolder(View itemView) {
            super(itemView);
            tv_footTextView = itemView.findViewById(R.id.tv_foot);
        }
    }

    public void hasMore(boolean b) {
        hasMore = b;
    }

    public void reData(){
        // Clears in place with no notify, so a notify call must follow before the RecyclerView
        // shows the change.
        list.clear();
    }
}
