/*
 * Shows HealthZsBean entries in a RecyclerView as text-only rows of title and time, and opens
 * MsgDetailActivity for the tapped entry. setData swaps in the list and refreshes.
 * onBindViewHolder passes the position to the holder, which reads the bean and sets the click
 * listener on every bind.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MsgDetailActivity;
import com.book.douziit.jinmoer.bean.HealthZsBean;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HealthZsBean> data = new ArrayList<>();
    private LayoutInflater inflater;

    public MsgAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list, not a copy, and redraws all rows. The list must be non-null because
     * getItemCount reads its size.
     */
    public void setData(List<HealthZsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }

        /**
         * A null bean skips both the texts and the listener, so a recycled row keeps what it
         * showed before.
         */
        public void setData(final int position) {
            HealthZsBean bean = data.get(position);
            if (bean != null) {
                // Appending an empty string turns a null field into the text null instead of
                // throwing.
                tvContent.setText(bean.title + "");
                tvTime.setText(bean.gentime + "");


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extras id, title, brief and time are read from the list at tap time,
                        // using the position captured at bind time.
                        Intent intent = new Intent(context, MsgDetailActivity.class);
                        intent.putExtra("id", data.get(position).id);
                        intent.putExtra("title", data.get(position).title);
                        intent.putExtra("brief", data.get(position).brief);
                        intent.putExtra("time", data.get(position).gentime);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

}
