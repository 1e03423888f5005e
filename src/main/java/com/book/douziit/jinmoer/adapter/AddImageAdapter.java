/*
 * Backs a list view of picture-and-caption rows built from ConfigBean items. The owning
 * AddPictureActivity hands in the items through setData. A tap on a row's image goes back to the
 * activity through showImg with that row's position. Rows are recycled through a holder stored in
 * the view tag, and Glide loads the images.
 */
package com.book.douziit.jinmoer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.AddPictureActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AddImageAdapter extends BaseAdapter {
    private AddPictureActivity context;
    private List<ConfigBean> list = new ArrayList<>();

    public AddImageAdapter(AddPictureActivity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then redraws every row.
     */
    public void setData(List<ConfigBean> list) {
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
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle, and its holder is kept in
        // the tag so later binds skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_add_image, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ConfigBean bean = list.get(position);
        if (bean != null) {
            // Prefixing with "" turns a null picture into the text "null" instead of passing null
            // to Glide. The logo shows until the load finishes.
            Glide.with(context).load("" + bean.picture).asBitmap().fitCenter()
                    .placeholder(R.mipmap.logo).into(holder.iv);
            holder.tvDesc.setText(bean.description == null ? "" : bean.description);
        }
        // 点击图片重新选择
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showImg(position);
            }
        });
        return view;
    }

    public class ViewHolder {
        ImageView iv;
        TextView tvDesc;
    }
}
