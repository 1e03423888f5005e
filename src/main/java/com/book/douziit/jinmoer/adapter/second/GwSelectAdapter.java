/*
 * Lists the filter options of the expert doctor screen, showing each option's text and whether it
 * is selected. The adapter never changes an option's select flag itself. A change shows only once
 * the list has been updated and setData or a notify call runs. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.doctor.ZjDoctorActivity;
import com.book.douziit.jinmoer.view.XialaSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家医生筛选：价格、服务方式，可多选
 */
public class GwSelectAdapter extends BaseAdapter {
    /**
     * Typed as ZjDoctorActivity, so only that screen can build this adapter. It also serves as the
     * Context for inflation.
     */
    private ZjDoctorActivity context;
    private List<XialaSelect.TypeBean> list = new ArrayList<>();

    public GwSelectAdapter(ZjDoctorActivity context) {
        this.context = context;
    }

    public void setData(List<XialaSelect.TypeBean> list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_gw_select, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        XialaSelect.TypeBean bean = list.get(position);
        holder.tvName.setText("" + bean.text);
        // Selected state and text color are both reset on every bind, because a recycled row may
        // have shown a selected option before.
        holder.tvName.setSelected(bean.select);
        holder.tvName.setTextColor(bean.select ? Color.parseColor("#45aaff") : Color.parseColor("#333333"));
        return view;
    }

    public class ViewHolder {
        TextView tvName;
    }
}
