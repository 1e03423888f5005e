/*
 * Stand-in for lzy okhttputils 1.x's StringCallback: gets the answer of a request on the main thread:
 * onSuccess with the body as a String for a 2xx answer, else onError (response null when none came).
 */
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
