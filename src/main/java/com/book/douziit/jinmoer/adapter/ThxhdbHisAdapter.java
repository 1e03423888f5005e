/*
 * Shows a history of a daily percentage value, one row per ThxhdbBean with a shortened date and
 * the amount followed by "%". Rows do not respond to taps and start nothing, so any Context is
 * enough to inflate them.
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
import com.book.douziit.jinmoer.bean.ThxhdbBean;

import java.util.ArrayList;
import java.util.List;

public class ThxhdbHisAdapter extends RecyclerView.Adapter {
    private List<ThxhdbBean> data = new ArrayList<>();
    private Context context;

    public ThxhdbHisAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and redraws all rows.
     */
    public void setData(List<ThxhdbBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_thxhdb_his, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tv1;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
        }

        public void setData(final int position) {
            // A null entry skips binding, so a recycled row keeps its previous texts.
            ThxhdbBean bean = data.get(position);
            if (bean != null) {
                String dd = bean.day;
                // Only the last five characters of the day are kept. A ten-character yyyy-MM-dd
                // value becomes MM-dd, while empty values or values shorter than five characters
                // are shown unchanged.
                if (!TextUtils.isEmpty(dd) && dd.length() >= 5)
                    dd = dd.substring(dd.length() - 5, dd.length());
                tvDate.setText(dd);
                // The amount is printed as stored with "%" appended, with no rounding.
                tv1.setText(bean.amount + "%");
            }
        }
    }
}
