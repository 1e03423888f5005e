/*
 * Sends HTTP requests through xUtils HttpUtils and routes each response back to subclass hooks
 * tagged with an integer request code called where. Callers may first stage form fields or files
 * with setBodyParams or setHasToken, and the next POST sendConnection attaches them and clears the
 * staging flags. Every send records its code in a vector that, with one shared progress dialog,
 * decides when the dialog may close. Response bodies are parsed as JSON before onSuccess, while
 * network errors and bodies that are not JSON go to onFailure. It also loads the saved login state
 * on creation and styles the status bar after each layout is set.
 */
package com.book.douziit.jinmoer.base;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.lidroid.xutils.http.client.HttpRequest;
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

/**
 * 界面的基类
 *
 */
public abstract class CjsActivity extends BaseActivity {

    /**
     * Refers to this activity and is passed as the context when the dialog is built.
     */
    protected CjsActivity context;
    /**
     * Reassigned from HttputilHelp.getHttpUtils() on every send.
     */
    private HttpUtils httpUtils;

    /**
     * One progress dialog shared by all requests of this activity; a request's onStart shows it
     * when asked, and dismissDialog or onFailure closes it.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Holds the where code of each sent request; its size tells dismissDialog whether other
     * requests are still counted, so the shared dialog is not closed too early.
     */
    private Vector<Integer> vector;

    /**
     * Form fields staged by setBodyParams or setHasToken; existsBodyParam marks them as pending
     * until a POST consumes them.
     */
    private List<NameValuePair> bodyParams;
    private boolean existsBodyParam;

    /**
     * Files staged by the file overload of setBodyParams; fileKey[i] names the part that carries
     * uploadFile[i].
     */
    private boolean existsFile;
    private String[] fileKey;
    private File[] uploadFile;

    protected CustomDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        SharedPreferences sharedPreferences = ConsTants.initSp(this);
        // Missing keys give an empty token and uid and a logged-out state; these static fields are
        // rewritten on each creation.
        ConsTants.token = sharedPreferences.getString("token","");
        ConsTants.uid = sharedPreferences.getString("uid","");
        ConsTants.isLogin = sharedPreferences.getBoolean("login",false);
        try {
        // A failure while building the progress dialog is only logged, so creation continues.
        progressDialog = new CustomProgressDialog(CjsActivity.this);
        progressDialog.setMessage("载入中...");
        } catch (Exception e) {
            Log.e("YSFC", e.getMessage());
        }
        vector = new Vector<>();

