/*
 * Supplies the two row kinds the IndexableAdapter list asks for: index header rows and contact
 * rows. The base class calls the title pair for each index letter and the content pair for each
 * ContactBean. This class only inflates the layouts and fills the letter, name, phone and avatar.
 * The letter passed to onBindTitleViewHolder comes from the base class, not from this code.
 */
package com.book.douziit.jinmoer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.ContactActivity;
import com.book.douziit.jinmoer.bean.ContactBean;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 我的联系人：按首字母分组
 */
public class ContactAdapter extends IndexableAdapter<ContactBean> {
    /**
     * Created once from the activity and reused for every row.
     */
    private LayoutInflater inflater;

    public ContactAdapter(ContactActivity context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        // Passing the parent with false gives the row the list's layout params while leaving the
        // attaching to RecyclerView.
        View view = inflater.inflate(R.layout.item_contact_title, parent, false);
        return new TitleHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_contact, parent, false);
        return new ContentHolder(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TitleHolder) holder).tvTitle.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ContactBean entity) {
        ContentHolder vh = (ContentHolder) holder;
        // The "" prefix turns a null nickname or phone into the text "null" rather than failing.
        vh.tvName.setText("" + entity.nickName);
        vh.tvPhone.setText("" + entity.phone);
        // The else branch is needed because a recycled holder would otherwise keep the previous
        // contact's picture.
        if (entity.bitmap != null) {
            vh.ivHead.setImageBitmap(entity.bitmap);
        } else {
            vh.ivHead.setImageResource(R.mipmap.yonghu);
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName, tvPhone;

        public ContentHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.ivHead);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
        }
    }
}
