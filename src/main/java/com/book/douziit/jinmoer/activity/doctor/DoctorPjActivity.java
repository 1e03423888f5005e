/*
 * Shows a review list and a row of five toggleable filter labels. The list is an XRecyclerView
 * backed by a PjAdapter. The labels are inflated in init and added to an AutoLinefeedLayout. Each
 * label's index is stored as its view tag. That index keys two maps, one for the TextView and one
 * for its selected flag, and the click listener uses them to flip that one label.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.PjAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.view.AutoLinefeedLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorPjActivity extends NetWorkActivity {
    /**
     * Labels for the five filter views, read by index in the init loop. The loop runs 0 to 4, so
     * the array must hold at least five entries.
     */
    private String[] arr = { "全部(10000)", "很满意(100)", "满意(10)", "一般(1000)", "不满意(1000)" };
    private XRecyclerView rv;
    private PjAdapter adapter;
    private AutoLinefeedLayout auto1;
    /**
     * Index-to-view map used by the click listener. It is filled for indices 0 to 4 alongside
     * mapboo, which keeps the matching selected flag.
     */
    private Map<Integer, TextView> maps = new HashMap<>();
    private Map<Integer, Boolean> mapboo = new HashMap<>();
    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pj_list);
        setTitleAndBack("患者评价");
        init();
    }

    private void init() {
        auto1 = (AutoLinefeedLayout) findViewById(R.id.auto1);
        rv = (XRecyclerView) findViewById(R.id.rv);
        ConsTants.initXrecycleView(this,false,false,rv);
        // Stops the list from taking part in nested scrolling, so it does not scroll on its own
        // inside its parent.
        rv.setNestedScrollingEnabled(false);
        adapter = new PjAdapter(this);
        rv.setAdapter(adapter);
        // Clears the container first so the five labels are not appended after any existing
        // children.
        auto1.removeAllViews();
        for (int i = 0; i < 5; i++) {
            View auto_pj = getLayoutInflater().inflate(R.layout.auto_pj, null);
            TextView tvAuto1 = (TextView) auto_pj.findViewById(R.id.tvAuto);
            // The tag carries the index so the shared listener code can look up this label in both
            // maps.
            tvAuto1.setTag(i);
            maps.put(i, tvAuto1);
            // Only label 0 starts selected. The flag and the view's selected state are set
            // together so they agree from the start.
            if (i == 0) {
                mapboo.put(i, true);
                tvAuto1.setSelected(true);
            } else {
                mapboo.put(i, false);
                tvAuto1.setSelected(false);
            }
            tvAuto1.setText(arr[i]);
            tvAuto1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips only the clicked label, in both the flag map and the view. The other
                    // labels are left unchanged, so any number of them, including none, can be
                    // selected at once.
                    int item= (int)view.getTag();
                    if(mapboo.get(item)){
                        mapboo.put(item,false);
                        maps.get(item).setSelected(false);
                    }else{
                        mapboo.put(item,true);
                        maps.get(item).setSelected(true);
                    }
                }
            });
            auto1.addView(auto_pj);
        }
    }
}
