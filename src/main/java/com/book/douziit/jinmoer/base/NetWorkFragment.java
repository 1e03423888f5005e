/*
 * Base fragment that sends xUtils HTTP requests and passes parsed JSON replies to subclasses. A
 * subclass builds its view in createView, may stage body parameters with setBodyParams or
 * setHasToken, and then calls sendConnection. Replies arrive in HttpCallBack, which drops them
 * once the fragment is detached. Otherwise it calls onSuccess with the JSONObject, or onFailure.
 * The staged body parameters are shared state that the next POST consumes.
 */
package com.book.douziit.jinmoer.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.HttputilHelp;
import com.book.douziit.jinmoer.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 带网络请求的 Fragment 基类，与 NetWorkActivity 的请求方式相同
 */
public abstract class NetWorkFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before attachment. The callbacks use it for toasts.
     */
    protected Context mContext;
    /**
     * Body parameters waiting for the next POST; existsBodyParam marks that they are pending.
     */
    private List<NameValuePair> bodyParams;
    private boolean existsBodyParam;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater);
    }

    /**
     * Supplies the content view. onCreateView passes only the inflater, so neither the container
     * nor the saved state reaches subclasses.
     */
    protected abstract View createView(LayoutInflater inflater);

    /**
     * where is the caller's own request code, passed back so one handler can tell several requests
     * apart. fromCache is false for every reply delivered by this class.
     */
    protected abstract void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException;

    protected abstract void onFailure(String error, int where);

    public void sendConnection(HttpMethod httpMethod, String url, String[] key, String[] value, final int where) {
        // Keys and values pair up by index, so arrays of unequal length are rejected before any
        // request is built.
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your Params key or value length!");
        }
        RequestParams requestParams = new RequestParams();
        for (int i = 0; i < key.length; i++) {
            // Every pair goes into the query string, for POST as well. For example, key page with
            // value 1 appends page=1 to the URL.
            requestParams.addQueryStringParameter(key[i], value[i]);
        }
        // Staged body parameters are attached only to a POST, and the flag is then cleared so they
        // are sent once. A GET leaves them waiting for the next POST.
        if (httpMethod == HttpMethod.POST && existsBodyParam) {
            requestParams.addBodyParameter(bodyParams);
            existsBodyParam = false;
        }
        HttpUtils httpUtils = HttputilHelp.getHttpUtils();
        // A cache expiry of 0 in both settings keeps xUtils from answering with a cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(httpMethod, url, requestParams, new HttpCallBack(where));
    }

    public void setBodyParams(String[] key, String[] value) {
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your BodyParams key or value length!");
        }
        // A new list replaces any earlier staged one, so only the last call before sendConnection
        // counts.
        bodyParams = new ArrayList<NameValuePair>();
        String s = "body参数：";
        for (int i = 0; i < key.length; i++) {
            bodyParams.add(new BasicNameValuePair(key[i], value[i]));
            s += key[i] + "=" + value[i] + "&";
        }
        existsBodyParam = true;
        LogUtils.e(s);
    }

    /**
     * 设置 body 参数，并加上登录的 token
     */
    public void setHasToken(String[] key, String[] value) {
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your BodyParams key or value length!");
        }
        bodyParams = new ArrayList<NameValuePair>();
        String s = "body参数：";
        for (int i = 0; i < key.length; i++) {
            bodyParams.add(new BasicNameValuePair(key[i], value[i]));
            s += key[i] + "=" + value[i] + "&";
        }
        // The token is appended after the caller's pairs and kept out of the log, which shows
        // token=*** instead.
        bodyParams.add(new BasicNameValuePair("token", ConsTants.token));
        existsBodyParam = true;
        LogUtils.e(s + "token=***");
    }

    public ImageView initLoadView(View view) {
        ImageView ivPro = (ImageView) view.findViewById(R.id.ivPro);
        // Assumes the layout holds an ImageView with id ivPro whose drawable is an
        // AnimationDrawable; otherwise the cast fails.
        AnimationDrawable background = (AnimationDrawable) ivPro.getDrawable();
        background.start();
        return ivPro;
    }

    private class HttpCallBack extends RequestCallBack<String> {
        private int where;

        HttpCallBack(int where) {
            this.where = where;
        }

        @Override
        public void onStart() {
            LogUtils.e("请求：" + getRequestUrl());
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogUtils.e(msg, error);
            // 页面已经离开时不再回调
            if (!isAdded()) {
                return;
            }
            Utils.toastShort(mContext, "网络连接超时，请重试");
            NetWorkFragment.this.onFailure(msg, where);
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            String json = info.result;
            LogUtils.e("返回:" + json + "statusCode:" + info.statusCode);
            if (!isAdded()) {
                return;
            }
            // A reply that is not a JSON object goes to onFailure with the parse message. A
            // JSONException thrown by the subclass's onSuccess takes the same path.
            try {
                JSONObject jobj = new JSONObject(json);
                NetWorkFragment.this.onSuccess(jobj, where, false);
            } catch (JSONException e) {
                Log.e("ying", "异常异常" + e.toString());
                NetWorkFragment.this.onFailure(e.getMessage(), where);
                Utils.toastShort(mContext, "接口数据异常，请重试");
            }
        }
    }
}
