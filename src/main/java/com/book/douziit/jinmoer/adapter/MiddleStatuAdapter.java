/*
 * Fills a ListView with one row per UseMiddleStatu: a date text and four icons, one for each of
 * the fields 早餐, 午餐, 晚餐 and 睡前. Each field's value picks its icon: 0 hides it, 1 shows greenadd
 * and 2 shows redjian. setData replaces the list and refreshes it, and getView recycles row views
 * through a ViewHolder kept in the view's tag.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.UseMiddleStatu;

import java.util.ArrayList;
import java.util.List;

public class MiddleStatuAdapter extends BaseAdapter {
    private Context context;

    public MiddleStatuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself, not a copy. The list must be non-null because getCount
     * reads its size.
     */
    public void setData(List<UseMiddleStatu> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    List<UseMiddleStatu> list = new ArrayList<>();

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
            view = LayoutInflater.from(context).inflate(R.layout.item_middle_statu, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            holder.iv1 = (ImageView) view.findViewById(R.id.iv1);
            holder.iv2 = (ImageView) view.findViewById(R.id.iv2);
            holder.iv3 = (ImageView) view.findViewById(R.id.iv3);
            holder.iv4 = (ImageView) view.findViewById(R.id.iv4);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry leaves a recycled row showing the previous item's date and icons.
        UseMiddleStatu bean = list.get(position);
        if (bean != null) {
            // Only the last five characters of day are kept once it is longer than four. A
            // ten-character value shows zero-based characters 5 to 9, while a value of four
            // characters or fewer is shown whole.
            String dat = bean.day + "";
            if (dat.length() > 4) {
                dat = dat.substring(dat.length() - 5, dat.length());
            }
            holder.tvDate.setText(dat + "");
            // Values other than 0, 1 or 2 change nothing, so the icon keeps whatever visibility
            // and image a recycled row last had. The same holds for the three blocks below.
            if (bean.早餐 == 0) {
                holder.iv1.setVisibility(View.GONE);
            } else if (bean.早餐 == 1) {
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv1.setImageResource(R.mipmap.greenadd);
            } else if (bean.早餐 == 2) {
                holder.iv1.setVisibility(View.VISIBLE);
                holder.iv1.setImageResource(R.mipmap.redjian);
            }
            if (bean.午餐 == 0) {
                holder.iv2.setVisibility(View.GONE);
            } else if (bean.午餐 == 1) {
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv2.setImageResource(R.mipmap.greenadd);
            } else if (bean.午餐 == 2) {
                holder.iv2.setVisibility(View.VISIBLE);
                holder.iv2.setImageResource(R.mipmap.redjian);
            }
            if (bean.晚餐 == 0) {
                holder.iv3.setVisibility(View.GONE);
            } else if (bean.晚餐 == 1) {
                holder.iv3.setVisibility(View.VISIBLE);
                holder.iv3.setImageResource(R.mipmap.greenadd);
            } else if (bean.晚餐 == 2) {
                holder.iv3.setVisibility(View.VISIBLE);
                holder.iv3.setImageResource(R.mipmap.redjian);
            }

            // The same three-way mapping applied to 睡前, driving the fourth icon.
            if (bean.睡前 == 0) {
                holder.iv4.setVisibility(View.GONE);
            } else if (bean.睡前 == 1) {
                holder.iv4.setVisibility(View.VISIBLE);
                holder.iv4.setImageResource(R.mipmap.greenadd);
            } else if (bean.睡前 == 2) {
                holder.iv4.setVisibility(View.VISIBLE);
                holder.iv4.setImageResource(R.mipmap.redjian);
            }
        }
        return view;
    }

    /**
     * Caches the date text and the four icon views of one row, so getView skips findViewById on
     * reuse.
     */
    public class ViewHolder {
        TextView tvDate;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        ImageView iv4;
    }
}
