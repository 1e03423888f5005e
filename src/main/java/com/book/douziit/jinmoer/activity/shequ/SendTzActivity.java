/*
 * Composes a new post with a title, text and one to nine images, and publishes it. Each picked
 * image is resolved to a file path, shown in the grid before a trailing add cell, and compressed
 * asynchronously with Luban into fileList. On send, every compressed file is uploaded in its own
 * request. The CallBaack collects the returned filenames and, once the count of successes equals
 * the number of files, joins them with commas and posts the article with code 100. Success on 100
 * opens the success screen and closes this one.
 */
package com.book.douziit.jinmoer.activity.shequ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.GwPictureAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.MyGv;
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

public class SendTzActivity extends NetWorkActivity implements View.OnClickListener {
    /**
     * Taken from the intent's "id" extra and sent as "cid" when the article is saved.
     */
    private String cid;
    private EditText etTitle, etContent;
    private TextView tvSend;
    private MyGv myGv;

    /**
     * Grid data whose last entry is always the empty placeholder shown as the add cell; picked
     * paths go before it, so 10 entries mean 9 photos.
     */
    private List<String> strings;
    private List<String> bqList;


    private GwPictureAdapter adapter;


    private String title;
    private String content;

    private Uri photoUri;

    private String path;

    private ProgressDialog pd;

    /**
     * fileSize is the number of uploads started and nums the number that succeeded; the article is
     * saved only when they match.
     */
    private int fileSize;
    private int nums;

