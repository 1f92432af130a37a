package com.telvano.contactcard.utils.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * HttpUtilsEx's JSON post (inherited: post(Context, String, Header[], HttpEntity, String,
 * ResponseHandlerInterface)) plus form posts: RequestParams holding a File go out as
 * multipart/form-data (image and error-log uploads).
 */
public class HttpUtils extends HttpUtilsEx {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.post(url, params, responseHandler);
    }
}
