/*
 * Binds BpBean readings to rows showing a short date and two low/high pairs, listing the data in
 * reverse so the last element appears first. setData swaps in a new list and redraws all rows.
 * Each ViewHolder reads the adapter's current list by position.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.BpBean;

import java.util.ArrayList;
import java.util.List;

public class BpHisAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BpBean> data = new ArrayList<>();

    public BpHisAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<BpBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.bphis_item, parent, false);
        return new BpHisAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BpHisAdapter.ViewHolder itemHolder = (BpHisAdapter.ViewHolder) holder;
        itemHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tv2, tv3;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
        }

        public void setData(int position) {
            // Reverse index: with 5 items, position 0 shows index 4 and position 4 shows index 0.
            BpBean bean = data.get(data.size() - 1 - position);
            if (bean != null) {
                String date = bean.day;
                // Keeps only the last five characters of day when it has at least five; shorter or
                // empty values are shown unchanged.
                if (!TextUtils.isEmpty(date) && date.length() >= 5) {
                    date = date.substring(date.length() - 5, date.length());
                }
                tvDate.setText(date);
                // With period 1, the bean's own values go in tv2 and the nested bean's in tv3; any
                // other period swaps the two columns. A missing nested bean leaves its column
                // blank.
                if (bean.period == 1) {
                    tv2.setText(bean.low + "/" + bean.high);
                    if (bean.bean == null) {
                        tv3.setText("");
                    } else {
                        tv3.setText(bean.bean.low + "/" + bean.bean.high);
                    }
                } else {
                    tv3.setText(bean.low + "/" + bean.high);
                    if (bean.bean == null) {
                        tv2.setText("");
                    } else {
                        tv2.setText(bean.bean.low + "/" + bean.bean.high);
                    }
                }

            }

        }
    }
}
