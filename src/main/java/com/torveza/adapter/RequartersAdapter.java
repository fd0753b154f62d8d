/*
 * Shows a list of named items with a letter header above the first item of each run sharing a head
 * letter. A header is shown on the first row and on any row whose letter differs from the row
 * before, and hidden otherwise, so the list is expected in letter order for each letter to head
 * one section. Each row is tagged with SHOW_HEADER_VIEW or DISMISS_HEADER_VIEW to match, and gets
 * its letter as content description, so other code can read a row's section from the view alone.
 * Taps on the name text reach one listener with the position and the bound item.
 */
package com.torveza.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torveza.bean.RequartersListResponse;
import com.ysxsoft.lock2.R;

import java.util.ArrayList;

public class RequartersAdapter extends RecyclerView.Adapter<RequartersAdapter.RequarterViewHolder> {
    private OnItemClickListener onItemClickListener;

    /**
     * 显示分区头布局
     **/
    public final static int SHOW_HEADER_VIEW = 0x0001;
    /**
     * 隐藏分区头布局
     **/
    public final static int DISMISS_HEADER_VIEW = 0x0002;
    private ArrayList<RequartersListResponse.RequartersResponse> list;

    public RequartersAdapter(ArrayList<RequartersListResponse.RequartersResponse> data) {
        this.list = data;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, RequartersListResponse.RequartersResponse data);
    }

    public void updateData(ArrayList<RequartersListResponse.RequartersResponse> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RequarterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_requ_item, parent, false);
        return new RequarterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RequarterViewHolder holder, final int position) {
        // getItemCount reports 0 for a null or empty list, so this guard only matters if a bind
        // happens regardless.
        if (list != null && list.size() > 0) {
            final RequartersListResponse.RequartersResponse requartersResponse = list.get(position);
            holder.tvHeader.setText(requartersResponse.getPinYinHeadChar());
            holder.tvName.setText(requartersResponse.getQuartersName());
            // Only the name text is clickable, not the whole row; the item is captured at bind
            // time while the position is read at tap time, and a listener must be set first.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.getLayoutPosition(), requartersResponse);
                }
            });
            // With letters A, A, B: row 0 shows A as the first row, row 1 hides its header because
            // the previous row is also A, and row 2 shows B.
            if (position == 0) {
                holder.tvHeader.setText(requartersResponse.getPinYinHeadChar());
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.itemView.setTag(SHOW_HEADER_VIEW);
            } else {
                // 当前名称首字母
                String currentHeader = requartersResponse.getPinYinHeadChar();
                // 上一个名称首字母
                String previousHeader = list.get(position - 1).getPinYinHeadChar();
                // TextUtils.equals treats two nulls as equal, so consecutive items with no letter
                // share a single header.
                if (!TextUtils.equals(currentHeader, previousHeader)) {
                    holder.tvHeader.setVisibility(View.VISIBLE);
                    holder.tvHeader.setText(currentHeader);
                    holder.itemView.setTag(SHOW_HEADER_VIEW);
                } else {
                    // Hiding must be explicit because a recycled holder may still show the header
                    // of the row it held before; GONE also removes the header's space.
                    holder.tvHeader.setVisibility(View.GONE);
                    holder.itemView.setTag(DISMISS_HEADER_VIEW);
                }
            }
            // 将名称首字母设置成ContentDescription
            holder.itemView.setContentDescription(requartersResponse.getPinYinHeadChar());
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    public static class RequarterViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHeader;
        public TextView tvName;

        public RequarterViewHolder(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tv_header);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
