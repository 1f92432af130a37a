/*
 * Holds one shared AsyncHttpClient, with timeouts set once in the static initializer, and exposes
 * a pass-through POST that takes custom headers, a body entity and a content type.
 */
package com.telvano.contactcard.utils.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpUtilsEx {
    private static AsyncHttpClient clientEx = new AsyncHttpClient();
    static {
        // 30 * 1000 milliseconds gives 30 seconds for both the socket and the connect timeouts.
        clientEx.setTimeout(30 * 1000);
        clientEx.setConnectTimeout(30 * 1000);
    }
    //参数自定义
    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        clientEx.post(context, url, headers, entity, contentType, responseHandler);
    }
}