        dialog = new CustomDialog(context);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Styling runs right after the layout is set, on every call.
        setupData();
    }

    public void setProgressCancelable(boolean flag) {
        // Both setters act on the shared dialog, so they affect every request that shows it.
        progressDialog.setCancelable(flag);
    }

    public void setProgressDialogMessage(String msg) {
        progressDialog.setMessage(msg);
    }

    public void sendConnection(HttpRequest.HttpMethod httpMethod, String url, String[] args, String values[],
                               int where, boolean showProgressDialog,boolean setProgressCancelable, String token) {
        // Query keys and values pair by index, so unequal lengths are rejected before anything is
        // recorded or sent.
        if (args.length != values.length) {
            throw new IllegalArgumentException("check your Params key or value length!");
        }
        // The code is recorded before sending, so dismissDialog counts every request started so
        // far.
        vector.add(where);

        HttpCallBack httpCallBack = new HttpCallBack(where, showProgressDialog);
        RequestParams params = new RequestParams();
        int i = 0;
        for (i = 0; i < args.length; i++) {
            params.addQueryStringParameter(args[i], values[i]);
        }
        // The header is added only for a non-null, non-empty token; the shorter overloads pass
        // null or an empty string to send none.
        if (token != null) {
            if (!token.equals(""))
                params.addHeader("DOUZI_ACCESS_TOKEN", token);
        }
        // Staged fields and files are attached only to a POST; after a GET the flags stay set and
        // the staged data waits for the next POST.
        if (httpMethod == HttpRequest.HttpMethod.POST) {
            if (existsBodyParam) {
                params.addBodyParameter(bodyParams);
                existsBodyParam = false;
            }
            if (existsFile) {
                // Staged files switch the body to multipart form data, with one part per key.
                params.setContentType("multipart/form-data");
                for (i = 0; i < fileKey.length; i++) {
                    params.addBodyParameter(fileKey[i], uploadFile[i]);
                }
                existsFile = false;
            }
        }
        httpUtils = HttputilHelp.getHttpUtils();
        // Both the current and the default cache expiry are zeroed before each send, so an earlier
        // response is not reused from the xUtils cache.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.configDefaultHttpCacheExpiry(0L);
        httpUtils.send(httpMethod, url, params, httpCallBack);

    }

    /**
     * Stages form fields for the next POST, replacing any list staged before, and logs them; keys
     * {a, b} with values {1, 2} log as a=1&b=2 after the prefix, the trailing & being cut.
     */
    public void setBodyParams(String[] args, String[] values) {
        if (args.length != values.length) {
            throw new IllegalArgumentException("check your BodyParams key or value length!");
        }
        bodyParams = new ArrayList<>();
        String str = "body参数：";
        for (int i = 0; i < args.length; i++) {
            NameValuePair pair = new BasicNameValuePair(args[i], values[i]);
            str = str + args[i] + "=" + values[i] + "&";
            bodyParams.add(pair);
        }
        if (str.lastIndexOf("&") > 0)
            str = str.substring(0, str.length() - 1);
        existsBodyParam = true;
        LogUtils.e(str);
    }

    /**
     * Stages the given fields plus one more named token that carries ConsTants.token, so keys {id}
     * become {id, token}; like setBodyParams it replaces any fields staged before.
     */
    public void setHasToken(String[] args, String[] values) {
        if (args.length != values.length) {
            throw new IllegalArgumentException("check your BodyParams key or value length!");
        }
        String[] newArgs = new String[args.length + 1];
        String[] newValues = new String[values.length + 1];
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                newArgs[i] = args[i];
                newValues[i] = values[i];
            }
        }
        newArgs[args.length] = "token";
        newValues[values.length] = ConsTants.token;
        bodyParams = new ArrayList<>();
        String str = "body参数：";
        for (int i = 0; i < newArgs.length; i++) {
            NameValuePair pair = new BasicNameValuePair(newArgs[i], newValues[i]);
            // the token value is masked in the log output
            str = str + newArgs[i] + "=" + (i == args.length ? "***" : newValues[i]) + "&";
            bodyParams.add(pair);
        }
        if (str.lastIndexOf("&") > 0)
            str = str.substring(0, str.length() - 1);
        existsBodyParam = true;
        LogUtils.e(str);
    }

    /**
     * The arrays are stored as given, so changing them before the POST changes what is uploaded;
     * the log shows each key with the file name only.
     */
    public void setBodyParams(String[] fileKey, File[] uploadFile) {
        if (fileKey.length != uploadFile.length) {
            throw new IllegalArgumentException("check your BodyFile key or value length!");
        }
        this.fileKey = fileKey;
        this.uploadFile = uploadFile;
        String str = "bodyfile参数：";
        for (int i = 0; i < fileKey.length; i++) {
            str = str + fileKey[i] + "=" + uploadFile[i].getName() + "  ";
        }
        existsFile = true;
        LogUtils.e(str);
    }

    /**
     * The shorter overloads fill in GET, no token and false for setProgressCancelable and, where
     * they are omitted, request code 0 and no progress dialog.
     */
    public void sendConnection(String url, String[] args, String[] values,
                               int where, boolean showProgressDialog) {
        sendConnection(HttpRequest.HttpMethod.GET, url, args, values, where,
                showProgressDialog, false,null);
    }

    public void sendConnection(String url, String[] args, String[] values,
                               int where) {
        sendConnection(HttpRequest.HttpMethod.GET, url, args, values, where,
                false, false,null);
    }

    public void sendConnection(HttpRequest.HttpMethod httpMethod, String url,
                               String[] args, String[] values, int where, String token) {
        sendConnection(httpMethod, url, args, values, where,
                false, false,token);
    }
    /**
     * Passes an empty token, which, like null, adds no header.
     */
    public void sendConnection(HttpRequest.HttpMethod httpMethod, String url,
                               String[] args, String[] values, int where) {
        sendConnection(httpMethod, url, args, values, where,
                false, false,"");
    }

    public void sendConnection(String url, String[] args, String[] values) {
        sendConnection(HttpRequest.HttpMethod.GET, url, args, values, 0,
                false, false,null);
    }

    public void sendConnection(String url, String[] args, String[] values,
                               boolean isShow) {
        sendConnection(HttpRequest.HttpMethod.GET, url, args, values, 0,
                isShow, false,null);
    }

    /**
     * Empty key and value arrays send the URL without added query parameters.
     */
    public void sendConnection(String url, int where, boolean showProgressDialog) {
        sendConnection(HttpRequest.HttpMethod.GET, url, new String[]{},
                new String[]{}, where, showProgressDialog, false,null);
    }

    public void sendConnection(String url, int where) {
        sendConnection(HttpRequest.HttpMethod.GET, url, new String[]{},
                new String[]{}, where, false, false,null);
    }

    /**
     * Per-request callback that keeps its where code and whether it should show the shared dialog,
     * and forwards each xUtils event to the matching activity hook.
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
            // The dialog opens before the subclass's onStart hook runs.
            if (showDialog) {
                showDialog();
            }
            LogUtils.e("请求：" + getRequestUrl());
            CjsActivity.this.onStart(where);
        }

        @Override
        public void onCancelled() {
            // Removes this request's code by value, not by position.
            vector.remove(Integer.valueOf(where));
            CjsActivity.this.onCancelled(where);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            CjsActivity.this.onLoading(total, current, isUploading, where);
        }

        @Override
        public void onFailure(HttpException ex, String msg) {
            LogUtils.e(msg, ex);
            Log.e("ying", "errorCode" + ex.getExceptionCode());
            // Every failure shows the same timeout toast whatever its cause, then drops the code
            // and closes the dialog directly rather than through dismissDialog.
            Utils.toastShort(mContext, "网络连接超时，请重试");
            vector.remove(Integer.valueOf(where));
            progressDialog.dismiss();
            CjsActivity.this.onFailure(msg, where);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
            LogUtils.e("返回:" + result+"statusCode:"+responseInfo.statusCode);
            // The dialog is handled before parsing, so it is dealt with even when the body is not
            // JSON.
            dismissDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Responses on this path always report isFromCache as false.
                CjsActivity.this.onSuccess(jsonObject, where, false);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ying","异常异常"+e.toString());
                // A body that fails to parse is passed to onFailure with the parser's message only
                // when the body is not null; the toast is shown in either case.
                if (result!=null)
                CjsActivity.this.onFailure(e.getMessage(), where);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastShort(mContext,"接口数据异常，请重试");
                    }
                });

            }
        }

        /**
         * 取出cookie中的token
         */
        private String getToken(ResponseInfo<String> responseInfo) {
            // Scans the Set-Cookie headers for the first one containing
            // SPRING_SECURITY_REMEMBER_ME_COOKIE and takes the text between the first = and the
            // following semicolon, returning null when no such header exists or the value is
            // empty.
            String token = null;
            Header[] headers = responseInfo.getHeaders("Set-Cookie");
            for (int i = 0; i < headers.length; i++) {
                if (!headers[i].toString().contains("SPRING_SECURITY_REMEMBER_ME_COOKIE"))
                    continue;
                String s=headers[i].toString();
                String[] split = s.split("=");
                String token_value = split[1].substring(0, split[1].indexOf(";"));
                if (!TextUtils.isEmpty(token_value)){
                    token = token_value;
                }
                break;
            }
            return token;
        }

        public void dismissDialog() {
            // For requests 1 and 2 the vector is [1, 2]; the first success sees size 2 and removes
            // index 0 (a position, not a code), leaving [2] with the dialog open; the second sees
            // size 1, closes the dialog and clears the vector.
            if (vector.size() > 1) {
                vector.remove(0);
            } else {
                // The dialog is left alone once the activity is finishing.
                if (!isFinishing()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                vector.clear();
            }
        }

        public void showDialog() {
            // Shows only when the dialog is not already showing and the activity is not finishing,
            // so concurrent requests share one dialog.
            if (!progressDialog.isShowing() && !isFinishing()) {
                progressDialog.show();
            }
        }
    }
    /**
     * Receives the xUtils message for network errors, or the parser's message for bodies that are
     * not JSON.
     */
    protected abstract void onFailure(String error, int where);

    /**
     * Receives the parsed body; a JSONException thrown here is caught by the callback and reported
     * through onFailure.
     */
    protected abstract void onSuccess(JSONObject jsonInfo, int where, boolean isFromCache) throws JSONException;

    /**
     * These empty hooks may be overridden to follow the start, cancellation and progress of each
     * request code.
     */
    protected void onStart(int where) {
    }

    protected void onCancelled(int where) {
    }

    protected void onLoading(long total, long current, boolean isUploading, int where) {
    }

    protected void setupData(){
        // From KitKat on, the status bar is made translucent; older versions get a fixed color
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else{
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#45aaff"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are cancelled and dismissed so that neither outlives the activity.
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();

        }
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();

        }
    }

    /**
     * Needs tvTitle and llBack in the activity layout; tapping llBack finishes this activity.
     */
    public TextView setTitleAndBack(String title) {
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
    public TextView setTitleAndBack(String title,View view) {
        // Looks up both views inside the given view instead of the activity layout, but the back
        // tap still finishes this activity.
        TextView textView = (TextView) view.findViewById(R.id.tvTitle);
        textView.setText(title);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llBack);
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
        // The image's drawable must be an AnimationDrawable or the cast fails; the animation
        // starts at once.
        ImageView ivPro = (ImageView) findViewById(R.id.ivPro);
        AnimationDrawable drawable = (AnimationDrawable) ivPro.getDrawable();
        drawable.start();
        return ivPro;

    }
}
