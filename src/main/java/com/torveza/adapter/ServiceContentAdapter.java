/*
 * Renders one group's entries as grid cells labelled with the entry's commodity name, serving as
 * the inner grid of a service row. The constructor and click setter are package-private, so only
 * classes in this package, such as ServiceAdapter, create and wire it. A tap on a cell reports the
 * cell's adapter position to the listener, which the outer adapter pairs with its own row
 * position.
 */
package com.torveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torveza.bean.ServiceInfo;
import com.ysxsoft.lock2.R;

import java.util.List;

public class ServiceContentAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ServiceInfo.ListBean> list;

    ServiceContentAdapter(Context context, List<ServiceInfo.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void itemClick(int position);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_service_content, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.name_tv.setText(list.get(position).getCommodityName());

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, if the
                        // cell is tapped while an update to it is still pending, so a listener
                        // should check for it before indexing.
                        mListener.itemClick(myViewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A group whose entry list is null shows no cells.
        return list == null ? 0 : list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name_tv;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            name_tv = itemView.findViewById(R.id.name_tv);
        }
    }
}
