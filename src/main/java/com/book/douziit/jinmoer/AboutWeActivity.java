/*
 * Shows the about screen and routes its three tappable areas: two rows open other screens, and the
 * phone text opens the dialer once the required permissions are held. The network callbacks are
 * empty, so this screen sends and handles no requests of its own.
 */
package com.book.douziit.jinmoer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.activity.EaseIntroActivity;
import com.book.douziit.jinmoer.activity.UserXyActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutWeActivity extends NetWorkActivity implements View.OnClickListener {
    private LinearLayout ll1, ll2;
    private TextView tvVersionName, tvPhone;
    /**
     * Shared by both row clicks; each click overwrites it with a fresh intent before starting it.
     */
    private Intent intent;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_we);
        setTitleAndBack("关于我们");
        init();
    }

    /**
     * Must run after setContentView in onCreate, since every lookup here reads the inflated
     * about_we layout.
     */
    private void init() {
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1:
                intent = new Intent(AboutWeActivity.this, UserXyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll2:
                intent = new Intent(AboutWeActivity.this, EaseIntroActivity.class);
                startActivity(intent);
                break;
            case R.id.tvPhone:
                // The four permissions are checked as one set; when checkPermissions returns false
                // they are requested with request code 15, and the dialer is not opened on that
                // tap.
                String arr[] = {Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS};
                if (!checkPermissions(arr)) {
                    try {
                        // Any exception from the request is swallowed, so a failed request leaves
                        // the screen as it was.
                        requestPermission(arr, 15);
                    } catch (Exception e) {
                    }
                } else {
                    // ACTION_DIAL only fills the number into the dialer; the user still has to
                    // place the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置intent的FLAG_ACTIVITY_NEW_TASK标记
                    startActivity(dialIntent);
                }
                break;
        }
    }
}
