/*
 * String cache kept in its own SharedPreferences file, separate from the app's login preferences.
 * saveCache overwrites any value already under a key, and readCache returns that value or null.
 */
package com.book.douziit.jinmoer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 接口数据的本地缓存，以接口地址为键
 */
public class CacheUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static void saveCache(Context context, String key, String value) {
        // commit writes synchronously on the calling thread before returning; its boolean result
        // is dropped.
        getSp(context).edit().putString(key, value).commit();
    }

    /**
     * 没有缓存时返回 null
     */
    public static String readCache(Context context, String key) {
        return getSp(context).getString(key, null);
    }
}
