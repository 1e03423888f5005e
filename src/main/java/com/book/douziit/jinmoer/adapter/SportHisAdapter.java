/*
 * Lists past exercise records, each row showing the day, the activity name, the minutes and the
 * kilocalories rounded to a whole number. Tapping a row ends the host activity with RESULT_OK and
 * that row's day in the extra "data". This makes the screen a day picker for whichever activity
 * started it for a result.
 */
package com.book.douziit.jinmoer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.SportBean;

import java.util.ArrayList;
import java.util.List;

public class SportHisAdapter extends RecyclerView.Adapter {
    private List<SportBean> data = new ArrayList<>();
    private Activity context;

    public SportHisAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Holds the caller's list itself and rebinds every row.
     */
    public void setData(List<SportBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sport_his, parent, false);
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
        private TextView tvDate, tv1, tv2, tv3;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tv1 = (TextView) itemView.findViewById(R.id.tv1);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
        }

        public void setData(final int position) {
            final SportBean bean = data.get(position);
            // A null record leaves the row's four texts as they were on the recycled holder.
            if (bean != null) {
                tvDate.setText("" + bean.day);
                tv1.setText("" + bean.itemname);
                // Minutes are shown as stored, followed by the minute unit.
                tv2.setText(bean.sporttime + "分钟");
                // Adding 0.5 before the int cast rounds half up for non-negative values. For
                // example, 12.5 becomes 13 and 12.4 becomes 12.
                int kcal = (int) (bean.calories + 0.5);
                tv3.setText(kcal + "千卡");
            }
            // 选中某天，回到运动页面查看当天记录
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The empty intent only carries the result. The caller reads the day from the
                    // "data" key.
                    Intent intent = new Intent();
                    intent.putExtra("data", bean.day);
                    context.setResult(Activity.RESULT_OK, intent);
                    context.finish();
                }
            });
        }
    }
}
