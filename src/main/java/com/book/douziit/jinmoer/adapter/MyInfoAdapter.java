/*
 * Lists key and value pairs from ConfigBean in a RecyclerView inside PersonInfoActivity and
 * reports taps back to it. Each row shows the key and either the value in blue or the 未填写 text in
 * grey. A tap calls the activity's doThings with the row position.
 */
package com.book.douziit.jinmoer.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.PersonInfoActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class MyInfoAdapter extends RecyclerView.Adapter {
    private PersonInfoActivity context;
    private List<ConfigBean> data = new ArrayList<>();
    private LayoutInflater inflater;

    public MyInfoAdapter(PersonInfoActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and redraws every row. The list must be non-null because
     * getItemCount reads its size.
     */
    public void setData(List<ConfigBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_item_info, parent, false);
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
        private TextView tvKey, tvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvKey = (TextView) itemView.findViewById(R.id.tvKey);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
        }

        public void setData(final int position) {
            ConfigBean bean = data.get(position);
            if (bean != null) {
                tvKey.setText(bean.key + "");
                // isEmpty covers both a null and a zero-length value. The color is set in both
                // branches, so a recycled row never keeps the other state's color.
                if (TextUtils.isEmpty(bean.value)) {
                    tvValue.setText("未填写");
                    tvValue.setTextColor(Color.parseColor("#888888"));
                } else {
                    tvValue.setText(bean.value + "");
                    tvValue.setTextColor(Color.parseColor("#45aaff"));
                }
            }
            // Registered even when the bean is null, so every row reports its position on tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.doThings(position);
                }
            });
        }
    }
}
