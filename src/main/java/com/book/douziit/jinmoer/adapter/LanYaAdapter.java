/*
 * Fills a ListView with Bluetooth devices, one row per BluetoothDevice showing its name and
 * address. getView reuses row views through a ViewHolder kept in the view's tag, so only a fresh
 * row pays for inflation and view lookups.
 */
package com.book.douziit.jinmoer.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;

import java.util.ArrayList;
import java.util.List;

public class LanYaAdapter extends BaseAdapter {
    private Context context;
    private List<BluetoothDevice> data = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The device of the row bound last in getView. It is shared across calls and only meaningful
     * during a single getView call.
     */
    private BluetoothDevice bean;
    private String rssi;

    public LanYaAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself and refreshes the ListView. The list must be non-null because
     * getCount reads its size.
     */
    public void setData(List<BluetoothDevice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent; the found TextViews are then cached in a holder stored as
            // the view's tag for later reuse.
            convertView = inflater.inflate(R.layout.item_yyzl, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.Title);
            holder.rssi = (TextView) convertView.findViewById(R.id.Rssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bean = data.get(position);
        if (bean != null) {
            // A device without a name gets an empty title, so a recycled row never keeps the
            // previous device's name.
            if(bean.getName()!=null){
                holder.title.setText(bean.getName() + "");
            }else {
                holder.title.setText("");
            }
        }
        holder.rssi.setText("Address:" + bean.getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView rssi;
    }
}
