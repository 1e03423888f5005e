/*
 * Displays one medication record's name, unit and amount from the intent extras and deletes it on
 * request. Tapping the delete button posts the record id to URLConnection.DrugDelRecord with load
 * type 1. onSuccess then either reports back to the caller with RESULT_OK and closes, or shows the
 * server's message.
 */
package com.book.douziit.jinmoer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMiddleActivity extends NetWorkActivity {
    private TextView tvName, tvDw, tvMuch, tvDelete;
    /**
     * Record id from the "id" extra, kept in a field because the click listener sends it later.
     */
    private String id;

    @Override
    protected void onSuccess(JSONObject response, int loadType, boolean isUseCacheData) throws JSONException {
        // Responses without a "ret" field are ignored. A ret of 0 means the delete went through,
        // and RESULT_OK lets the starting activity see that a record was removed.
        if (response.has("ret")) {
            int code = response.getInt("ret");
            if (code == 0) {
                Utils.toastShort(mContext, "删除成功");
                setResult(RESULT_OK);
                finish();
            } else {
                Utils.toastShort(mContext, "" + response.getString("msg"));
            }
        }
    }

    @Override
    protected void onFailure(String result, int loadType) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_middle);
        String name = getIntent().getStringExtra("title");
        String unit = getIntent().getStringExtra("unit");
        id = getIntent().getStringExtra("id");
        String much = getIntent().getStringExtra("much");
        setTitleAndBack(name + "");
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(name + "");
        tvDw = (TextView) findViewById(R.id.tvDw);
        // The unit label wraps the unit in parentheses, e.g. unit "mg" gives "用量(mg)".
        tvDw.setText("用量(" + unit + ")");
        tvMuch = (TextView) findViewById(R.id.tvMuch);
        tvMuch.setText(much + "");
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasToken(new String[]{"id"}, new String[]{id + ""});
                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.DrugDelRecord, new String[]{}, new String[]{}, 1);
            }
        });
    }
}
