/*
 * Fills a list view with health record entries (DangAn). Each row shows an icon, a name taken from
 * diab and a status text. The owning HealthDanganActivity supplies the entries through setData.
 * Rows are recycled through a holder kept in the view tag, and no row handles taps here.
 */
package com.book.douziit.jinmoer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.HealthDanganActivity;
import com.book.douziit.jinmoer.bean.DangAn;

import java.util.ArrayList;
import java.util.List;

public class HealthDangAnAdapter extends BaseAdapter {
    private HealthDanganActivity context;
    private List<DangAn> list = new ArrayList<>();

    public HealthDangAnAdapter(HealthDanganActivity context) {
        this.context = context;
    }

    public void setData(List<DangAn> list) {
        this.list = list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means the root layout_ attributes of item_dangan are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_dangan, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) view.findViewById(R.id.iv);
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvStatu = (TextView) view.findViewById(R.id.tvStatu);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DangAn bean = list.get(position);
        // A null entry skips binding entirely, so a recycled row keeps whatever it showed last.
        if (bean != null) {
            // bean.img is used directly as a drawable resource id.
            holder.iv.setImageResource(bean.img);
            holder.tvName.setText("" + bean.diab);
            // A null status becomes empty text, so a recycled row does not keep the old status.
            holder.tvStatu.setText(bean.statu == null ? "" : bean.statu);
        }
        return view;
    }

    public class ViewHolder {
        ImageView iv;
        TextView tvName;
        TextView tvStatu;
    }
}
