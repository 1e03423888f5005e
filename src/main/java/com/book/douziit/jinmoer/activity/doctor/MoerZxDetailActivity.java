/*
 * Builds a consultation form: it shows the user's stored profile, takes a text message and lets
 * the user pick photos. On submit, each chosen photo is uploaded in its own multipart request. The
 * returned filenames are joined into one comma-separated string, counted through the shared fields
 * files and nums. After the last upload response arrives, the message and filenames are posted to
 * the guestbook endpoint with code 100. A successful reply to that request shows a toast and
 * closes the screen.
 */
package com.book.douziit.jinmoer.activity.doctor;

import android.content.Intent;
import android.os.Bundle;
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

public class MoerZxDetailActivity extends NetWorkActivity implements View.OnClickListener {

    private Intent intent;
    private MyGv myGv;
    private GwPictureAdapter adapter;
    /**
     * strings backs the photo grid: the selected paths followed by one trailing empty entry that
     * acts as the add cell. imgList holds only the paths. For example, two photos a and b give
     * strings [a, b, ""] and imgList [a, b].
     */
    private List<String> strings;
    private List<String> imgList;
    private List<File> fileList = new ArrayList<>();
    private InfoBean infoBean;
    private TextView tvName, tvSex, tvDate, tvPhone, tvPay, tvWxTips;
    /**
     * files collects server filenames joined by commas, and nums counts upload responses received.
     * Both are reset on each submit.
     */
    private String files;
    private int nums;
    private String content;
    private EditText etContent;

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) throws JSONException {
        // Acts only when ConsTants.fail returns false, and only for code 100, the guestbook save.
        if (!ConsTants.fail(this, result)) {
            if (where == 100) {
                Utils.toastShort(this, "提交成功");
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
        setContentView(R.layout.activity_moer_zx_detail);
        init();
    }

    private void init() {
        setTitleAndBack("摩尔医生");
        strings = new ArrayList<>();
        imgList = new ArrayList<>();
        // The single empty entry makes the grid show just the add cell before any photo is picked.
        strings.add("");
        tvName = (TextView) findViewById(R.id.tvName);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPay = (TextView) findViewById(R.id.tvPay);
        etContent = (EditText) findViewById(R.id.etContent);
        tvWxTips = (TextView) findViewById(R.id.tvWxTips);
        tvPay.setOnClickListener(this);

        infoBean = Utils.getUserInfo(this);
        myGv = (MyGv) findViewById(R.id.gw);
        adapter = new GwPictureAdapter(this);
        myGv.setAdapter(adapter);
        adapter.setData(strings);
        myGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the empty add entry, reacts to a tap. The picker opens only
                // while strings holds fewer than five entries, and it receives imgList so earlier
                // choices stay selected.
                if (position == strings.size() - 1) {
                    if (strings.size() == 5){
                        Utils.toastShort(mContext,"最多添加5张图片");
                    }
                    else{
                        PhotoPicker.builder()
                                .setPhotoCount(5)
                                .setSelected((ArrayList<String>) imgList)
                                .setShowCamera(false)
                                .setPreviewEnabled(true)
                                .start(MoerZxDetailActivity.this);
                    }
                }
            }
        });
        // Profile fields are filled only when stored user info exists. Concatenating with "" turns
        // each value, including null, into text.
        if (infoBean != null) {
            tvName.setText("" + infoBean.nickname);
            // A sex value of 1 shows the first label; any other value shows the second.
            tvSex.setText(infoBean.sex == 1 ? "男" : "女");
            tvDate.setText("" + infoBean.birthday);
            tvPhone.setText("" + infoBean.phone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPay:
                content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.toastShort(this, "请填写具体咨询信息");
                    return;
                } else {
                    // With photos, the counters are reset and one upload starts per photo. The
                    // save request is then sent from postImg's callback, not from here. Without
                    // photos, the save is sent at once with only the message.
                    if (imgList != null && imgList.size() > 0) {
                        files = null;
                        nums = 0;
                        for (int i = 0; i < imgList.size(); i++) {
                            postImg(new File(imgList.get(i)));
                        }
                    } else {
                        // The message goes out as the intro parameter. Code 100 routes the reply
                        // to onSuccess.
                        setHasToken(new String[]{"intro"},new String[]{content});
                        sendConnection(HttpRequest.HttpMethod.POST, URLConnection.PatientGuestbookSave, new String[0], new String[0], 100);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty selection replaces the old one entirely. Both lists are cleared, and addAll
        // at index 0 puts the new paths before the empty add entry. For example, picking [x, y]
        // gives strings [x, y, ""]. An empty or missing selection leaves the previous state as it
        // is.
        if(resultCode==RESULT_OK &&(requestCode==233||requestCode==666)){
            Log.e("zying","选择图片回调");
            if(data!=null){
                ArrayList<String> locaphotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if(locaphotos!=null&&locaphotos.size()>0){
                    imgList.clear();
                    strings.clear();
                    strings.add("");
                    strings.addAll(0,locaphotos);
                    imgList.addAll(locaphotos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    private void postImg(File file){
        Log.e("zying","File:"+file.getPath());
        // Wraps one file in a list because addFileParams takes a list, so each photo is its own
        // request.
        List<File> f=new ArrayList<>();
        f.add(file);
        // The token is appended to the query string of the upload URL.
        OkHttpUtils.post(URLConnection.ConsultationPhotoUpload+"&token="+ ConsTants.token)
                .tag(this)
                .headers("enctype","multipart/form-data")
                .addFileParams("file",f)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("zying","图骗回到："+s);
                        try {
                            JSONObject result=new JSONObject(s);
                            // When ret is 0 and a filename is present, the name is appended. The
                            // first name stands alone and later ones are joined with a comma, e.g.
                            // "p.jpg" then "p.jpg,q.jpg", in the order the responses arrive.
                            if(result.has("ret")){
                                int ret=result.getInt("ret");
                                if(ret==0){
                                    if(result.has("filename")){
                                        files=TextUtils.isEmpty(files)?result.optString("filename"):files+","+result.optString("filename");
                                        Log.e("zying","files："+files);
                                    }
                                }else{
                                    Utils.toastShort(mContext,"图片上传失败");
                                }
                            }
                            // The save is held back until the response count reaches the number of
                            // photos. With three photos, the first two responses return here and
                            // the third sends the save.
                            if(++nums<imgList.size()){
                                return;
                            }
                            // If no upload produced a filename, the save carries only the message.
                            if(TextUtils.isEmpty(files)){
                                setHasToken(new String[]{"intro"},new String[]{content});
                            }else{
                                setHasToken(new String[]{"intro","files"},new String[]{content,files});
                            }
                            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.PatientGuestbookSave, new String[0], new String[0], 100);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
