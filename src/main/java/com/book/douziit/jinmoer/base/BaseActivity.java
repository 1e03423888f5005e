/*
 * Base for the app's screens. Every subclass registers itself with JinMoErApplication when created
 * and unregisters when destroyed, and stores the screen width in ConsTants.screenW. It also offers
 * helpers to check and request permissions.
 */
package com.book.douziit.jinmoer.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.view.JinMoErApplication;

/**
 * 所有界面的基类：登记到 JinMoErApplication（finishAll 用），记下屏幕宽度，权限检查与申请
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set at construction to the activity itself, so subclasses can pass it wherever a Context is
     * needed.
     */
    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JinMoErApplication application = JinMoErApplication.getInstance();
        // getInstance may return null, in which case registration is skipped rather than failing.
        // The same guard protects removal in onDestroy.
        if (application != null) {
            application.addActivity(this);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Refreshed on every activity creation, so the shared value follows the latest screen. For
        // example, a rotation recreates the activity and stores the new width.
        ConsTants.screenW = metrics.widthPixels;
    }

    /**
     * 是否已经拥有全部权限
     */
    public boolean checkPermissions(String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array counts as all
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请尚未拥有的权限
     */
    public void requestPermission(String[] permissions, int requestCode) {
        if (!checkPermissions(permissions)) {
            // The whole array is requested again, including permissions already granted. The
            // answer comes back through onRequestPermissionsResult with this requestCode.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JinMoErApplication application = JinMoErApplication.getInstance();
        if (application != null) {
            application.removeActivity(this);
        }
    }
}
