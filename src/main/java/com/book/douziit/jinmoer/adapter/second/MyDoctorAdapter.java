/*
 * Reuses ZjDoctorAdapter's rows and tap-to-detail behaviour unchanged; the constructor passes only
 * the context up.
 */
package com.book.douziit.jinmoer.adapter.second;

import android.content.Context;

/**
 * 我的医生（关注的医生）列表：行与专家医生列表相同
 */
public class MyDoctorAdapter extends ZjDoctorAdapter {

    public MyDoctorAdapter(Context context, int type) {
        super(context);
    }
}
