/*
 * Profile tab: sizes the header views from the screen width, loads the user's profile with the
 * login token, and opens other screens on taps. A successful code-100 reply is cached under the
 * personInfo URL key and parsed into infoBean, which fills the avatar and nickname. On failure the
 * same JSON is read back from that cache instead. infoBean is passed as the "info" extra to the
 * settings and info screens and is null until a load succeeds. onStart loads the profile again
 * when ConsTants.ShouldRefreshImg is set.
 */
package com.book.douziit.jinmoer.Fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.douziit.jinmoer.AboutWeActivity;
import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.ContactActivity;
import com.book.douziit.jinmoer.activity.FanKuiActivity;
import com.book.douziit.jinmoer.activity.MainActivity;
import com.book.douziit.jinmoer.activity.PersonInfoActivity;
import com.book.douziit.jinmoer.activity.PersonSettngActivity;
import com.book.douziit.jinmoer.activity.WebActivity;
import com.book.douziit.jinmoer.activity.doctor.MyDoctorActivity;
import com.book.douziit.jinmoer.base.NetWorkFragment;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.InfoBean;
import com.book.douziit.jinmoer.utils.CacheUtils;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MeFragment extends NetWorkFragment implements View.OnClickListener {

    public LinearLayout llInfo, llVip, llTj, llFk, llAboutUs,llContact;
    public RelativeLayout rl,rl_right;
    public View view;
    public CircleImageView iv_head;
    private Intent intent;
    /**
     * Last profile parsed from the network or the cache; null if neither has worked yet, in which
     * case the "info" extra below is null.
     */
    private InfoBean infoBean;
    public TextView tv_name, vip_state;
    private Bundle bundle;



    @Override
    protected void onSuccess(JSONObject object, int where, boolean fromCache) {
        ConsTants.fail(getActivity(), object);
        if (where == 100) {
            Gson gson = new Gson();
            if (object.has("info")) {
                try {
                    // The raw reply is cached before parsing so onFailure can rebuild the header
                    // from it later.
                    CacheUtils.saveCache(getActivity(), URLConnection.personInfo, object.toString());
                    infoBean = gson.fromJson(object.getJSONObject("info").toString(), InfoBean.class);
                    if (infoBean != null) {
                        Log.e("ying", "infoBean != null");
                        // A signature from the current time gives Glide a new cache key on every
                        // load, so a changed avatar is fetched again instead of served from
                        // Glide's cache.
                        Glide.with(getActivity()).load("" + infoBean.header).asBitmap().signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                                .fitCenter()
                                .placeholder(R.mipmap.yonghu).into(iv_head);
                        tv_name.setText(infoBean.nickname);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onFailure(String error, int where) {
        Log.e("ying", "onFaile");
        try {
            // Fallback to the last cached reply; if it cannot be read or parsed as JSON the
            // exception is caught and the views stay unchanged.
            String value = CacheUtils.readCache(getActivity(), URLConnection.personInfo);
            JSONObject object = new JSONObject(value);
            if (object.has("info")) {
                Gson gson = new Gson();
                infoBean = gson.fromJson(object.getJSONObject("info").toString(), InfoBean.class);
                if (infoBean != null) {
                    // No time signature here, so Glide may serve the avatar from its own cache.
                    Glide.with(getActivity()).load("" + infoBean.header).asBitmap().fitCenter()
                            .placeholder(R.mipmap.yonghu).into(iv_head);
                    tv_name.setText(infoBean.nickname);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_me, null);
        initView();
        return view;
    }

    private void initView() {
        //右侧设置
        rl_right=(RelativeLayout) view.findViewById(R.id.rl_right);
        //背景图
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        ViewGroup.LayoutParams rlParams = rl.getLayoutParams();
        // The background spans the screen width at half that height (14/28); with screenW 1080 it
        // is 1080 by 540.
        rlParams.width = ConsTants.screenW;
        rlParams.height = (ConsTants.screenW * 14) / 28;

        //头像设置
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        ViewGroup.LayoutParams layoutParams = iv_head.getLayoutParams();
        // The avatar is a square of 6/28 of the screen width; with screenW 1080, 6480 / 28 gives
        // 231 after integer division.
        layoutParams.width = (ConsTants.screenW * 6) / 28;
        layoutParams.height = (ConsTants.screenW * 6) / 28;

        //name,vip状态
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        vip_state = (TextView) view.findViewById(R.id.vip_state);

        //按钮初始化注册
        llContact = (LinearLayout) view.findViewById(R.id.llContact);
        llInfo = (LinearLayout) view.findViewById(R.id.llInfo);
        llVip = (LinearLayout) view.findViewById(R.id.llVip);
        llTj = (LinearLayout) view.findViewById(R.id.llTj);
        llFk = (LinearLayout) view.findViewById(R.id.llFk);
        llAboutUs = (LinearLayout) view.findViewById(R.id.llAboutUs);
        iv_head.setOnClickListener(this);
        llInfo.setOnClickListener(this);
        llVip.setOnClickListener(this);
        llFk.setOnClickListener(this);
        llTj.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        rl_right.setOnClickListener(this);
        llContact.setOnClickListener(this);
        // The request goes out only after every view is bound, because onSuccess and onFailure
        // write to iv_head and tv_name.
        getInfo();

    }

    private void getInfo() {
        // When not logged in no request is sent, so neither callback runs and the header keeps its
        // layout defaults.
        if (ConsTants.isLogin) {
            setBodyParams(new String[]{"token"}, new String[]{ConsTants.token});
            sendConnection(HttpRequest.HttpMethod.POST, URLConnection.personInfo, new String[]{}, new String[]{}, 100);
        }

    }



    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before reloading, so one setting of it causes exactly one reload
        // here.
        if (ConsTants.ShouldRefreshImg) {
            ConsTants.ShouldRefreshImg = false;
            getInfo();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The settings screen and the info screen both receive the current infoBean under
            // "info".
            case R.id.rl_right:
                //右边设置
                intent=new Intent(getActivity(), PersonSettngActivity.class);
                bundle=new Bundle();
                bundle.putSerializable("info",infoBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.llInfo:
                intent = new Intent(getActivity(), PersonInfoActivity.class);
                bundle=new Bundle();
                bundle.putSerializable("info",infoBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.llContact://获取联系人
                // The permission check goes through the host MainActivity; the contacts screen
                // opens at once only if all three permissions are already granted.
                MainActivity activity = (MainActivity) (getActivity());
                if (activity != null) {
                    String[] permissons = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS};
                    boolean hasPermission = activity.checkPermissions(permissons);
                    if (hasPermission) {
                        intent = new Intent(getActivity(), ContactActivity.class);
                        startActivity(intent);
                    } else {
                        // The contacts screen is not opened here; the request result is delivered
                        // to MainActivity with request code 15.
                        activity.requestPermission(permissons, 15);
                    }
                } else {
                    intent = new Intent(getActivity(), ContactActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llVip:
                intent = new Intent(getActivity(), MyDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.llTj:
                intent = new Intent(getActivity(), WebActivity.class);
                // The recommended-apps page is a web page built from the base URL, with the title
                // passed for the web screen.
                intent.putExtra("url", URLConnection.url + "/AppGroom.aspx");
                intent.putExtra("title", "推荐App");
                startActivity(intent);
                break;
            case R.id.llFk:
                intent = new Intent(getActivity(), FanKuiActivity.class);
                startActivity(intent);
                break;
            case R.id.llAboutUs:
                intent = new Intent(getActivity(), AboutWeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


}
