/*
 * Displays recommended-app entries, one row per AppInfoBean with an intro text and a picture, and
 * opens WebActivity with the entry's URL and name when a row is tapped. setData swaps in a new
 * list and refreshes every row. Binding reads the list by position, and the click handler reads it
 * again at tap time, so the list must not shrink between binding and tapping. Image size is tied
 * to the screen width kept in ConsTants.screenW.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.WebActivity;
import com.book.douziit.jinmoer.bean.AppInfoBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TuiJianAppAdapter extends RecyclerView.Adapter {
    private List<AppInfoBean> data = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public TuiJianAppAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<AppInfoBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tjapp, parent, false);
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
        private TextView tvContent;
        private ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
        }

        public void setData(final int position) {
            AppInfoBean bean = data.get(position);
            if (bean != null) {
                // Sizes the image from the screen width with integer math: for a width of 1080,
                // 1080*31/100 gives 334 and 1080*24/100 gives 259. The view's existing layout
                // params are edited in place.
                ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
                layoutParams.width = ConsTants.screenW * 31 / 100;
                layoutParams.height = ConsTants.screenW * 24 / 100;

                tvContent.setText(bean.intro + "");
                // Glide decodes the photo URL as a bitmap, scales it with fitCenter and shows the
                // placeholder while loading; appending "" turns a null URL into the text "null".
                Glide.with(context)
                        .load(bean.photo + "")
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.mipmap.aaaa)
                        .into(ivImg);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", data.get(position).azurl + "");
                        intent.putExtra("title", data.get(position).name + "");
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
