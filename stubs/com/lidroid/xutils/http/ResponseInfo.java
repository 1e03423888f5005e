/*
 * Stand-in for xUtils 2's ResponseInfo: what RequestCallBack.onSuccess gets: the body (result), the HTTP status
 * and the answer's headers as org.apache.http Headers.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    private final Header[] headers;

    public ResponseInfo(T result, int statusCode, Header[] headers) {
        this.result = result;
        this.statusCode = statusCode;
        this.headers = headers == null ? new Header[0] : headers;
    }

    /** The headers of that name, matched without regard to case; an empty array when there are none. */
    public Header[] getHeaders(String name) {
        List<Header> found = new ArrayList<Header>();
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                found.add(h);
            }
        }
        return found.toArray(new Header[0]);
    }
}
