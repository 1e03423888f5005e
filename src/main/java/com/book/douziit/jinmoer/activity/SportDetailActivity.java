/*
 * Shows one exercise record from its title, minutes and id extras and lets the user delete it.
 * Tapping delete opens a confirmation dialog, and confirming posts the id to
 * URLConnection.SportDel with request code 100. On that code, when ConsTants.fail returns false,
 * onSuccess shows a toast and closes with RESULT_OK.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.TipInfoDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条运动记录：项目、时长，可删除（SportDel），删除后返回 RESULT_OK
 */
public class SportDetailActivity extends NetWorkActivity implements View.OnClickListener {
    private TextView tvName, tvTime, tvDel;
    private String id;
    private TipInfoDialog tipInfoDialog;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // 100 is the code passed to sendConnection from the dialog; any other code or a failing
        // result is ignored.
        if (where == 100 && !ConsTants.fail(this, result)) {
            Utils.toastShort(mContext, "删除成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        Bundle extras = getIntent().getExtras();
        // Concatenating with "" turns any extra into text: an integer 42 becomes "42", and a
        // missing key becomes the text "null", not null.
        String title = extras == null ? null : "" + extras.get("title");
        String time = extras == null ? null : "" + extras.get("time");
        id = extras == null ? null : "" + extras.get("id");
        setTitleAndBack("运动详情");
        tvName = (TextView) findViewById(R.id.tvName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDel = (TextView) findViewById(R.id.tvDel);
        tvName.setText(title);
        tvTime.setText(time + "分钟");
        tvDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDel:
                // The dialog is built once and reused on later taps; its action reads id only when
                // it runs.
                if (tipInfoDialog == null) {
                    tipInfoDialog = new TipInfoDialog(mContext, new TipInfoDialog.DoSomeThings() {
                        @Override
                        public void dothing() {
                            // The id travels through setHasToken, since sendConnection itself gets
                            // empty name and value arrays.
                            setHasToken(new String[]{"id"}, new String[]{id});
                            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.SportDel, new String[]{}, new String[]{}, 100);
                        }
                    });
                }
                tipInfoDialog.setContent("确定删除这条运动记录吗？");
                tipInfoDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed if still showing, then cancelled and released, so it does not
        // outlive the activity.
        if (tipInfoDialog != null) {
            if (tipInfoDialog.isShowing()) {
                tipInfoDialog.dismiss();
            }
            tipInfoDialog.cancel();
            tipInfoDialog = null;
        }
    }
}
