/*
 * Shows the phone's contacts in an alphabet-indexed list. addContact shows a progress dialog,
 * reads the address book on a background thread when Utils.checkContacts allows it, and passes the
 * result map back to the main thread. The map's "map" entry, which maps phone to contact info, and
 * its "str" entry, comma-joined phones, feed reqData, which builds ContactBean rows for the
 * adapter. pd is shared between threads: onDestroy sets it to null, and the main-thread callback
 * returns early when it finds null.
 */
package com.book.douziit.jinmoer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.adapter.ContactAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.bean.ContactBean;
import com.book.douziit.jinmoer.utils.PhoneContactInfo;
import com.book.douziit.jinmoer.utils.PhoneContactsUtil;
import com.book.douziit.jinmoer.utils.Utils;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.tinypinyin.lexicons.android.cncity.CnCityDict;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends NetWorkActivity {
    private IndexableLayout indexableLayout;
    private ContactAdapter mAdapter;
    private ProgressDialog pd;
    private List<ContactBean> list;
    private Map<String, PhoneContactInfo> infoMap;
    private TextView tvTips;

    @Override
    protected void onSuccess(JSONObject result, int type, boolean fromCache) throws JSONException {
    }

    @Override
    protected void onFailure(String responseString, int type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        tvTips = (TextView) findViewById(R.id.tvTips);
        setTitleAndBack("我的联系人");
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        indexableLayout.setOverlayStyle_Center();
        indexableLayout.setCompareMode(IndexableLayout.MODE_FAST);
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        // Pinyin is set up with the city dictionary before addContact, so it is ready when the
        // list is filled.
        Pinyin.init(Pinyin.newConfig().with(CnCityDict.getInstance(this)));
        addContact();
    }

    private void addContact() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在获取通讯录信息...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PhoneContactsUtil contactUtil = new PhoneContactsUtil(
                            ContactActivity.this);
                    // the address book is read on this thread; only the screen is filled on the main thread
                    final Map<String ,Object> resultMap = Utils.checkContacts(ContactActivity.this)
                            ? contactUtil.contactAllInfo() : null;
                    ContactActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd == null) {
                                return; // the screen was closed meanwhile
                            }
                            // A null map means the contacts check failed, so no read was
                            // attempted.
                            if (resultMap == null) {
                                pd.dismiss();
                                Utils.toastShort(mContext, "读取联系人权限未开启");
                            } else {
                                if (resultMap != null && resultMap.size() >= 1) {
                                    infoMap = (Map<String, PhoneContactInfo>) resultMap.get("map");
                                    String strAll = (String) resultMap.get("str");
                                    // An empty "str" means no phone numbers were found, so the
                                    // empty-state tip is shown.
                                    if (!TextUtils.isEmpty(strAll)) {
                                        reqData(strAll);
                                    } else {
                                        tvTips.setVisibility(View.VISIBLE);
                                        pd.dismiss();
                                    }
                                } else {
                                    pd.dismiss();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    ContactActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null)
                                pd.dismiss();
                            Utils.toastShort(mContext, "读取联系人权限未开启");
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Splits the comma-joined phones, and only phones that are keys of infoMap become rows. A
     * single phone with no comma skips the loop, so the list stays empty.
     */
    private void reqData(String phones) {
        Log.e("ying","phones:"+phones);
        list = new ArrayList<>();
        if (phones.contains(",")) {
            String[] arr = phones.split(",");
            if (arr != null && arr.length > 0) {
                for (int i=0;i< arr.length;i++) {
                    if (infoMap.containsKey(arr[i])){
                        ContactBean b = new ContactBean();
                        PhoneContactInfo info = infoMap.get(arr[i]);
                        b.nickName = info.getName();
                        b.phone = info.getPhone();
                        b.bitmap = info.getPhoto();
                        list.add(b);
                    }
                }
            }
        }
        mAdapter.setDatas(list);
        if (pd != null) {
            pd.dismiss();
        }
        // The tip is hidden even when the resulting list is empty.
        tvTips.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting pd to null lets a background result that arrives after destroy notice it and
        // return without touching the dialog.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            pd.cancel();
            pd = null;
        }
    }
}
