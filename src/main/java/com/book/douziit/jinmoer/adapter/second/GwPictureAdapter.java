/*
 * Backs an AdapterView of picked image paths, where an empty entry is drawn as the add button
 * instead of a picture. Views are recycled through a ViewHolder kept in the view's tag. setData
 * swaps in the caller's list and refreshes.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.book.douziit.jinmoer.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片；最后一项为空字符串，显示为添加按钮
 */
public class GwPictureAdapter extends BaseAdapter {
    private Context context;
    private List<String> list = new ArrayList<>();

    public GwPictureAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> list) {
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
        // The position serves as the id, so ids do not stay with an image when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the layout params declared on the item layout's root
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_gw_picture, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String path = list.get(position);
        // TextUtils.isEmpty treats both null and an empty string as the add slot, so a null entry
        // also shows the add icon.
        if (TextUtils.isEmpty(path)) {
            holder.iv.setImageResource(R.mipmap.greenadd);
        } else {
            Glide.with(context).load(path).asBitmap().centerCrop()
                    .placeholder(R.mipmap.logo).into(holder.iv);
        }
        return view;
    }

    public class ViewHolder {
        ImageView iv;
    }
}
