/*
 * Shows doctor cards in a RecyclerView and opens the doctor's detail screen on tap. setData
 * replaces the list, and each ViewHolder binds the DoctorBean at its position: name, title, units,
 * good, the three consultation prices and the photo. MyDoctorAdapter extends this class to reuse
 * the same rows.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.doctor.DoctorDetailActivity;
import com.book.douziit.jinmoer.bean.DoctorBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家医生列表（医生列表、搜索结果）
 */
public class ZjDoctorAdapter extends RecyclerView.Adapter {
    /**
     * Private, so subclasses such as MyDoctorAdapter can fill it only through setData.
     */
    private List<DoctorBean> data = new ArrayList<>();
    private Context context;

    public ZjDoctorAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DoctorBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_doctor, parent, false);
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
        private TextView tvName, tvJob, tvYy, tvZc, tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvJob = (TextView) itemView.findViewById(R.id.tvJob);
            tvYy = (TextView) itemView.findViewById(R.id.tvYy);
            tvZc = (TextView) itemView.findViewById(R.id.tvZc);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }

        public void setData(final int position) {
            final DoctorBean bean = data.get(position);
            tvName.setText("" + bean.name);
            // TextUtils.isEmpty covers both null and empty titles, unlike units below, which falls
            // back only on null.
            tvJob.setText(TextUtils.isEmpty(bean.title) ? "暂无职位" : bean.title);
            tvYy.setText(bean.units == null ? "" : bean.units);
            tvZc.setText(TextUtils.isEmpty(bean.good) ? "暂无详细资料" : "擅长：" + bean.good);
            // Prices are joined without formatting. With consultt 20, consultp 50 and consultv 80
            // the line reads 图文￥20  电话￥50  视频￥80.
            tvPrice.setText("图文￥" + bean.consultt + "  电话￥" + bean.consultp + "  视频￥" + bean.consultv);
            // The head_picture placeholder fills the view until the photo has loaded.
            Glide.with(context).load("" + bean.photo).asBitmap().centerCrop()
                    .placeholder(R.mipmap.head_picture).into(ivHead);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DoctorDetailActivity.class);
                    // Unlike ForumAdapter, the id is put in as is. The extra therefore takes the
                    // type of DoctorBean.id, and the detail screen must read it back with the
                    // matching getter.
                    intent.putExtra("id", bean.id);
                    context.startActivity(intent);
                }
            });
        }
    }
}
