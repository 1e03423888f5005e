/*
 * Renders a history table of daily sugar readings, one row per SugarDataBean and newest entry
 * first, with eight reading columns coloured against three thresholds read from shared preferences
 * when the adapter is built. Rows are bound in reverse list order, so adapter position 0 shows the
 * last list element. Tapping a row's date hands that entry to the hosting SugarHisActivity and
 * shrinks the list to just that entry, so the context passed in must be a SugarHisActivity for the
 * tap to work. The thresholds are read only once, so later preference changes need a new adapter.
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
import com.book.douziit.jinmoer.activity.history.SugarHisActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SugarDataBean;
import com.book.douziit.jinmoer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SugarHisAdapter extends RecyclerView.Adapter {
    private List<SugarDataBean> data = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    /**
     * Thresholds in the order min, aver, max; a reading gets one colour below min, one within
     * range and one above its column's upper bound.
     */
    private double min, max, aver;

    public SugarHisAdapter(Context context) {
        this.context = context;
        // The "values" preference holds three colon-separated numbers as min:aver:max, e.g.
        // "3.9:6.1:8.0" gives min 3.9, aver 6.1 and max 8.0; anything without exactly three parts
        // keeps the defaults set below.
        String statu = ConsTants.initSp(context).getString("values", "4.4:7.0:10.0");
        min = 4.4;
        max = 10.0;
        aver = 7.0;
        if (!TextUtils.isEmpty(statu) && statu.contains(":")) {
            if (statu.split(":").length == 3) {
                // Fields are parsed one at a time, so a bad middle value leaves min updated but
                // aver and max at their defaults, and the parsing error is ignored.
                try {
                    min = Double.parseDouble(statu.split(":")[0]);
                    aver = Double.parseDouble(statu.split(":")[1]);
                    max = Double.parseDouble(statu.split(":")[2]);
                } catch (Exception e) {
                }
            }
        }
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SugarDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sugarhis_item, parent, false);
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
        private TextView tvDate, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvData);

            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);

            tv3 = (TextView) itemView.findViewById(R.id.tv3);
            tv4 = (TextView) itemView.findViewById(R.id.tv4);

            tv5 = (TextView) itemView.findViewById(R.id.tv5);
            tv6 = (TextView) itemView.findViewById(R.id.tv6);

            tv7 = (TextView) itemView.findViewById(R.id.tv7);
            tv8 = (TextView) itemView.findViewById(R.id.tv8);
        }

        public void setData(final int position) {
            // Reverse mapping: with five entries, position 0 reads index 4 and position 4 reads
            // index 0.
            SugarDataBean bean = data.get(data.size() - 1 - position);
            if (bean != null) {

                String dd = bean.day + "";
                // Keeps only the last five characters of the day text; shorter values are shown
                // whole.
                if (!TextUtils.isEmpty(dd) && dd.length() >= 5)
                    dd = dd.substring(dd.length() - 5, dd.length());
                tvDate.setText(dd);
                tvDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SugarDataBean bean = data.get(data.size() - 1 - position);
                        SugarHisActivity sugarHisActivity = (SugarHisActivity) context;
                        sugarHisActivity.setList(bean);

                        // Clears the list this adapter holds, which is the same object passed to
                        // setData, and keeps only the tapped entry, so the table shows a single
                        // row until setData is called again.
                        data.clear();
                        data.add(bean);
                        notifyDataSetChanged();
                    }
                });
                // A zero reading shows as blank text, yet it still takes the below-min colour
                // because 0 is less than any positive min.
                tv1.setText((bean.kf==0?"":Utils.formatDecimal(bean.kf) + ""));
                // This column and those for wq, wcq, sq and lc use aver as the upper bound; with
                // the default thresholds, 6.5 is in range while 7.2 is above it.
                if (bean.kf < min) {
                    tv1.setTextColor(Color.parseColor("#333333"));
                } else if (bean.kf > aver) {
                    tv1.setTextColor(Color.parseColor("#e17363"));
                } else {
                    tv1.setTextColor(Color.parseColor("#2caf61"));
                }
                tv2.setText((bean.zch==0?"":Utils.formatDecimal(bean.zch) + ""));
                if (bean.zch < min) {
                    tv2.setTextColor(Color.parseColor("#333333"));
                } else if (bean.zch > max) {
                    tv2.setTextColor(Color.parseColor("#cfba2f"));
                } else {
                    tv2.setTextColor(Color.parseColor("#2caf61"));
                }
                tv3.setText((bean.wq==0?"":Utils.formatDecimal(bean.wq) + ""));
                if (bean.wq < min) {
                    tv3.setTextColor(Color.parseColor("#333333"));
                } else if (bean.wq > aver) {
                    tv3.setTextColor(Color.parseColor("#e17363"));
                } else {
                    tv3.setTextColor(Color.parseColor("#2caf61"));
                }
                tv4.setText((bean.wh==0?"":Utils.formatDecimal(bean.wh) + ""));
                if (bean.wh < min) {
                    tv4.setTextColor(Color.parseColor("#333333"));
                } else if (bean.wh > max) {
                    tv4.setTextColor(Color.parseColor("#cfba2f"));
                } else {
                    tv4.setTextColor(Color.parseColor("#2caf61"));
                }
                tv5.setText((bean.wcq==0?"":Utils.formatDecimal(bean.wcq) + ""));
                if (bean.wcq < min) {
                    tv5.setTextColor(Color.parseColor("#333333"));
                } else if (bean.wcq > aver) {
                    tv5.setTextColor(Color.parseColor("#e17363"));
                } else {
                    tv5.setTextColor(Color.parseColor("#2caf61"));
                }
                tv6.setText((bean.wch==0?"":Utils.formatDecimal(bean.wch) + ""));
                if (bean.wch < min) {
                    tv6.setTextColor(Color.parseColor("#333333"));
                } else if (bean.wch > max) {
                    tv6.setTextColor(Color.parseColor("#cfba2f"));
                } else {
                    tv6.setTextColor(Color.parseColor("#2caf61"));
                }
                tv7.setText((bean.sq==0?"":Utils.formatDecimal(bean.sq) + ""));
                if (bean.sq < min) {
                    tv7.setTextColor(Color.parseColor("#333333"));
                } else if (bean.sq > aver) {
                    tv7.setTextColor(Color.parseColor("#e17363"));
                } else {
                    tv7.setTextColor(Color.parseColor("#2caf61"));
                }
                tv8.setText((bean.lc==0?"":Utils.formatDecimal(bean.lc) + ""));
                if (bean.lc < min) {
                    tv8.setTextColor(Color.parseColor("#333333"));
                } else if (bean.lc > aver) {
                    tv8.setTextColor(Color.parseColor("#e17363"));
                } else {
                    tv8.setTextColor(Color.parseColor("#2caf61"));
                }
            }
        }
    }
}
