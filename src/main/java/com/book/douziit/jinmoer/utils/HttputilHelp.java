/*
 * Lazily creates one HttpUtils and hands the same instance to every caller, so its settings apply
 * app-wide. The method is synchronized so two threads cannot each create one.
 */
package com.book.douziit.jinmoer.utils;

import com.lidroid.xutils.HttpUtils;

/**
 * 整个应用共用的一个 HttpUtils
 */
public class HttputilHelp {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
