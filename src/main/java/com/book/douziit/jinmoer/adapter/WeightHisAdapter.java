/*
 * Lists weight history rows, one per WeightDataBean, showing a shortened day, the weight, the BMI
 * and the change value, with the newest list entry first. The list given to setData is kept as is
 * and read in reverse by position.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.WeightDataBean;

import java.util.ArrayList;
import java.util.List;

public class WeightHisAdapter extends RecyclerView.Adapter {
    private List<WeightDataBean> data = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public WeightHisAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<WeightDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.weighthis_item, parent, false);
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
        private TextView tvDate, tv1, tv2, tv3;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvData);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
        }

        public void setData(final int position) {
            // Reverse mapping: for three entries, position 0 shows index 2 and position 2 shows
            // index 0.
            WeightDataBean bean = data.get(data.size() - 1 - position);
            if (bean != null) {
                String dd = bean.day;
                // isEmpty also covers null, so a missing day skips trimming; values of five or
                // more characters keep only their last five.
                if (!TextUtils.isEmpty(dd) && dd.length() >= 5)
                    dd = dd.substring(dd.length() - 5, dd.length());
                tvDate.setText(dd);

                // Weight and BMI are shown through plain string conversion, without rounding.
                tv1.setText(bean.weight + "");
                tv2.setText(bean.BMI + "");

                // Positive changes get a leading plus sign and one colour, while zero and negative
                // changes share the other colour; a negative value already carries its minus sign
                // from string conversion, e.g. -2 shows as "-2".
                if (bean.variation > 0) {
                    tv3.setTextColor(Color.parseColor("#e17363"));
                    tv3.setText("+" + bean.variation );
                } else if (bean.variation <= 0) {
                    tv3.setTextColor(Color.parseColor("#2caf61"));
                    tv3.setText(bean.variation  + "");
                }
            }
        }

    }
}
