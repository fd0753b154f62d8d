/*
 * Lists service groups, each row showing a group title and a three-column grid of that group's
 * entries in a nested RecyclerView. Binding a row builds a fresh ServiceContentAdapter for the
 * group's entries and installs it with a new grid layout manager. A tap in an inner grid is
 * forwarded to the single outer listener as the pair of group position and entry position, so a
 * caller can look up the entry from both.
 */
package com.torveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torveza.adapter.decoration.GridSpacingItemDecoration;
import com.torveza.bean.ServiceInfo;
import com.ysxsoft.lock2.R;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ServiceInfo> list;

    public ServiceAdapter(Context context, List<ServiceInfo> list) {
        this.context = context;
        this.list = list;
    }

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void itemClick(int position, int itemPosition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_service, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns MyViewHolder, so this check passes for every row.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.title_tv.setText(list.get(position).getName());

            // A new inner adapter and layout manager are created on every bind, so a recycled row
            // replaces its old grid contents and click wiring instead of keeping them.
            ServiceContentAdapter serviceContentAdapter = new ServiceContentAdapter(context, list.get(position).getList());
            myViewHolder.service_content_rv.setLayoutManager(new GridLayoutManager(context, 3));
            // A recycled row keeps the decoration added at its first bind.
            if (myViewHolder.service_content_rv.getItemDecorationCount() == 0) {
                myViewHolder.service_content_rv.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
            }
            myViewHolder.service_content_rv.setAdapter(serviceContentAdapter);
            serviceContentAdapter.setOnItemClickListener(new ServiceContentAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int childPosition) {
                    if (mListener != null) {
                        // The group position is read from the holder at tap time, so it names the
                        // group bound to this row now even after recycling; nothing is sent while
                        // no listener is set.
                        mListener.itemClick(myViewHolder.getAdapterPosition(), childPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title_tv;
        RecyclerView service_content_rv;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title_tv = itemView.findViewById(R.id.title_tv);
            service_content_rv = itemView.findViewById(R.id.service_content_rv);
        }
    }
}
