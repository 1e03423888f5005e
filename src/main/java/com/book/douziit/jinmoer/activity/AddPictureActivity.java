/*
 * Lets the user attach pictures and descriptions to the ConfigBean list passed in as the "list"
 * extra, saves each change to the server, and hands the updated list back as the activity result.
 * Tapping the add row opens a file chooser with request 1001. The chosen image's path is found
 * through the content resolver, the image is compressed with Luban, and the compressed file is
 * posted with token params "id" and "jysm". Tapping a row opens IvDescActivity with request 404 so
 * its description can be edited and posted without a picture. The shared fields isChange and
 * clickPosition tell the type 100 response whether an existing entry was replaced or a new one was
 * appended.
 */
package com.book.douziit.jinmoer.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.AddImageAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConfigBean;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.MyListview;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddPictureActivity extends NetWorkActivity implements View.OnClickListener {

    private ScrollView sv;
    private LinearLayout llAdd;
    private ImageView ivDel;
    private TextView tvDel;
    private TextView tvCancle;
    private MyListview lv;
    /**
     * The same list object is given to the adapter, so appends made here appear after
     * notifyDataSetChanged; it is never null after onCreate.
     */
    private List<ConfigBean> list;
    private AddImageAdapter adapter;
    private LinearLayout llBack;
    /**
     * True when the pending upload edits the entry at clickPosition; false when a new entry was
     * appended at the end of list. The add row sets it to false, while showImg and a description
     * edit set it to true.
     */
    private boolean isChange;
    /**
     * Index into list of the entry being edited, set by a row click or by showImg.
     */
    private int clickPosition;

    @Override
    protected void onSuccess(JSONObject result, int type, boolean fromCache) {
        // Type 100 is the request code used by every upload on this screen.
        if (!ConsTants.fail(this, result)) {
            switch (type) {
                case 100:
                    num++;
                    // For a new picture, the server-assigned id goes into the last entry, because
                    // the compress callback appended that entry before sending the request; later
                    // edits send this id back.
                    if (!isChange) {
                        list.get(list.size() - 1).id = result.optInt("id");
                    }
                    if (isChange) {
                        Utils.toastShort(mContext, "修改成功");
                    } else {
                        Utils.toastShort(mContext, "添加成功");
                    }
                    adapter.notifyDataSetChanged();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    Intent intent = new Intent();
                    // The whole list is returned as the "bean" extra after each success, so the
                    // caller gets the latest state even if the user backs out right away.
                    intent.putExtra("bean", (Serializable) list);
                    setResult(RESULT_OK, intent);
                    break;
            }
        }
    }

    @Override
    protected void onFailure(String responseString, int type) {
    }

    private int num;
    private TextView tvTitle;
    private Uri photoUri;
    private String path;
    private File imgFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture);
        // If the extra is missing, the screen starts with an empty list instead of null.
        list = (List<ConfigBean>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        init();
        event();
    }


    private void init() {
        sv = (ScrollView) findViewById(R.id.sl);
        llAdd = (LinearLayout) findViewById(R.id.llAdd);
        ivDel = (ImageView) findViewById(R.id.ivDel);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvCancle = (TextView) findViewById(R.id.tvCancle);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDel = (TextView) findViewById(R.id.tvDel);
        lv = (MyListview) findViewById(R.id.lv);
        tvTitle.setText("附加图片");
        adapter = new AddImageAdapter(this);
        lv.setAdapter(adapter);
        adapter.setData(list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is remembered so the description returned under request 404 is
                // written to this row.
                clickPosition = position;
                Intent intent = new Intent(mContext, IvDescActivity.class);
                startActivityForResult(intent, 404);
            }
        });
    }

    private void event() {
        llAdd.setOnClickListener(this);
        llBack.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.llAdd:
                // Reset so the upload appends a new entry instead of replacing the one edited
                // last.
                isChange = false;
                ConsTants.showFileChooser(1001, this);
                break;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // Clearing path first matters: if the query throws or the cursor has no row, path
                // stays empty and the check below stops the upload rather than reusing the
                // previous image's path.
                photoUri = null;
                path = null;
                photoUri = data.getData();
                try {
                    ContentResolver contentResolver = getContentResolver();
                    photoUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // Asks the provider for the DATA column to get a file path. When no cursor
                    // comes back, the uri's own path is used instead.
                    Cursor cursor = contentResolver.query(photoUri, proj,
                            null, null, null);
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
                if (TextUtils.isEmpty(path)) {
                    Utils.toastShort(mContext, "图片读取失败");
                    return;
                }
                // Compression runs asynchronously, so the upload below happens later in onSuccess
                // of this listener, not in onActivityResult.
                Luban.with(this)
                        .load(new File(path))                     //传人要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                                // 压缩开始前调用，可以在方法内启动 loading UI
                            }

                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                Log.e("ying", "length" + file.length());
                                // Replacing sends the entry's existing id and current description
                                // with the new file. The local entry keeps the uncompressed source
                                // path for display.
                                if (isChange) {
                                    setBodyParams(new String[]{"picture"}, new File[]{file});
                                    setHasToken(new String[]{"id", "jysm"}, new String[]{list.get(clickPosition).id + "", list.get(clickPosition).description});
                                    list.get(clickPosition).picture = path;
                                } else {
                                    // Adding appends the entry before the request and sends id
                                    // "0". The real id is filled in by onSuccess of type 100.
                                    ConfigBean config = new ConfigBean();
                                    config.picture = path;
                                    config.description = "";
                                    list.add(config);
                                    setBodyParams(new String[]{"picture"}, new File[]{file});
                                    setHasToken(new String[]{"id", "jysm"}, new String[]{"0", ""});
                                }
                                // The key and value arrays are empty here; the data travels in the
                                // body and token params staged by the two setters just above, so
                                // they have to be set before this call.
                                sendConnection(HttpRequest.HttpMethod.POST, URLConnection.EditPersonInfo,
                                        new String[]{}, new String[]{}, 100);

                            }

                            @Override
                            public void onError(Throwable e) {
                                // 当压缩过程出现问题时调用
                            }
                        }).launch();    //启动压缩

            } else if (requestCode == 404) {
                if (data != null) {
                    // Concatenating with "" means a missing "comment" extra becomes the text
                    // "null" rather than a null description.
                    String desc = "" + data.getStringExtra("comment");
                    list.get(clickPosition).description = desc;
                    // Marked as a change so onSuccess does not overwrite the last entry's id with
                    // the response id.
                    isChange = true;
                    setHasToken(new String[]{"id", "jysm"}, new String[]{list.get(clickPosition).id + "", list.get(clickPosition).description});
                    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.EditPersonInfo,
                            new String[]{}, new String[]{}, 100);
                }
            }
        }
    }


    /**
     * Replaces the picture of the entry at item, keeping its id and description, by reusing the
     * 1001 chooser flow with isChange set.
     */
    public void showImg(int item) {
        clickPosition = item;
        isChange = true;
        ConsTants.showFileChooser(1001, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
