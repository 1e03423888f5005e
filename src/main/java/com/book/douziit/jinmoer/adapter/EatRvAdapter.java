/*
 * Shows one row per meal entry of EatActivity, with an icon, a label, a calorie total and a
 * nutrient summary. Tapping a row calls the activity's seeDetail with the position. Tapping the
 * calorie text stores the 1-based meal slot and the activity's day in shared ConsTants fields,
 * then starts FirstFoodListActivity for a result under request code 404. The adapter holds
 * EatActivity instead of a plain Context because it needs day, seeDetail and
 * startActivityForResult.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.FirstFoodListActivity;
import com.book.douziit.jinmoer.activity.homeclick.EatActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.EatConstantBean;
import com.book.douziit.jinmoer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EatRvAdapter extends RecyclerView.Adapter {
    private EatActivity context;
    private LayoutInflater inflater;
    private List<EatConstantBean> data = new ArrayList<>();

    public EatRvAdapter(EatActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<EatConstantBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.eat_tv_item, parent, false);
        return new EatRvAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EatRvAdapter.ViewHolder itemHolder = (EatRvAdapter.ViewHolder) holder;
        itemHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStatu, tvEnergy, tvContact;
        private ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStatu = (TextView) itemView.findViewById(R.id.tvStatu);
            tvEnergy = (TextView) itemView.findViewById(R.id.tvEnergy);
            tvContact = (TextView) itemView.findViewById(R.id.tvContact);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
        }

        public void setData(final int position) {
            EatConstantBean bean = data.get(position);
            if (bean != null) {
                // img is used directly as a drawable resource id.
                ivImg.setImageResource(bean.img);
                tvStatu.setText("" + bean.statu);
                tvEnergy.setText(Utils.formatDecimal(bean.all) + "千卡");
                // An empty content string shows an all-zero nutrient line instead of a blank.
                if (TextUtils.isEmpty(bean.content)) {
                    tvContact.setText("蛋白质0g碳水化合物0g脂肪0g");
                } else {
                    tvContact.setText(bean.content);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.seeDetail(position);
                }
            });
            //添加食物
            tvEnergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored 1-based: the first row, position 0, writes 1. These static fields
                    // carry the choice to the next screen alongside the title extra.
                    ConsTants.position = position + 1;
                    ConsTants.day = context.day;
                    Log.e("ying", "ConsTants.day" + ConsTants.day);
                    Intent intent = new Intent(context, FirstFoodListActivity.class);
                    intent.putExtra("title", data.get(position).statu);
                    // The result comes back to EatActivity's onActivityResult under request code
                    // 404.
                    context.startActivityForResult(intent, 404);
                }
            });
        }
    }
}
