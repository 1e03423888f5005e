/*
 * Fills a ListView with ScoreBean rows showing the rule name, amount, balance and a shortened
 * gentime. setData swaps in the list and refreshes it, and getView recycles row views through a
 * ViewHolder kept in the view's tag.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ScoreBean;

import java.util.ArrayList;
import java.util.List;

public class ScoreAdapter extends BaseAdapter {
    private Context context;

    private List<ScoreBean> list = new ArrayList<>();

    public ScoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and must be non-null because getCount reads its size.
     */
    public void setData(List<ScoreBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_score, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.tvType = (TextView) view.findViewById(R.id.tvType);
            holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            holder.tvPoint = (TextView) view.findViewById(R.id.tvPoint);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null bean leaves a recycled row showing the previous entry's values.
        ScoreBean bean = list.get(position);
        if (bean != null) {
            holder.tvType.setText(bean.rulename + "");
            holder.tvAmount.setText(bean.amount + "");
            holder.tvPoint.setText(bean.balance + "");
            // Shows only the last five characters of gentime. A nineteen-character value shows
            // zero-based characters 14 to 18, a value of four characters or fewer is shown whole,
            // and null shows an empty date.
            if (bean.gentime != null) {
                if (bean.gentime.length() >= 5) {
                    holder.tvDate.setText(bean.gentime.substring(bean.gentime.length() - 5, bean.gentime.length()));
                } else {
                    holder.tvDate.setText(bean.gentime);
                }
            } else {
                holder.tvDate.setText("");
            }
        }
        return view;
    }

    public class ViewHolder {
        TextView tvDate;
        TextView tvType;
        TextView tvAmount;
        TextView tvPoint;
    }
}
