/*
 * Feeds a list view with a fixed set of entries, each made of a label from names and an icon from
 * imgs at the same index. No method changes the arrays, and rows are recycled through a holder
 * stored in the view tag.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;

/**
 * 问医生页面的三个入口：我的医生、摩尔在线、专家医生
 */
public class DoctorGwAdapter extends BaseAdapter {
    private Context context;
    /**
     * getCount follows this array, so every index used here must also exist in imgs.
     */
    private String[] names = new String[]{"我的医生", "摩尔在线", "专家医生"};
    /**
     * Paired with names by index, so adding an entry needs both arrays changed in the same
     * position.
     */
    private int[] imgs = new int[]{R.mipmap.yi, R.mipmap.logo, R.mipmap.head_picture};

    public DoctorGwAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return names[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_doctor_gw, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The same position indexes both arrays, so the first label always gets the first icon.
        holder.iv.setImageResource(imgs[position]);
        holder.tvName.setText(names[position]);
        return view;
    }

    public class ViewHolder {
        ImageView iv;
        TextView tvName;
    }
}
