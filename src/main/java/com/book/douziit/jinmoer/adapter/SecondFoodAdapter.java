/*
 * Lists the foods of one category with a picture, a name and the calories per 100 grams, using
 * FirstFoodBean as the row data. Tapping a row passes its bean to SecondFoodListActivity.doThings,
 * which decides what happens next. Glide loads the pictures center-cropped, with the logo as
 * placeholder.
 */
package com.book.douziit.jinmoer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.SecondFoodListActivity;
import com.book.douziit.jinmoer.bean.FirstFoodBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SecondFoodAdapter extends RecyclerView.Adapter {
    private List<FirstFoodBean> data = new ArrayList<>();
    private SecondFoodListActivity context;

    public SecondFoodAdapter(SecondFoodListActivity context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and redraws all rows.
     */
    public void setData(List<FirstFoodBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_food, parent, false);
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
        private ImageView iv;
        private TextView tvName, tvCaloric;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCaloric = (TextView) itemView.findViewById(R.id.tvCaloric);
        }

        public void setData(final int position) {
            final FirstFoodBean bean = data.get(position);
            // The "" prefix shows a null name as "null".
            tvName.setText("" + bean.name);
            // The value is printed exactly as stored, with no formatDecimal rounding, followed by
            // the per-100-gram unit.
            tvCaloric.setText(bean.caloric + "千卡/100克");
            // Prefixing with "" turns a null picture into "null". asBitmap loads a still image,
            // and the logo shows until loading ends.
            Glide.with(context).load("" + bean.picture).asBitmap().centerCrop()
                    .placeholder(R.mipmap.logo).into(iv);
            // The bean is captured on each bind so a recycled row forwards the food it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.doThings(bean);
                }
            });
        }
    }
}
