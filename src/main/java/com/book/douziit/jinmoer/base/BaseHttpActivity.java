/*
 * Gives activities a common start: on creation it copies the saved token, uid and login flag from
 * shared preferences into static fields of ConsTants, and after each setContentView it styles the
 * status bar through setupData. Subclasses must supply onSuccess and onFailure, both keyed by an
 * integer request code, and can use helpers that fill the title bar and start a frame animation.
 */
package com.book.douziit.jinmoer.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to an empty token and uid and to a logged-out state; the static
        // fields are overwritten each time such an activity is created.
        SharedPreferences sharedPreferences = ConsTants.initSp(this);
        ConsTants.token = sharedPreferences.getString("token","");
        ConsTants.uid = sharedPreferences.getString("uid","");
        ConsTants.isLogin = sharedPreferences.getBoolean("login",false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs only after the layout has been set, so an overriding setupData can already find its
        // views.
        setupData();
    }
    protected void setupData(){
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#45aaff"),true);
    }

    protected abstract void onFailure(String error, int where);

    protected abstract void onSuccess(JSONObject jsonInfo, int where, boolean isFromCache) throws JSONException;

    public TextView setTitleAndBack(String title) {
        // Requires the current layout to contain tvTitle and llBack; tapping llBack finishes this
        // activity.
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(title);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llBack);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return textView;
    }
    public TextView setTitleNoBack(String title) {
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(title);
        return textView;
    }

    /**
     * 初始化加载动画
     */

    public ImageView initLoadView() {
        ImageView ivPro = (ImageView) findViewById(R.id.ivPro);
        // The image's drawable must be an AnimationDrawable or the cast fails; the animation
        // starts at once.
        AnimationDrawable drawable = (AnimationDrawable) ivPro.getDrawable();
        drawable.start();
        return ivPro;

    }
}
