/*
 * A screen titled 我的医生 whose only content is a MyDoctorFragment placed in R.id.content; it makes
 * no requests.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.os.Bundle;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的医生：承载 MyDoctorFragment
 */
public class MyDoctorActivity extends NetWorkActivity {

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        setTitleAndBack("我的医生");
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new MyDoctorFragment()).commit();
        }
    }
}
