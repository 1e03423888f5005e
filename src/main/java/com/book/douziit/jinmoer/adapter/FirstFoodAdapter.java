/*
 * Shows top-level food categories by name. Tapping a category opens SecondFoodListActivity with
 * the category's name as "title" and its id as "id". That screen is started for a result with
 * request code 404 from FirstFoodListActivity, so whatever it returns arrives in that activity's
 * onActivityResult.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.FirstFoodListActivity;
import com.book.douziit.jinmoer.activity.SecondFoodListActivity;
import com.book.douziit.jinmoer.bean.FirstFoodBean;

import java.util.ArrayList;
import java.util.List;

public class FirstFoodAdapter extends RecyclerView.Adapter {
    private List<FirstFoodBean> data = new ArrayList<>();
    /**
     * startActivityForResult is an Activity method, which is why this field is typed as the
     * activity rather than a plain Context.
     */
    private FirstFoodListActivity context;

    public FirstFoodAdapter(FirstFoodListActivity context) {
        this.context = context;
    }

    public void setData(List<FirstFoodBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the shared item_food_type row layout, of which only tvName is used.
        View view = LayoutInflater.from(context).inflate(R.layout.item_food_type, parent, false);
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
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }

        public void setData(final int position) {
            final FirstFoodBean bean = data.get(position);
            // The "" prefix shows a null name as "null" instead of failing.
            tvName.setText("" + bean.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SecondFoodListActivity.class);
                    intent.putExtra("title", bean.name);
                    intent.putExtra("id", bean.id);
                    // 404 is the request code handed back to the host together with the result of
                    // this launch.
                    context.startActivityForResult(intent, 404);
                }
            });
        }
    }
}
