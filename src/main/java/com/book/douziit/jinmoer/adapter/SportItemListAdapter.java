/*
 * Lists sport items by name for SportItemActivity in a list view, reusing the item_food_type row.
 * Tapping a row sends only the item's id, not the whole bean, to the activity's doThings. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.book.douziit.jinmoer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.SportItemActivity;
import com.book.douziit.jinmoer.bean.SportBean;

import java.util.ArrayList;
import java.util.List;

public class SportItemListAdapter extends BaseAdapter {
    private SportItemActivity context;
    private List<SportBean> list = new ArrayList<>();

    public SportItemListAdapter(SportItemActivity context) {
        this.context = context;
    }

    /**
     * A null argument keeps the current list but still notifies. For example, after three items
     * are set, setData(null) redraws those same three rows.
     */
    public void setData(List<SportBean> list) {
        if (list != null) {
            this.list = list;
        }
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
            // The null parent means the root layout_ attributes of item_food_type are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_food_type, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SportBean bean = list.get(position);
        // The "" prefix shows a null name as "null".
        holder.tvName.setText("" + bean.name);
        // The listener goes on the whole row and is reset on each call, so a recycled view sends
        // the id of the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.doThings(bean.id);
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView tvName;
    }
}
