/*
 * Feeds a RecyclerView with one row per entry of a string list plus one trailing footer row, so
 * the adapter always reports one more item than the list holds. getItemViewType marks the index
 * equal to the list size as the footer. onCreateViewHolder inflates the matching layout for that
 * type, and onBindViewHolder casts the holder back using the same test. Content rows show fixed
 * title and body text and a time label ending in their position; only the list's size is used,
 * never its entries. Taps on any row, footer included, go to one listener as the row's layout
 * position.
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

public class MyHouseAdapter extends RecyclerView.Adapter {
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private boolean hasMore = true;
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference, so reData clears the caller's own list object and updateData replaces it.
     */
    private ArrayList<String> list;

    public interface OnItemClickListener {
        void onItemClick(int positon);
    }

    public MyHouseAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and asks RecyclerView to rebind everything, since no finer
     * change information is given.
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
        // With 4 entries, positions 0 to 3 are content and position 4 is the footer; with an empty
        // list the only row, position 0, is the footer.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_my_house, viewGroup, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the cast below matches the holder that
        // onCreateViewHolder built for this type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            FootViewHolder viewHolder = (FootViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer's layout position equals the list size, so a listener can tell it
                    // from content rows by comparing with the data size; a listener must be set
                    // before any row is tapped.
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            });
        } else {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.notification_titleTextView.setText("我收到的新的消息");
            viewHolder.notification_contentTextView.setText("消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文消息正文");
            // Only this label varies per row: the fixed text is followed by "---" and the adapter
            // position, so position 3 ends in "---3".
            viewHolder.notification_timeTextView.setText("2022-01-09 12:54:35---" + position);
            //item点击事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time rather than captured at bind, so it follows
                    // the row if items have moved since.
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, so an empty list still yields one item.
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
        // Empties the list in place without notifying RecyclerView, so callers must follow it with
        // a notify call such as updateData before the view reflects it.
        list.clear();
    }
}
