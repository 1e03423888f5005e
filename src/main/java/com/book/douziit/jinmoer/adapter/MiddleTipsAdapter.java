/*
 * Lists MedTipsBean entries in a ListView owned by UseMiddleActivity. Each row shows a label
 * chosen by plantype, the drug name with amount and unit, and an optional time with a clock icon.
 * Tapping the name opens DeleteMiddleActivity for a result with request code 404, so the answer
 * comes back through the activity's onActivityResult. Tapping the clock icon or the time calls the
 * activity's setClock.
 */
package com.book.douziit.jinmoer.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.DeleteMiddleActivity;
import com.book.douziit.jinmoer.activity.homeclick.UseMiddleActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.MedTipsBean;

import java.util.ArrayList;
import java.util.List;

public class MiddleTipsAdapter extends BaseAdapter {
    private UseMiddleActivity context;
    private List<MedTipsBean> data = new ArrayList<>();

    public void setData(List<MedTipsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public MiddleTipsAdapter(UseMiddleActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_middle_tips, null);
            holder = new ViewHolder();
            holder.tvStatu = (TextView) view.findViewById(R.id.tvStatu);
            holder.tvNameDw = (TextView) view.findViewById(R.id.tvNameDw);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.ivClock = (ImageView) view.findViewById(R.id.ivClock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position goes into the tags on each bind. The name's click listener therefore reads
        // the row the view currently shows, not the row it was first created for.
        holder.tvNameDw.setTag(position);
        holder.tvTime.setTag(position);
        MedTipsBean bean = data.get(position);
        if (bean != null) {
            // plantype 1, 2 and 3 each get their own label. Any other value, including 0 or a
            // negative one, gets the fourth label.
            if (bean.plantype == 1) {
                holder.tvStatu.setText("早餐 : ");
            } else if (bean.plantype == 2) {
                holder.tvStatu.setText("午餐 : ");
            } else if (bean.plantype == 3) {
                holder.tvStatu.setText("晚餐 : ");
            } else {
                holder.tvStatu.setText("睡前 : ");
            }
            holder.tvNameDw.setText("" + bean.drugName + "/" + bean.amount + bean.unit);
            // Caps the name text at half of ConsTants.screenW, for example 540 for a value of
            // 1080.
            holder.tvNameDw.setMaxWidth(ConsTants.screenW / 2);

            // An empty or null hour means no time is set, so the text is cleared and the naozhong2
            // icon is shown. Otherwise hour:minute appears with naozhong1, with minute printed as
            // stored and not zero-padded.
            if (TextUtils.isEmpty(bean.hour)) {
                holder.tvTime.setText("");
                holder.ivClock.setImageResource(R.mipmap.naozhong2);
            } else {
                holder.tvTime.setText("" + bean.hour + ":" + bean.minute);
                holder.ivClock.setImageResource(R.mipmap.naozhong1);
            }
        }
        // Listeners are set on each bind, replacing the ones a recycled view carried.
        holder.tvNameDw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int item = (int) view.getTag();
                Intent intent = new Intent(context, DeleteMiddleActivity.class);
                intent.putExtra("id", data.get(item).id);
                intent.putExtra("title", data.get(item).drugName);
                intent.putExtra("unit", data.get(item).unit);
                // The amount is sent under the key much and the drug name under the key title.
                intent.putExtra("much", data.get(item).amount);
                context.startActivityForResult(intent, 404);
            }
        });
        holder.ivClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.setClock();
            }
        });
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.setClock();
            }
        });
        return view;
    }

    public class ViewHolder {
        TextView tvStatu;
        TextView tvNameDw;
        TextView tvTime;
        ImageView ivClock;
    }
}
