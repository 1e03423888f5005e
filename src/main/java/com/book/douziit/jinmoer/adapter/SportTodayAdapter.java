/*
 * Lists today's sport records in a RecyclerView, one row per SportBean showing the item name, the
 * duration with a minutes suffix and rounded kilocalories. SportActivity supplies the list through
 * setData and hosts the adapter. Tapping a row stores its position in clickPosition and opens
 * SportDetailActivity for a result. deleteData later removes the row at that stored position. The
 * list reference is kept as given, so the activity and the adapter work on the same list object.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.SportActivity;
import com.book.douziit.jinmoer.activity.SportDetailActivity;
import com.book.douziit.jinmoer.bean.SportBean;

import java.util.ArrayList;
import java.util.List;

public class SportTodayAdapter extends RecyclerView.Adapter {

    private List<SportBean> data = new ArrayList<>();

    private SportActivity context;
    private LayoutInflater inflater;

    public SportTodayAdapter(SportActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SportBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    /**
     * Position of the last tapped row; deleteData depends on it, so deleteData should only run
     * after a row click has set it.
     */
    private int clickPosition;
    public void deleteData() {
        data.remove(clickPosition);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sporttoday_item, parent, false);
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
        private TextView tvDate, tv2, tv3;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tv2 = (TextView) itemView.findViewById(R.id.tv2);
            tv3 = (TextView) itemView.findViewById(R.id.tv3);
        }

        public void setData(final int position) {
            SportBean bean = data.get(position);
            if (bean != null) {
                tvDate.setText("" + bean.itemname);
                tv2.setText((bean.sporttime ) + "分钟");
                // Rounds calories half-up for display by adding 0.5 before truncating, e.g. 12.5
                // becomes 13 and 12.4 becomes 12.
                int kcal = (int) (bean.calories + 0.5);
                tv3.setText(kcal + "千卡");
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickPosition = position;
                    Intent intent = new Intent(context, SportDetailActivity.class);
                    intent.putExtra("title", data.get(position).itemname);
                    intent.putExtra("time", data.get(position).sporttime);
                    intent.putExtra("id", data.get(position).id);

                    // Started for a result with request code 109 so the hosting activity can tell
                    // this detail screen's reply apart from others.
                    context.startActivityForResult(intent, 109);
                }
            });
        }
    }
}
