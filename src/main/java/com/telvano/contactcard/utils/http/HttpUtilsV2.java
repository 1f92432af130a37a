/*
 * Sends a bean as a JSON POST with an X-KEY header and turns the reply into a ResponseInfoV2 for
 * an HttpCallBack. The two request methods build the same request and differ only in transport and
 * log prefixes. yzcApiReq goes through HttpUtils.post, while yzcApiReqEx goes through the
 * HttpUtilsEx client with its 30-second timeouts. One Gson instance serves both methods,
 * serialising the request and parsing the reply inside the response handler. On success the
 * callback gets the parsed object; on failure it gets only the status code.
 */
package com.telvano.contactcard.utils.http;

import android.content.Context;

import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.coder.Authenticator;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class HttpUtilsV2 {
    private static HttpUtilsV2 httpUtilsV2;
    private Gson gson;

    public HttpUtilsV2() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance; the public
     * constructor still allows others.
     */
    public static synchronized HttpUtilsV2 getInstance() {
        if (httpUtilsV2 == null) {
            httpUtilsV2 = new HttpUtilsV2();
        }
        return httpUtilsV2;
    }
    //通过HttpUtils发送JSON请求
    public void yzcApiReq(Context ctx, String url, Object bean, final HttpCallBack authHttpCallBack) {
        HttpEntity entity = null;
        String jsonbean = null;
        BasicHeader header = null;
        Header[] headers = null;
        String contentType = "application/json";
        // The header value is derived from the bean object before it is serialised, so the key and
        // the body both come from the same bean.
        String x_key = Authenticator.getAuthenticator(bean, "YOUR_AUTH_KEY");
        header = new BasicHeader("X-KEY", x_key);
        headers = new Header[]{header};
        LogUtil.i("@@@---start---");
        LogUtil.i("@@@---url = " + url);
        jsonbean = gson.toJson(bean);
        LogUtil.i("@@@---jsonbean = " + jsonbean);
        LogUtil.i("@@@---x-key = " + x_key);
        try {
            // The JSON string becomes the request body as a StringEntity.
            entity = new StringEntity(jsonbean);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils.post(ctx, url, headers, entity, contentType, new BaseJsonHttpResponseHandler<ResponseInfoV2>() {
            @Override
            protected ResponseInfoV2 parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.i("@@@---yzcApiReq:json = " + rawJsonData);
                LogUtil.i("@@@---end---");
                return gson.<ResponseInfoV2>fromJson(rawJsonData, ResponseInfoV2.class);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResponseInfoV2 response) {
                System.out.println(rawJsonResponse);
                LogUtil.i("@@@---yzcApiReq:onSuccess()");
                // An empty body parses to null with Gson, so callers may receive a null info.
                authHttpCallBack.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResponseInfoV2 errorResponse) {
                LogUtil.i("@@@---yzcApiReq:onFailure() status = " + statusCode);
                // Only the status code is passed on; the throwable and any parsed error body are
                // dropped here.
                authHttpCallBack.onFailure(statusCode);
            }
        });

    }

    //通过HttpUtilsEx发送JSON请求
    public void yzcApiReqEx(Context ctx, String url, Object bean, final HttpCallBack authHttpCallBack) {
        HttpEntity entity = null;
        String jsonbean = null;
        BasicHeader header = null;
        Header[] headers = null;
        String contentType = "application/json";
        String x_key = Authenticator.getAuthenticator(bean,"YOUR_AUTH_KEY");
        header = new BasicHeader("X-KEY",x_key);
        headers = new Header[]{header};
        LogUtil.i("---start---");
        LogUtil.i("---url = " + url);
        jsonbean = gson.toJson(bean);
        LogUtil.i("---jsonbean = " + jsonbean);
        LogUtil.i("---x-key = " + x_key);
        try{
            entity = new StringEntity(jsonbean);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Same request as yzcApiReq, but sent through HttpUtilsEx's separate client with its own
        // timeouts.
        HttpUtilsEx.post(ctx, url, headers, entity, contentType,new BaseJsonHttpResponseHandler<ResponseInfoV2>() {
            @Override
            protected ResponseInfoV2 parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.i("---yzcApiReqEx:json = " + rawJsonData);
                LogUtil.i("---end---");
                return gson.<ResponseInfoV2>fromJson(rawJsonData, ResponseInfoV2.class);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResponseInfoV2 response) {
                System.out.println(rawJsonResponse);
                LogUtil.i("---yzcApiReqEx:onSuccess()");
                authHttpCallBack.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResponseInfoV2 errorResponse) {
                LogUtil.i("---yzcApiReqEx:onFailure() status = " + statusCode);
                authHttpCallBack.onFailure(statusCode);
            }
        });

    }
    //请求回调
    public interface HttpCallBack {
        /**
         * Receives the reply body already parsed into ResponseInfoV2.
         */
        void onSuccess(ResponseInfoV2 info);

        /**
         * Receives only the HTTP status code of a failed request.
         */
        void onFailure(int statusCode);
    }



}