    /**
     * fileList gets compressed files in the order Luban finishes them; resultStrings gets server
     * filenames in the order uploads succeed.
     */
    private List<File> fileList;
    private List<String> resultStrings;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Any failed result closes the progress dialog; only a successful code 100 (article saved)
        // leads anywhere.
        if (ConsTants.fail(SendTzActivity.this, result)) {
            pd.dismiss();
        } else {
            if (where == 100) {
                pd.dismiss();
                Intent intent = new Intent(SendTzActivity.this, SendSuccessAcvtivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendtz);
        cid = getIntent().getStringExtra("id");
        init();
    }

    private void init() {
        resultStrings = new ArrayList<>();

        setTitleAndBack("发帖");

        fileList = new ArrayList<>();

        strings = new ArrayList<>();
        bqList = new ArrayList<>();
        strings.add("");

        etTitle = (EditText) findViewById(R.id.etTitle);
        etContent = (EditText) findViewById(R.id.etContent);


        myGv = (MyGv) findViewById(R.id.gw);

        tvSend = (TextView) findViewById(R.id.tvSend);

        tvSend.setOnClickListener(this);

        adapter = new GwPictureAdapter(this);

        myGv.setAdapter(adapter);
        adapter.setData(strings);
        myGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last cell, the add slot, opens the chooser; taps on picked
                // photos do nothing.
                if (position == strings.size() - 1) {
                    if (strings.size() == 10) {
                        Utils.toastShort(mContext, "最多添加9张图片");
                    } else {
                        ConsTants.showFileChooser(202, SendTzActivity.this);
                    }
                }
            }
        });
        myGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returns false, so a long press is left unconsumed and does nothing here.
                return false;
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvSend:

                // Stored in fields because the upload callback reads them later to build the save
                // request.
                title = etTitle.getText().toString().trim();
                content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    Utils.toastShort(SendTzActivity.this, "标题不能为空");
                } else if (TextUtils.isEmpty(content)) {
                    Utils.toastShort(SendTzActivity.this, "内容不能为空");
                } else if (fileList.size() == 0) {
                    Utils.toastShort(SendTzActivity.this, "请至少选择一张图片");
                } else {
                    // Counters are reset before the loop, which only queues the uploads; all
                    // results arrive later in CallBaack.
                    nums = 0;
                    fileSize = fileList.size();

                    for (int i = 0; i < fileList.size(); i++) {
                        postImg(fileList.get(i));
                    }

                    // The dialog is created once and reused on later sends.
                    if (pd == null) {
                        pd = new ProgressDialog(SendTzActivity.this);
                        pd.setMessage("正在发送...");
                        // 设置点击进度对话框外的区域对话框不消失
                        pd.setCanceledOnTouchOutside(false);
                    }
                    pd.show();

                }


                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results fall through untouched. path is cleared first, so a pick that cannot be
        // resolved stops at the empty check below.
        switch (resultCode) {
            case Activity.RESULT_OK:
                path = null;
                switch (requestCode) {
                    case 202:
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                photoUri = null;
                                photoUri = data.getData();
                                try {

                                    ContentResolver resolver = getContentResolver();
                                    photoUri = data.getData();
                                    String[] proj = {MediaStore.Images.Media.DATA};
                                    // Looks up the file path in the media store's DATA column;
                                    // when the resolver gives no cursor, the URI's own path is
                                    // used.
                                    Cursor cursor = resolver.query(photoUri, proj, null, null,
                                            null);
                                    if (cursor == null) {
                                        path = photoUri.getPath();
                                    } else {
                                        if (cursor.moveToFirst()) {
                                            int column_index = cursor
                                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                            path = cursor.getString(column_index);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
                if (TextUtils.isEmpty(path)) {
                    break;
                }

                // Inserts before the placeholder, e.g. ["" ] becomes [path, ""], so the add cell
                // stays last.
                strings.add(strings.size() - 1, path);

                adapter.setData(strings);

                // Compression runs asynchronously; a file that fails to compress stays visible in
                // the grid but never enters fileList, so it is not uploaded.
                Luban.with(this)
                        .load(new File(path))                     //传入要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                //  压缩成功后调用，返回压缩后的图片文件
                                fileList.add(file);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // 当压缩过程出现问题时调用
                            }
                        })
                        .launch();

                break;

        }

    }

    private void postImg(File file) {
        List<File> f = new ArrayList<>();
        f.add(file);//需要传递的图片
        // The token goes in the URL query, and each file gets its own multipart request tagged
        // with this activity.
        OkHttpUtils.post(URLConnection.CommunityArticlePhotoUpload + "&token=" + ConsTants.token)
                .tag(this)
                .headers("enctype", "multipart/form-data")
                .addFileParams("file", f)
                .execute(new CallBaack());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed if showing and then cancelled so it does not outlive the
        // activity.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            pd.cancel();
        }
    }

    private class CallBaack extends StringCallback {

        @Override
        public void onSuccess(String s, Call call, Response response) {
            Log.e("ying", "onSuccess:" + s);
            try {
                JSONObject result = new JSONObject(s);
                if (result.has("ret")) {
                    int ret = result.getInt("ret");
                    if (ret == 0) {
                        if (result.has("filename")) {
                            resultStrings.add("" + result.optString("filename"));
                            ++nums;

                            if (nums == fileSize) {
                                // Joins names with commas, e.g. "a", "b", "c" become "a,b,c".
                                String files = "";
                                if (resultStrings.size() > 0) {
                                    for (int i = 0; i < resultStrings.size(); i++) {
                                        if (i == 0) {
                                            files = resultStrings.get(0);
                                        } else {
                                            files = files + "," + resultStrings.get(i);
                                        }
                                    }
                                }
                                // The trimmed text is sent as both intro and describe; id "0" goes
                                // with every save.
                                setHasToken(new String[]{"cid", "id", "title", "intro", "describe","files"}, new String[]{cid, "0", title, content, content,files});
                                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.CommunityArticleSave, new String[0], new String[0], 100);
                            }
                        }

                    } else {
                        Utils.toastShort(mContext, "图片上传失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Call call, Response response, Exception e) {
            super.onError(call, response, e);
            // A network error only shows a toast; nums is not raised, so the article save is not
            // sent.
            Utils.toastShort(mContext, "发布失败，服务器异常");
        }
    }

}
