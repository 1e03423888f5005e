/*
 * Previews the image whose location arrives in the "path" extra, loading it with Glide fitted to
 * the view and showing a placeholder meanwhile. Tapping the right-hand title text, made visible
 * here, hands the same path back under the "url" extra with RESULT_OK and closes the screen. No
 * request is sent, so both network callbacks are empty.
 */
package com.book.douziit.jinmoer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像预览：显示传入的图片 path，确定后把它作为 url 返回
 */
public class ImageCsActivity extends NetWorkActivity implements View.OnClickListener {
    private String path;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cs);
        setTitleAndBack("预览");
        path = getIntent().getStringExtra("path");
        ImageView iv = (ImageView) findViewById(R.id.iv);
        Glide.with(this).load(path).asBitmap().fitCenter().placeholder(R.mipmap.yonghu).into(iv);
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                Intent intent = new Intent();
                // The path goes back exactly as received; nothing is uploaded here.
                intent.putExtra("url", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
