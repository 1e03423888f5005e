/*
 * Stand-in for IndexableRecyclerView's IndexableAdapter: the app's side of an IndexableLayout. It makes and binds
 * the two kinds of rows, a section title ("A", "B", ... "#") and a content row for one entity; setDatas hands the
 * entities to the layout, which sorts and groups them.
 */
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private List<T> datas = new ArrayList<T>();
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        if (layout != null) {
            layout.rebuild();
        }
    }

    public List<T> getItems() {
        return datas;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }
}
