/*
 * JavaScript bridge object: setInfo ignores its argument and only shows a toast, and clearAllInfo
 * does nothing.
 */
package com.telvano.contactcard.bean;

import android.webkit.JavascriptInterface;

import com.telvano.contactcard.utils.ToastUtils;

/**
 * H5  java方法   androidjs
 */

public class AndroidJSObj {

//    下面这句话必须加上
    @JavascriptInterface
    public void setInfo(String json){
        ToastUtils.show("setInfo()");
    }

    @JavascriptInterface
    public void clearAllInfo(){
    }

}
