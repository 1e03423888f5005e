/*
 * Binds OneDayFoodBean entries to rows showing the food name, calories and a protein, carbohydrate
 * and fat summary. setData replaces the list reference and redraws every row, and getItemCount
 * follows whichever list is current.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.OneDayFoodBean;
import com.book.douziit.jinmoer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EatDayDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OneDayFoodBean> data = new ArrayList<>();

    public EatDayDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<OneDayFoodBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.eat_day_detail_item, parent, false);
        return new EatDayDetailAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EatDayDetailAdapter.ViewHolder itemHolder = (EatDayDetailAdapter.ViewHolder) holder;
        itemHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStatu, tvEnergy, tvContact;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStatu = (TextView) itemView.findViewById(R.id.tvStatu);
            tvEnergy = (TextView) itemView.findViewById(R.id.tvEnergy);
            tvContact = (TextView) itemView.findViewById(R.id.tvContact);
        }

        public void setData(final int position) {
            // A null entry leaves the row's text untouched instead of throwing.
            OneDayFoodBean bean = data.get(position);
            if (bean != null) {
                // "" + fname shows the text "null" for a missing name rather than failing.
                tvStatu.setText("" + bean.fname);
                // Calories go through Utils.formatDecimal before the kilocalorie unit is appended;
                // the three nutrient values are concatenated as they are, each followed by a gram
                // suffix.
                tvEnergy.setText(Utils.formatDecimal(bean.caloric) + "千卡");
                tvContact.setText("蛋白质" + bean.protein + "g碳水化合物" + bean.carbohydrate + "g脂肪" + bean.fattiness + "g");
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
