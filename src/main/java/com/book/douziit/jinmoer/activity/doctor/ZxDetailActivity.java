/*
 * Collects a consultation for one doctor: shows the user's stored profile, takes a description and
 * up to five photos, and submits everything to the server. On submit, each picked photo is
 * uploaded in its own multipart request. Each upload reply counts toward nums and, when the upload
 * succeeds, adds its filename to files. Once the last reply has arrived, the consultation is saved
 * with request code 100. A successful save opens PayInfoActivity with the same title and closes
 * this screen. payType drives only the two selection icons.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.second.GwPictureAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.MyGv;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ZxDetailActivity extends NetWorkActivity implements View.OnClickListener {

    private GwPictureAdapter adapter;
    private EditText etContent;
    /**
     * Local paths of the picked photos, in picker order; this is what gets uploaded.
     */
    private List<String> imgList;
    private InfoBean infoBean;
    private Intent intent;
    private ImageView iv_wx, iv_zfb;
    private MyGv myGv;
    /**
     * Grid content: the picked paths followed by one trailing "" placeholder that acts as the add
     * button, so it is always one longer than imgList.
     */
    private List<String> strings;
    private TextView tvDate, tvName, tvPay, tvPhone, tvPrice, tvSex, tvWxTips;
    //sent as the "class" field of the consultation
    private int type;

    private int doctorId;
    /**
     * Comma-joined filenames returned by the uploads, in the order the replies arrive.
     */
    private String files;
    /**
     * Number of upload replies received so far for the current submit.
     */
    private int nums;
    private String content;
    /**
     * 0 = none, 1 = the iv_wx option, 2 = the iv_zfb option.
     */
    private int payType = 1;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_detail);
        title = getIntent().getStringExtra("title");
        init();
    }

    private void init() {
        // The doctor id defaults to 0 when the intent has no "id" extra.
        doctorId = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        setTitleAndBack(title + "医生");
        strings = new ArrayList<>();
        imgList = new ArrayList<>();
        strings.add("");
        tvName = (TextView) findViewById(R.id.tvName);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvPay = (TextView) findViewById(R.id.tvPay);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWxTips = (TextView) findViewById(R.id.tvWxTips);
        iv_wx.setOnClickListener(this);
        iv_zfb.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        infoBean = Utils.getUserInfo(this);
        myGv = (MyGv) findViewById(R.id.gw);
        adapter = new GwPictureAdapter(this);
        myGv.setAdapter(adapter);
        adapter.setData(strings);
        myGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the placeholder, reacts. Example: with two photos, strings
                // has size 3 and tapping position 2 opens the picker preselected with imgList. At
                // a list size of 5 the picker is not opened.
                if (position == strings.size() - 1) {
                    if (strings.size() == 5) {
                        Utils.toastShort(mContext, "最多添加5张图片");
                    } else {
                        // The cast holds because imgList is created as an ArrayList in init.
                        PhotoPicker.builder().setPhotoCount(5).setSelected((ArrayList<String>) imgList).setShowCamera
                                (false).setPreviewEnabled(true).start(ZxDetailActivity.this);
                    }
                }
            }
        });
        // Profile fields stay as the layout has them when no user info is stored.
        if (infoBean != null) {
            tvName.setText("" + infoBean.nickname);
            tvSex.setText(infoBean.sex == 1 ? "男" : "女");
            tvDate.setText("" + infoBean.birthday);
            tvPhone.setText("" + infoBean.phone);
        }
    }


    @Override
    protected void onSuccess(JSONObject result, int where, boolean isDownFromCache) throws JSONException {
        // Only a save reply that ConsTants.fail does not reject moves on to payment.
        if (where == 100 && !ConsTants.fail(this, result)) {
            intent = new Intent(this, PayInfoActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tvPay:
                content = etContent.getText().toString().trim();
                // An empty description shows a toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    Utils.toastShort(this, "请填写具体咨询信息");
                } else {
                    if (imgList != null && imgList.size() > 0) {
                        // Both counters are reset so a second submit does not add to filenames or
                        // counts from the first.
                        files = null;
                        nums = 0;
                        for (int i = 0; i < imgList.size(); i++) {
                            postImg(new File(imgList.get(i)));
                        }

                    } else {
                        // With no photos, the consultation is saved at once without a "files"
                        // field.
                        setHasToken(new String[]{"intro", "did", "class", "pay", "moneys"}, new
                                String[]{content, "" + doctorId, "" + type, "0", "0"});
                        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.ConsultationSave, new String[0], new String[0], 100);
                    }
                }

                break;
            case R.id.iv_wx:
                // Tapping the selected option clears it (0); tapping the other option selects it.
                if (payType == 1) {
                    payType = 0;
                } else {
                    payType = 1;
                }
                setPayType();
                break;
            case R.id.iv_zfb:
                if (payType == 2) {
                    payType = 0;
                } else {
                    payType = 2;
                }
                setPayType();

                break;
        }
    }

    private void setPayType() {
        if (payType == 0) {
            iv_wx.setImageResource(R.mipmap.no_selected);
            iv_zfb.setImageResource(R.mipmap.no_selected);
        } else if (payType == 1) {
            iv_wx.setImageResource(R.mipmap.selected);
            iv_zfb.setImageResource(R.mipmap.no_selected);
        } else if (payType == 2) {
            iv_wx.setImageResource(R.mipmap.no_selected);
            iv_zfb.setImageResource(R.mipmap.selected);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts either picker request code; any other result leaves the selection as it was.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            Log.e("DoctorDebug", "选择图片回调");
            if (data != null) {
                ArrayList<String> locaphotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // A new pick replaces the whole selection; a null or empty result keeps the
                // previous one.
                if (locaphotos != null && locaphotos.size() > 0) {
                    imgList.clear();
                    strings.clear();
                    strings.add("");
                    // The photos are inserted before the placeholder, so the placeholder stays
                    // last.
                    strings.addAll(0, locaphotos);
                    imgList.addAll(locaphotos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Uploads a single file as multipart form data, with the user token appended to the upload
     * URL. The uploads started by one submit run side by side, so their replies can come back in
     * any order.
     */
    private void postImg(File file) {
        Log.e("DoctorDebug", "File:" + file.getPath());
        List<File> f = new ArrayList<>();
        f.add(file);
        OkHttpUtils.post(URLConnection.ConsultationPhotoUpload + "&token=" + ConsTants.token)

                .tag(this).headers("enctype", "multipart/form-data")

                .addFileParams("file", f)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("DoctorDebug", "图骗回到：" + s);
                        try {
                            JSONObject result = new JSONObject(s);
                            if (result.has("ret")) {
                                int ret = result.getInt("ret");
                                if (ret == 0) {
                                    if (result.has("filename")) {
                                        // The first filename is stored alone; each later one is
                                        // appended after a comma.
                                        files = TextUtils.isEmpty(files) ? result.optString("filename")
                                                : files + "," + result.optString("filename");
                                        Log.e("DoctorDebug", "files：" + files);
                                    }
                                } else {
                                    Utils.toastShort(mContext, "图片上传失败");
                                }
                            }
                            // Until the reply count reaches the number of photos, only the
                            // filename is recorded. Example: with three photos the first two
                            // replies return here, and the third triggers the save.
                            if (++nums < imgList.size()) {
                                return;
                            }
                            // If no upload returned a filename, the save goes out without the
                            // "files" field.
                            if (TextUtils.isEmpty(files)) {
                                setHasToken(new String[]{"intro", "did", "class", "pay", "moneys"}, new
                                        String[]{content, "" + doctorId, "" + type, "0", "0"});
                            } else {
                                setHasToken(new String[]{"intro", "did", "class", "pay", "moneys", "files"},
                                        new String[]{content, "" + doctorId, "" + type, "0", "0", files});
                            }
                            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.ConsultationSave, new String[0], new String[0], 100);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }
}
