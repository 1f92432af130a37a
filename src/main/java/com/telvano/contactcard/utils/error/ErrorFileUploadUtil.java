/*
 * Helpers for error reporting: check for or delete a local file, and send a report to a URL in one
 * of two ways. One way posts a multipart form and handles only ErrorLogV2 beans. The other posts
 * the bean as a JSON body with an X-KEY header derived from the bean. Both hand the request to
 * HttpUtils.post and report back only through the caller's response handler. One instance is
 * shared through a lazily created, unsynchronized getInstance.
 */
package com.telvano.contactcard.utils.error;

import android.content.Context;

import com.telvano.contactcard.bean.bean_v2.req.ErrorLogV2;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.HttpUtils;
import com.telvano.contactcard.utils.http.coder.Authenticator;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class ErrorFileUploadUtil {
    private Gson gson;
    private static ErrorFileUploadUtil mErrorFileUploadUtil;

    public ErrorFileUploadUtil() {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static ErrorFileUploadUtil getInstance() {
        // The instance is created without locking, and the public constructor still allows
        // separate instances.
        if (mErrorFileUploadUtil == null) {
            mErrorFileUploadUtil = new ErrorFileUploadUtil();
        }
        return mErrorFileUploadUtil;
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        File f = new File(strFile);
        try {
            // Returns false for a path that does not exist, and also when exists() itself throws.
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     */
    public void deleteFile(String strFile) {
        File f = new File(strFile);
        // The boolean result of delete is ignored, so a missing or undeletable file is passed over
        // silently.
        f.delete();
    }

    /**
     * 以表单方式上报错误文件,仅处理ErrorLogV2
     */
    public void uploadErrorFile(Context ctx, String url, Object errcode, ResponseHandlerInterface authHttpCallBack){
        // Any other type is only logged: no request is sent and the handler is never called.
        if(errcode instanceof ErrorLogV2){
            RequestParams param = new RequestParams();
            ErrorLogV2 v2 = (ErrorLogV2)errcode;
            String time = v2.getSystime();
            param.put("appid", v2.getAppid());
            param.put("uid", v2.getUid());
            try {
                // If the file cannot be opened, the exception is printed and the form is still
                // sent, without the errfile part.
                param.put("errfile", v2.getErrfile(), "text/plain");
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }
            param.put("systime", time);
            LogUtil.i("@@@上报的参数:appid = "  + v2.getAppid() + ",uid = " + v2.getUid() + ",errfile = " + v2.getErrfile() + ",systime = " + time);
            LogUtil.i("@@@上报的地址:url = " + url);
            HttpUtils.post(url, param, authHttpCallBack);
        }else{
            LogUtil.i("@@@不作请求");
        }
    }


    /**
     * 以JSON方式上报错误信息
     */
    public void uploadErrorFile(Context ctx, String url, Object errcode, File file, ResponseHandlerInterface authHttpCallBack) {
        HttpEntity entity = null;
        String jsonbean = null;
        BasicHeader header = null;
        Header[] headers = null;
        String contentType = "application/json";
        // The X-KEY value is computed from the same bean that is serialised into the body.
        String x_key = Authenticator.getAuthenticator(errcode, "YOUR_AUTH_KEY");
        header = new BasicHeader("X-KEY", x_key);
        headers = new Header[]{header};
        jsonbean = gson.toJson(errcode);
        try {
            entity = new StringEntity(jsonbean);
            HttpEntity fileEntity = new FileEntity(file, "text/plain");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body goes out with the application/json content type and the single X-KEY header.
        // The file argument does not reach the request.
        HttpUtils.post(ctx, url, headers, entity, contentType, authHttpCallBack);
    }

}
