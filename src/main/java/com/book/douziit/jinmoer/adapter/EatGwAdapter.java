/*
 * A ListView adapter showing one row per EatConstantBean: key, value and a standard amount in
 * grams. getView reuses recycled rows through a ViewHolder kept in the view's tag and inflates
 * only when no row is recycled.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.EatConstantBean;

import java.util.ArrayList;
import java.util.List;

public class EatGwAdapter extends BaseAdapter {
    private Context context;
    private List<EatConstantBean> list = new ArrayList<>();

    public EatGwAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the list view, so the caller must call notifyDataSetChanged after setting
     * data.
     */
    public void setData(List<EatConstantBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids do not stay fixed when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its three views in the tag, so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.eat_gw_item, null);
            holder = new ViewHolder();
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
            holder.tvAver = (TextView) convertView.findViewById(R.id.tvAver);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EatConstantBean bean = list.get(position);
        if (bean != null) {
            holder.tvKey.setText("" + bean.key);
            holder.tvValue.setText("" + bean.value);
            holder.tvAver.setText("标准" + bean.aver + "克");
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tvKey, tvValue, tvAver;
    }
}
