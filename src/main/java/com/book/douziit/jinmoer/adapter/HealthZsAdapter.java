/*
 * Shows HealthZsBean entries in a RecyclerView. Each row has a title, a time and a picture loaded
 * by Glide, and a tap opens NoteDetailActivity for that entry. setData swaps in a new list and
 * refreshes all rows. onCreateViewHolder inflates item_jkzs, and onBindViewHolder hands the
 * position to the holder, which reads the bean from the adapter's current list and wires the
 * click.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.NoteDetailActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.HealthZsBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class HealthZsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<HealthZsBean> data = new ArrayList<>();
    private LayoutInflater inflater;

    public HealthZsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row. The list must be non-null
     * because getItemCount reads its size.
     */
    public void setData(List<HealthZsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_jkzs, parent, false);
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
        private TextView tvTime;
        private TextView tvContent;
        private ImageView ivImg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
        }

        /**
         * Runs on every bind, so a recycled row gets its texts, image and click listener replaced
         * by those of the new position. A null bean leaves the row's old content and listener in
         * place.
         */
        public void setData(final int position) {
            HealthZsBean bean = data.get(position);
            if (bean != null) {
                // Resizes the existing LayoutParams object in place using integer math. For a
                // ConsTants.screenW of 1080 the image becomes 334 wide (1080*31/100) and 280 high
                // (1080*26/100).
                ViewGroup.LayoutParams params = ivImg.getLayoutParams();
                params.width = ConsTants.screenW * 31 / 100;
                params.height = ConsTants.screenW * 26 / 100;
                tvContent.setText(bean.title + "");
                tvTime.setText(bean.gentime + "");

                // Shows the aaaa placeholder until the bitmap arrives, then scales the bitmap to
                // fit inside the resized view.
                Glide.with(context)
                        .load(bean.picture)
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.mipmap.aaaa)
                        .into(ivImg);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extras are read from the list at tap time under the keys id, title,
                        // brief and time; gentime is sent as time.
                        Intent intent = new Intent(context, NoteDetailActivity.class);
                        intent.putExtra("id", data.get(position).id);
                        intent.putExtra("title", data.get(position).title);
                        intent.putExtra("brief", data.get(position).brief);
                        intent.putExtra("time", data.get(position).gentime);
                        Log.e("ying", "点击"+data.get(position).rcount);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
