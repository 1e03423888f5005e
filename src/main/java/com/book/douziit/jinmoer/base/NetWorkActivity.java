/*
 * Base activity for screens that call HTTP endpoints through the shared HttpUtils from
 * HttputilHelp. On creation it copies the saved login state into the static ConsTants fields and
 * builds the progress dialog and the general dialog. A subclass may stage POST body fields or
 * files with setBodyParams or setHasToken and then calls one of the sendConnection overloads.
 * Every request carries an integer tag, where, that comes back in the onStart, onSuccess,
 * onFailure, onCancelled and onLoading hooks, so one screen can tell its responses apart. Pending
 * tags are kept in a vector that decides when the shared progress dialog closes.
 */
package com.book.douziit.jinmoer.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.HttputilHelp;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.CustomDialog;
import com.book.douziit.jinmoer.view.CustomProgressDialog;
import com.githang.statusbar.StatusBarCompat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetWorkActivity extends BaseActivity {
    protected NetWorkActivity context;
    protected CustomDialog dialog;
    private List<NameValuePair> bodyParams;
    /**
     * Set by setBodyParams(String[], String[]) or setHasToken and cleared only when a POST
     * attaches bodyParams, so a GET sent in between leaves the fields staged for the next POST.
     */
    private boolean existsBodyParam;
    private String[] fileKey;
    /**
     * Set by the file overload of setBodyParams and cleared once a POST has attached the files.
     */
    private boolean existsFile;
    private CustomProgressDialog progressDialog;
    // pending request ids, used to decide when the progress dialog can be closed
    private Vector<Integer> vector;
    private File[] uploadFile;
    private HttpUtils httpUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Runs each time a subclass is created, so later requests read the latest saved token;
        // missing keys give empty strings and false.
        SharedPreferences sp = ConsTants.initSp(this);
        ConsTants.token = sp.getString("token", "");
        ConsTants.uid = sp.getString("uid", "");
        ConsTants.isLogin = sp.getBoolean("login", false);

        try {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setMessage("载入中...");
        } catch (Exception e) {
            Log.e("YSFC", e.getMessage());
        }

        vector = new Vector<Integer>();

        dialog = new CustomDialog(context);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // setupData runs after each layout inflation, so an override can already look up views
        // from the new layout.
        setupData();
    }

    public void setProgressCancelable(boolean canable) {
        progressDialog.setCancelable(canable);
    }

    public void setProgressDialogMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * The query parameters are added pairwise by index: key {"page","size"} with value {"1","10"}
     * sends page=1 and size=10. The token goes in a request header, and for POST the staged body
     * fields and files go into the body.
     */
    public void sendConnection(HttpMethod httpMethod, String url, String[] key,
                               String[] value, final int where, boolean isShow,
                               boolean isCache, String token) {
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your Params key or value length!");
        }

        // The tag is registered before sending so that dismissDialog counts this request as
        // pending; the same tag used twice is stored twice.
        vector.add(where);

        HttpCallBack callBack = new HttpCallBack(where, isShow);

        RequestParams requestParams = new RequestParams();

        for (int i = 0; i < key.length; i++) {
            requestParams.addQueryStringParameter(key[i], value[i]);
        }

        // Both null and an empty string skip the header, so the overloads that pass either value
        // send no token header.
        if (token != null && !token.equals("")) {
            // 将token添加到头部封装,格式自定义
            requestParams.addHeader("DOUZI_ACCESS_TOKEN", token);
        }

        if (httpMethod == HttpMethod.POST) {
            if (existsBodyParam) {
                requestParams.addBodyParameter(bodyParams);
                existsBodyParam = false;
            }
            if (existsFile) {
                requestParams.setContentType("multipart/form-data");
                // Each fileKey[i] is paired with uploadFile[i]; the file overload of setBodyParams
                // has already checked that the lengths match.
                for (int i = 0; i < fileKey.length; i++) {
                    requestParams.addBodyParameter(fileKey[i], uploadFile[i]);
                }
                existsFile = false;
            }
        }

        httpUtils = HttputilHelp.getHttpUtils();
        // Both cache expiries are set to zero before sending, and the callback always passes
        // isReadFromCache as false.
        httpUtils.configCurrentHttpCacheExpiry(0);

        httpUtils.configDefaultHttpCacheExpiry(0);

        httpUtils.send(httpMethod, url, requestParams, callBack);
    }

    public void setBodyParams(String[] key, String[] value) {
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your BodyParams key or value length!");
        }
        // Each call builds a new list, replacing any fields staged earlier. Keys {"a","b"} with
        // values {"1","2"} log as "body参数：a=1&b=2".
        bodyParams = new ArrayList<NameValuePair>();
        String s = "body参数：";
        for (int i = 0; i < key.length; i++) {
            BasicNameValuePair param = new BasicNameValuePair(key[i], value[i]);
            s += key[i] + "=" + value[i] + "&";
            bodyParams.add(param);
        }
        // The prefix has no '&', so this holds only if at least one pair was appended; with empty
        // arrays the prefix is logged unchanged.
        if (s.lastIndexOf("&") > 0)
            s = s.substring(0, s.length() - 1);
        existsBodyParam = true;
        LogUtils.e(s);
    }

    /**
     * Sets the body parameters and appends the stored login token as "token".
     */
    public void setHasToken(String[] key, String[] value) {
        if (key.length != value.length) {
            throw new IllegalArgumentException(
                    "check your BodyParams key or value length!");
        }
        // Both arrays are one slot longer and the saved token fills the last slot: key {"id"}
        // gives keys {"id","token"} and values {value[0], ConsTants.token}.
        String[] keys = new String[key.length + 1];
        String[] values = new String[value.length + 1];
        if (key.length > 0) {
            for (int i = 0; i < key.length; i++) {
                keys[i] = key[i];
                values[i] = value[i];
            }
        }
        keys[key.length] = "token";
        values[value.length] = ConsTants.token;
        bodyParams = new ArrayList<NameValuePair>();
        String s = "body参数：";
        for (int i = 0; i < keys.length; i++) {
            BasicNameValuePair param = new BasicNameValuePair(keys[i], values[i]);
            // the token itself is kept out of the log
            s += keys[i] + "=" + (i == key.length ? "***" : values[i]) + "&";
            bodyParams.add(param);
        }
        if (s.lastIndexOf("&") > 0)
            s = s.substring(0, s.length() - 1);
        existsBodyParam = true;
        LogUtils.e(s);
    }

    /**
     * Stores the array references; the files are read only when the next POST is sent. Each
     * element must be non-null because getName is called on it while logging.
     */
    public void setBodyParams(String[] fileKey, File[] uploadFile) {
        if (fileKey.length != uploadFile.length) {
            throw new IllegalArgumentException(
                    "check your BodyFile key or value length!");
        }
        this.fileKey = fileKey;
        this.uploadFile = uploadFile;
        String s = "bodyfile参数：";
        for (int i = 0; i < fileKey.length; i++) {
            s += fileKey[i] + "=" + uploadFile[i].getName() + "  ";
        }
        existsFile = true;
        LogUtils.e(s);
    }

    public void sendConnection(final String url, String[] key, String[] value,
                               int where, boolean isShow) {
        sendConnection(HttpMethod.GET, url, key, value, where, isShow, false, null);
    }

    public void sendConnection(String url, String[] key, String[] value,
                               int where) {
        sendConnection(HttpMethod.GET, url, key, value, where, false, false, null);
    }

    public void sendConnection(HttpMethod httpMethod, String url, String[] key, String[] value, int where, String token) {
        sendConnection(httpMethod, url, key, value, where, false, false, token);
    }

    public void sendConnection(HttpMethod httpMethod, String url, String[] key, String[] value, int where) {
        // Passes an empty token, which sendConnection handles the same as null.
        sendConnection(httpMethod, url, key, value, where, false, false, "");
    }

    public void sendConnection(String url, String[] key, String[] value) {
        // Uses tag 0 and no dialog, so several requests sent this way cannot be told apart in the
        // hooks.
        sendConnection(HttpMethod.GET, url, key, value, 0, false, false, null);
    }

    public void sendConnection(String url, String[] key, String[] value, boolean isShow) {
        sendConnection(HttpMethod.GET, url, key, value, 0, isShow, false, null);
    }

    public void sendConnection(String url, int where, boolean isShow) {
        sendConnection(HttpMethod.GET, url, new String[0], new String[0],
                where, isShow, false, null);
    }

    public void sendConnection(String url, int where) {
        sendConnection(HttpMethod.GET, url, new String[0], new String[0],
                where, false, false, null);
    }

    /**
     * Empty by default; called from the callback's onStart after the optional dialog has been
     * shown.
     */
    protected void onStart(int where) {
    }

    protected abstract void onFailure(String msg, int where);

    /**
     * A JSONException thrown by an override is caught in the callback and passed on to onFailure,
     * just like a parse error.
     */
    protected abstract void onSuccess(JSONObject json, int where,
                                      boolean isReadFromCache) throws JSONException;

    protected void onCancelled(int where) {
    }

    protected void onLoading(long total, long current, boolean isUploading,
                             int where) {
    }

    protected void setupData() {
        // An override should call super to keep this status bar color.
        StatusBarCompat.setStatusBarColor(this,  Color.parseColor("#45aaff"), true);
    }

    /**
     * One instance per request, carrying that request's tag and whether it shows the progress
     * dialog.
     */
    private class HttpCallBack extends RequestCallBack<String> {
        private int where;
        private boolean showDialog;

        public HttpCallBack(int where, boolean showDialog) {
            this.where = where;
            this.showDialog = showDialog;
        }

        @Override
        public void onStart() {
            if (showDialog) {
                showDialog();
            }

            LogUtils.e("请求：" + getRequestUrl());
            NetWorkActivity.this.onStart(where);

        }

        @Override
        public void onCancelled() {
            // Integer.valueOf makes this Vector.remove(Object), which removes the tag value
            // instead of the element at index where.
            vector.remove(Integer.valueOf(where));
            NetWorkActivity.this.onCancelled(where);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            NetWorkActivity.this.onLoading(total, current, isUploading, where);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            LogUtils.e(msg, error);
            Log.e("ying", "errorCode" + error.getExceptionCode());
            Utils.toastShort(mContext, "网络连接超时，请重试");
            vector.remove(Integer.valueOf(where));
            // Failure closes the progress dialog directly, without the pending count kept by
            // dismissDialog.
            progressDialog.dismiss();
            NetWorkActivity.this.onFailure(msg, where);
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {

            String json = info.result;
            LogUtils.e("返回:" + json + "statusCode:" + info.statusCode);
            // The dialog is handled before parsing, so it is closed even when the body is not
            // valid JSON.
            dismissDialog();

            try {
                JSONObject jobj = new JSONObject(json);
                NetWorkActivity.this.onSuccess(jobj, where, false);
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.e("ying", "异常异常" + e1.toString());
                // Reached on a parse error or on a JSONException thrown by the subclass's
                // onSuccess. The subclass then gets the exception message through onFailure, and a
                // toast is posted to the UI thread.
                if (json != null)
                    NetWorkActivity.this.onFailure(e1.getMessage(), where);
                NetWorkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastShort(mContext, "接口数据异常，请重试");

                    }
                });

            }

        }

        /**
         * Looks for the first Set-Cookie header that contains the cookie name and keeps the text
         * from the first '=' up to the first ';'. For "Set-Cookie:
         * SPRING_SECURITY_REMEMBER_ME_COOKIE=abc; Path=/" split gives "abc; Path" and the
         * substring gives "abc". An empty value becomes null.
         */
        private String getToken(ResponseInfo<String> info) {
            String token = null;

            Header[] headers = info.getHeaders("Set-Cookie");

            for (int i = 0; i < headers.length; i++) {
                if (headers[i].toString().contains(
                        "SPRING_SECURITY_REMEMBER_ME_COOKIE")) {
                    token = headers[i].toString().split("=")[1];
                    token = token.substring(0, token.indexOf(";"));
                    if (TextUtils.isEmpty(token))
                        token = null;
                    break;
                }
            }

            return token;
        }

        // closes the progress dialog only once the last pending request has finished
        public void dismissDialog() {
            if (vector.size() > 1) {
                vector.remove(0);
            } else {
                // Skipped while the activity is finishing, so the dialog is not dismissed on a
                // window that is going away.
                if (!NetWorkActivity.this.isFinishing()
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                vector.clear();
            }
        }

        public void showDialog() {
            // Overlapping requests share one dialog, and it is not shown while the activity is
            // finishing.
            if (!progressDialog.isShowing()) {
                if (!isFinishing())
                    progressDialog.show();
            }
        }
    }

    /**
     * Expects the layout to contain tvTitle and llBack; tapping llBack finishes the activity.
     * Returns the title view so the caller can style it further.
     */
    public TextView setTitleAndBack(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return tvTitle;
    }

    public TextView setTitleNoBack(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        return tvTitle;
    }

    /**
     * The ivPro image must hold an AnimationDrawable, or the cast throws ClassCastException. The
     * animation starts at once.
     */
    public ImageView initLoadView() {
        ImageView ivPro = (ImageView) findViewById(R.id.ivPro);
        AnimationDrawable background = (AnimationDrawable) ivPro.getDrawable();
        background.start();
        return ivPro;
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are cancelled and dismissed so that none stays attached to the destroyed
        // window.
        super.onDestroy();
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }
}
