/*
 * Shows a plain list of category names. It opens MiddleListActivity for the tapped one, started
 * for a result with request code 404 from MiddleTypeActivity. The id sent along comes from the row
 * position, not from the data, so the order of the strings given to setData decides which id each
 * name gets.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.MiddleListActivity;
import com.book.douziit.jinmoer.activity.MiddleTypeActivity;

import java.util.ArrayList;
import java.util.List;

public class MiddleTypeAdapter extends RecyclerView.Adapter {
    private List<String> data = new ArrayList<>();
    private MiddleTypeActivity context;

    public MiddleTypeAdapter(MiddleTypeActivity context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        // Replaces the list and redraws, which also changes the ids the rows will send.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            // The "" prefix shows a null entry as "null".
            tvName.setText("" + data.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 药品类别 id 从 1 开始
                    Intent intent = new Intent(context, MiddleListActivity.class);
                    // The title is read from the list at tap time, so it reflects whatever list is
                    // current then.
                    intent.putExtra("title", data.get(position));
                    // Example: the third row (position 2) sends "3", passed as a String extra
                    // rather than an int.
                    intent.putExtra("id", (position + 1) + "");
                    context.startActivityForResult(intent, 404);
                }
            });
        }
    }
}
