/*
 * Stand-in for xUtils 2's HttpRequest: only its nested HttpMethod, the verb HttpUtils.send is given.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
