/*
 * Holds a static reference to the running Application and a list of activities that register
 * themselves, so they can all be finished together. The list is only accurate if each activity
 * calls addActivity and removeActivity.
 */
package com.book.douziit.jinmoer.view;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：记录打开的页面，退出登录等场景一次关闭全部
 */
public class JinMoErApplication extends Application {
    private static JinMoErApplication instance;
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static JinMoErApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Loops over a copy so removeActivity calls on the list cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Empties the list even for activities that were already finishing and so were skipped.
        activities.clear();
    }
}
