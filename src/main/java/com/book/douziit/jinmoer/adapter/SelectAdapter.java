/*
 * Shows ConfigBean values as a multi-select list in a RecyclerView for SelectActivity. Each row
 * shows the value with a select or unselect icon taken from the bean's select flag. Tapping a row
 * flips that flag in the shared list, redraws every row and hands the whole list to the activity
 * through setResultData. Rows toggle independently, so any number can be selected at once.
 */
package com.book.douziit.jinmoer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.SelectActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends RecyclerView.Adapter {
    private SelectActivity context;
    private List<ConfigBean> data = new ArrayList<>();
    private LayoutInflater inflater;

    public SelectAdapter(SelectActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so the flag flips in the click handler change the caller's
     * objects too.
     */
    public void setData(List<ConfigBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select, parent, false);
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
        private TextView tvName;
        private ImageView select;
        private LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            select = (ImageView) itemView.findViewById(R.id.select);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }

        public void setData(final int position) {
            ConfigBean bean = data.get(position);
            // A null bean leaves the name and icon from the view's last binding.
            if (bean != null) {
                tvName.setText(bean.value + "");
                if (bean.select) {
                    select.setImageResource(R.mipmap.select);
                } else {
                    select.setImageResource(R.mipmap.unselect);
                }
            }
            // Set on every bind, replacing the listener a recycled row carried. The position is
            // captured at bind time.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(data.get(position).select){
                        data.get(position).select = false;
                    }else {
                        data.get(position).select = true;
                    }
                    // Redraws all rows, not just this one, before the activity receives the
                    // updated flags.
                    notifyDataSetChanged();
                    // The same list object is passed on every tap, so the activity always sees the
                    // current state of every flag.
                    context.setResultData(data);
                }
            });
        }
    }
}
