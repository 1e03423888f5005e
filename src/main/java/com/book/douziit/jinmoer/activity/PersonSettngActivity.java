/*
 * Shows and edits the signed-in user's profile: avatar, nickname and phone. The profile comes
 * either as a serialized InfoBean in the launching intent or from a request tagged 100, whose
 * response onSuccess caches and parses. Picking an image (request 1001) resolves a file path,
 * previews it and opens ImageCsActivity for result 44. The same pick also compresses the file with
 * Luban and uploads it through postHead. The upload callback sets failMsg or
 * ConsTants.ShouldRefreshImg, and the nickname save (request 101) later reads failMsg to decide
 * between finishing and showing that message.
 */
package com.book.douziit.jinmoer.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.ImageCsActivity;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.CircleImageView;
import com.book.douziit.jinmoer.view.JinMoErApplication;
import com.book.douziit.jinmoer.view.ShuRuPopWindow;
import com.book.douziit.jinmoer.view.TipInfoDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PersonSettngActivity extends NetWorkActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvPhone;

    private TextView tvRight;
    /**
     * Filled from the intent extra in onCreate or from the request-100 response; read only to fill
     * the name, phone and avatar views.
     */
    private InfoBean infoBean;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private CircleImageView ivHead;
    private Button btOut;
    private TipInfoDialog tipInfoDialog;

    /**
     * Local path of the picked image, reset and re-resolved on each 1001 result; passed to
     * ImageCsActivity and to Luban.
     */
    private String path;
    /**
     * Compressed file produced by Luban, stored just before it is handed to postHead.
     */
    private File imgFile;


    private LinearLayout ll1;
    private LinearLayout ll2;
    private Uri photoUri;
    private String name;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        ConsTants.fail(PersonSettngActivity.this, result);
        // The where values match the request codes given to sendConnection: 100 from getInfo and
        // 101 from the save button.
        if (where == 100) {
            Gson gson = new Gson();
            if (result.has("info")) {
                try {
                    // The raw response is stored under the personInfo URL key before parsing, so
                    // the cache holds it even if the InfoBean mapping below throws.
                    CacheUtils.saveCache(PersonSettngActivity.this, URLConnection.personInfo, result.toString());
                    infoBean = gson.fromJson(result.getJSONObject("info").toString(), InfoBean.class);
                    if (infoBean != null) {
                        // A signature built from the current time gives every load a new cache
                        // key, so Glide fetches the avatar again instead of showing a cached copy
                        // after an upload.
                        Glide.with(PersonSettngActivity.this)
                                .load("" + infoBean.header)
                                .asBitmap()
                                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .fitCenter().placeholder(R.mipmap.yonghu).into(ivHead);
                        tvName.setText("" + infoBean.nickname);
                        tvPhone.setText("" + infoBean.phone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (where == 101) {
            // A save counts as finished only when the server reply passes this check and no
            // avatar-upload error has been recorded in failMsg by postHead.
            if (!ConsTants.fail(PersonSettngActivity.this, result)) {
                if(TextUtils.isEmpty(failMsg)){
                    // Set so other screens can tell the avatar or profile changed and reload it.
                    ConsTants.ShouldRefreshImg = true;
                    Utils.toastShort(mContext, "保存成功");
                    finish();
                }else{
                    Utils.toastShort(mContext, failMsg);
                }
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_setting);
        sp = ConsTants.initSp(PersonSettngActivity.this);
        editor = sp.edit();
        setTitleAndBack("个人设置");
        // Callers may pass the profile they already hold; if they do not, the else branch below
        // fetches it from the server.
        infoBean = (InfoBean) getIntent().getSerializableExtra("info");
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        btOut = (Button) findViewById(R.id.tvOut);

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);

        // All four clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        btOut.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        if (infoBean != null) {
            tvName.setText("" + infoBean.nickname);
            tvPhone.setText(infoBean.phone);
            Glide.with(PersonSettngActivity.this).load("" + infoBean.header).asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .fitCenter().placeholder(R.mipmap.yonghu).into(ivHead);

        } else {
            getInfo();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll1:
                // 1001 is the request code that onActivityResult checks before it resolves the
                // picked image's path.
                ConsTants.showFileChooser(1001, PersonSettngActivity.this);
                break;
            case R.id.ll2:
                // The entered text only updates the label; nothing is sent until the save button
                // reads tvName again.
                ShuRuPopWindow.show(PersonSettngActivity.this, new ShuRuPopWindow.MyInterface() {
                    @Override
                    public void dotings(String groupName) {
                        tvName.setText(groupName);
                    }
                }, "昵称");
                break;
            case R.id.tvRight:
                name = tvName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Utils.toastShort(mContext, "昵称不能为空");
                } else {
                    // The nickname is sent with the phone stored in SharedPreferences and an empty
                    // password field.
                    setHasToken(new String[]{"nickname", "phone", "password"}, new String[]{name, sp.getString("phone", ""), ""});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.EditBaseInfo, new String[]{}, new String[]{}, 101);
                }
                break;
            case R.id.tvOut:
                tipInfoDialog = new TipInfoDialog(PersonSettngActivity.this, new TipInfoDialog.DoSomeThings() {
                    @Override
                    public void dothing() {
                        // LoginActivity is started first, then the login flag and token are
                        // cleared with a synchronous commit, and finishAll is called on the
                        // application instance.
                        startActivity(new Intent(mContext, LoginActivity.class));
                        editor.putBoolean("login", false);
                        editor.putString("token","");
                        editor.commit();
                        JinMoErApplication.getInstance().finishAll();

                    }
                });
                tipInfoDialog.setContent("确定要退出登录吗?");
                tipInfoDialog.show();
                break;

        }
    }

    /**
     * 获取用户的个人信息
     */

    private void getInfo() {

        // The token comes from ConsTants, and 100 tags the response so onSuccess parses it as
        // profile info.
        setBodyParams(new String[]{"token"}, new String[]{ConsTants.token});
        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.personInfo, new String[]{}, new String[]{}, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the dialog here keeps it from outliving the activity's window.
        if (tipInfoDialog != null) {
            tipInfoDialog.cancel();
            tipInfoDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and editors are ignored, so path and the avatar stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                photoUri = null;
                path = null;
                photoUri = data.getData();
                try {
                    ContentResolver resolver = getContentResolver();
                    photoUri = data.getData();
                    // Asks the media provider for the file path column. A null cursor falls back
                    // to the URI's own path, and an empty cursor leaves path null.
                    Cursor cursor = resolver.query(photoUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor == null) {
                        path = photoUri.getPath();
                    } else {

                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                            path = cursor.getString(columnIndex);
                        }
                    }
                    Log.e("ying", "THEPath:  " + path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no path there is nothing to preview, edit or compress, so the method
                // returns before the branches below.
                if (TextUtils.isEmpty(path)) {
                    Utils.toastShort(mContext, "图片读取失败");
                    return;
                }
            }
            // 44 is the result from ImageCsActivity, which returns an image URL in the "url"
            // extra. Every other request code, including 1001, takes the else branch.
            if (requestCode == 44) {
                String url = data.getStringExtra("url");
                Glide.with(PersonSettngActivity.this).load(url).asBitmap()
                        .fitCenter().placeholder(R.mipmap.yonghu).into(ivHead);
            } else {
                Glide.with(PersonSettngActivity.this).load(path).asBitmap()
                        .fitCenter().placeholder(R.mipmap.yonghu).into(ivHead);
                // ImageCsActivity gets the original path, while the upload below uses Luban's
                // compressed copy of the same file.
                Intent ins = new Intent(PersonSettngActivity.this, ImageCsActivity.class);
                ins.putExtra("path", path);
                startActivityForResult(ins, 44);

                // Compression runs asynchronously; onSuccess gets the compressed file and starts
                // the upload, while onError only logs.
                Luban.with(this)
                        .load(new File(path))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }


                            @Override
                            public void onSuccess(File file) {
                                Log.e("ying", "length" + file.length());
                                imgFile = file;
                                postHead(file);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("ying", "Throwable:" + e.toString());
                            }
                        }).launch();
            }

        }

    }

    private List<File> fileList;
    /**
     * Written only by the upload callback in postHead and read by the save branch of onSuccess. It
     * stays null until an upload reports a non-zero ret.
     */
    private String failMsg;


    // 上传头像
    private void postHead(File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        // The token is appended with "&", so the UpdatePersonHeader URL is expected to already
        // carry a query string. Tagging the request with this activity groups it under that tag in
        // OkHttpUtils.
        PostRequest postRequest = OkHttpUtils
                .post(URLConnection.UpdatePersonHeader + "&token=" + ConsTants.token)
                .tag(PersonSettngActivity.this)
                .headers("enctype", "multipart/form-data");
        // The compressed image is sent in the multipart field "file".
        postRequest.addFileParams("file", files).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("ying", "onSuccess:" + s);
                JSONObject result;
                try {
                    result = new JSONObject(s);
                    if (result.has("ret")) {
                        int ret = result.getInt("ret");
                        // ret 0 means success and marks the image for refresh. Any other value
                        // records the server's msg, or a fixed upload-failed text when msg is
                        // absent. A reply without ret changes nothing.
                        if (ret != 0) {
                            if (result.has("msg")) {
                                failMsg = result.getString("msg") + "";
                            } else {
                                failMsg = "照片上传失败";
                            }
                        } else {
                            ConsTants.ShouldRefreshImg = true;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                e.printStackTrace();
                Log.e("ying", "onError:" + e.getMessage());
            }
        });

    }

    /**
     * 设置水印 的Text
     */
    public Bitmap drawTextToRightBottom(Context gContext, Bitmap src, String watermark, int textSize, int color, int offsetRight, int offsetBottom) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(Utils.sp2px(gContext, textSize));
        Rect bounds = new Rect();
        textPaint.getTextBounds(watermark, 0, watermark.length(), bounds);
        // Right-aligns the text. For example, a 1000x800 bitmap, text bounds 120 wide and an
        // offsetRight of 20 px give x = 1000 - 120 - 20 = 860. An offsetBottom of 30 px gives y =
        // 800 - 30 = 770.
        int x = src.getWidth() - bounds.width() - Utils.sp2px(gContext, offsetRight);
        // Canvas.drawText treats y as the text baseline, so descenders reach below y but stay
        // inside the bitmap when offsetBottom is large enough.
        int y = src.getHeight() - Utils.sp2px(gContext, offsetBottom);
        return drawTextToBitmap(gContext, src, watermark, textPaint, bounds, x, y);
    }

    private static Bitmap drawTextToBitmap(Context gContext, Bitmap bitmap, String gText, Paint paint, Rect bounds, int paddingLeft, int paddingTop) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Some bitmaps report no config, and copy needs one, so ARGB_8888 is used in that case.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Drawing needs a mutable bitmap, so the text goes onto a mutable copy and the caller's
        // source bitmap stays unchanged.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(gText, paddingLeft, paddingTop, paint);
        return bitmap;

    }

}
