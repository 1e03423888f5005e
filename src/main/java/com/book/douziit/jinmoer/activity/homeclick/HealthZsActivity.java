package com.book.douziit.jinmoer.activity.homeclick;

import android.os.Bundle;
import android.view.View;

import com.book.douziit.jinmoer.Fragment.JkkpFragment;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康知识：与首页“健康知识”标签同一个列表（JkkpFragment），带返回键
 */
public class HealthZsActivity extends NetWorkActivity {
    private JkkpFragment fragment;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_zs);
        fragment = new JkkpFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 列表自带的标题栏隐藏了返回键，这里打开它
        View v = fragment.getView();
        if (v != null) {
            View llBack = v.findViewById(R.id.llBack);
            llBack.setVisibility(View.VISIBLE);
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
}
