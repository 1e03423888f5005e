/*
 * Process-wide static state plus shared helpers. Activities read and write the public static
 * fields to hand values to each other. initSp opens the app's private preferences file. fail turns
 * a JSON response into a pass/fail answer and shows its msg. The two remaining helpers set up
 * XRecyclerView lists and launch an image picker.
 */
package com.book.douziit.jinmoer.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.book.douziit.jinmoer.utils.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.json.JSONObject;

/**
 * 全局常量与状态：登录信息、页面间传递的值，以及几个公共方法
 */
public class ConsTants {
    /**
     * Static values survive screen changes but are lost when the process dies, so anything that
     * must outlast a restart belongs in the initSp preferences.
     */
    public static String token = "";
    public static String uid = "";
    public static boolean isLogin;
    public static boolean GoToLogin;

    public static int screenW;

    // 饮食：添加食物时的日期与餐次
    public static String day;
    public static int position;

    // 用药：时段（1-4）与日期
    public static String MiddleType;
    public static String MedDay;

    public static boolean ShouldRefreshImg;
    public static boolean RefreshTz;
    public static String CeishiImageUrl;

    /**
     * 应用的配置文件：token、uid、login、phone、values、clock+uid ...
     */
    public static SharedPreferences initSp(Context context) {
        return context.getSharedPreferences("jinmoer", Context.MODE_PRIVATE);
    }

    /**
     * 接口返回 ret 不为 0 时提示 msg，返回 true 表示失败
     */
    public static boolean fail(Context context, JSONObject result) {
        // A null response counts as a failure and shows no toast.
        if (result == null) {
            return true;
        }
        // A missing ret reads as -1 and so fails. For example, {"ret":0} returns false, while
        // {"ret":2,"msg":"x"} toasts x and returns true; an empty msg gives true with no toast.
        if (result.optInt("ret", -1) == 0) {
            return false;
        }
        String msg = result.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            Utils.toastShort(context, msg);
        }
        return true;
    }

    /**
     * 列表的公共设置：竖直排列，是否可下拉刷新、上拉加载
     */
    public static void initXrecycleView(Context context, boolean pullRefresh, boolean loadMore, XRecyclerView recyclerView) {
        // LinearLayoutManager defaults to vertical, so every list set up here scrolls up and down.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPullRefreshEnabled(pullRefresh);
        recyclerView.setLoadingMoreEnabled(loadMore);
    }

    /**
     * 选择图片，结果在 onActivityResult 的 data.getData()
     */
    public static void showFileChooser(int requestCode, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The chooser
        // always shows the picker list rather than a remembered default.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
        } catch (ActivityNotFoundException e) {
            // This is reached when no installed app can handle the request, so nothing is returned
            // to onActivityResult.
            Utils.toastShort(activity, "请安装文件管理器");
        }
    }
}
