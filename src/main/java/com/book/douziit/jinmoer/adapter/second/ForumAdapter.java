/*
 * Shows a list of forum posts in a RecyclerView and opens a post's detail screen when its row is
 * tapped. setData replaces all rows at once. Each ViewHolder reads its row from the adapter's data
 * field by position at bind time, so the holders and the adapter share that one list.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.shequ.ForumDetailActivity;
import com.book.douziit.jinmoer.bean.ForumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */
public class ForumAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before setData runs. setData must not be given null,
     * since size is called on the list.
     */
    private List<ForumBean> data = new ArrayList<>();
    private Context context;

    public ForumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ForumBean> data) {
        // Keeps the caller's list itself rather than a copy, so later changes to it show only
        // after another notify call.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_forum, parent, false);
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
        private TextView tvTitle, tvName, tvTime, tvLike;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvLike = (TextView) itemView.findViewById(R.id.tvLike);
        }

        public void setData(final int position) {
            final ForumBean bean = data.get(position);
            // Concatenating with an empty string turns any title value into text, so a null title
            // shows as the word null. The author below falls back to empty text instead.
            tvTitle.setText("" + bean.title);
            tvName.setText(bean.author == null ? "" : bean.author);
            // Category and time share one view. With cname Help and times 10:00 it shows "Help
            // 10:00", with no cname just "10:00", and with both null it shows nothing.
            tvTime.setText((bean.cname == null ? "" : bean.cname + "  ") + (bean.times == null ? "" : bean.times));
            tvLike.setText("赞 " + bean.good);
            // A new listener is set on every bind because recycled rows are reused for other
            // positions. The final bean captured here is the post the tap opens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ForumDetailActivity.class);
                    // The id is sent as a String extra under id, so the detail screen has to read
                    // it back as a string.
                    intent.putExtra("id", "" + bean.id);
                    context.startActivity(intent);
                }
            });
        }
    }
}
