/*
 * Lists reminder times as strings for AddTimeActivity, each row with a delete control. Tapping
 * delete passes the time string and its position to the activity's delete method. The adapter
 * never changes its own list, so the activity has to call setData to show the result.
 */
package com.book.douziit.jinmoer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.AddTimeActivity;

import java.util.ArrayList;
import java.util.List;

public class MyClockAdapter extends BaseAdapter {
    private AddTimeActivity context;
    private List<String> list = new ArrayList<>();

    public MyClockAdapter(AddTimeActivity context) {
        this.context = context;
    }

    public void setData(List<String> list) {
        this.list = list;
        // Keeps the caller's list and redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_clock, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvDel = (TextView) view.findViewById(R.id.tvDel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvTime.setText("" + list.get(position));
        // The listener is set on every getView so a recycled row acts on the position it shows
        // now.
        holder.tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the value and the position are read at tap time from the list then held by
                // the adapter.
                context.delete(list.get(position), position);
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView tvTime;
        TextView tvDel;
    }
}
