/*
 * Lists a doctor's reviews in a RecyclerView with the consultation-record row layout: name, review
 * text, time and avatar. setData replaces the list, and each ViewHolder reads its DoctorBean by
 * position at bind time. Rows are not clickable.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生的评价列表：用户、评价内容、时间
 */
public class PjAdapter extends RecyclerView.Adapter {
    /**
     * Empty by default, so no rows show before setData. A null list is not allowed, since size is
     * read from it.
     */
    private List<DoctorBean> data = new ArrayList<>();
    private Context context;

    public PjAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DoctorBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zx_record, parent, false);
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
        private ImageView ivHead;
        private TextView tvName, tvContent, tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

        public void setData(final int position) {
            DoctorBean bean = data.get(position);
            // nickname and header fill the name and avatar here, not the name and photo fields
            // that ZjDoctorAdapter reads. The empty-string prefix shows a null nickname as the
            // text null.
            tvName.setText("" + bean.nickname);
            tvContent.setText(bean.intro == null ? "" : bean.intro);
            tvTime.setText(bean.times == null ? "" : bean.times);
            // A null header reaches Glide as the text null because of the empty-string prefix. The
            // user icon shows while loading.
            Glide.with(context).load("" + bean.header).asBitmap().centerCrop()
                    .placeholder(R.mipmap.yonghu).into(ivHead);
        }
    }
}
