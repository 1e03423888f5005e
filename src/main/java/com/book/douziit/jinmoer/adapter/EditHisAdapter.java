/*
 * Lists SportBean records for RecordActivity with the day, an optional description and a voice
 * icon. Views hide whatever a record lacks: empty content collapses the description, and an empty
 * voice hides the icon. Taps go back to the activity: the icon passes the record's voice URL to
 * playVoice, and a tap elsewhere on the row passes the whole bean to deleteRecord.
 */
package com.book.douziit.jinmoer.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.RecordActivity;
import com.book.douziit.jinmoer.bean.SportBean;

import java.util.ArrayList;
import java.util.List;

public class EditHisAdapter extends RecyclerView.Adapter {
    private RecordActivity context;
    private LayoutInflater inflater;
    private List<SportBean> data = new ArrayList<>();

    public EditHisAdapter(RecordActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<SportBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_edit_his, parent, false);
        return new EditHisAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditHisAdapter.ViewHolder itemHolder = (EditHisAdapter.ViewHolder) holder;
        itemHolder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate, tvDesc;
        ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }

        public void setData(final int position) {
            tvDate.setText("" + data.get(position).day);
            // GONE rather than INVISIBLE, so the row shrinks when there is no description; both
            // branches set visibility because rows are recycled.
            if (TextUtils.isEmpty(data.get(position).content)) {
                tvDesc.setText("");
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText("" + data.get(position).content);
            }
            // The icon follows the same rule: a row recycled from a record with voice must be
            // hidden again.
            if (TextUtils.isEmpty(data.get(position).voice)) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
            }
            // The listener is set even while the icon is hidden. The position is captured at bind
            // time and looked up in the current list when tapped.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "" + voice passes the text "null" rather than a null reference when voice is
                    // missing.
                    String url = "" + data.get(position).voice;
                    context.playVoice(url);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.deleteRecord(data.get(position));
                }
            });
        }
    }
}
