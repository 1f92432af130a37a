/*
 * Exposes methods to page JavaScript and forwards each call to a listener interface implemented by
 * the hosting component. setContext must run first: it checks which listener interface the given
 * object implements and stores the object in that slot. Each bridge method then calls only its own
 * listener, so it needs that slot to have been filled. WebView runs these methods on a background
 * thread, so the listeners are called off the UI thread.
 */
package com.telvano.contactcard.bean;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.telvano.contactcard.utils.LogUtil;

/**
 * H5   java方法   javajs
 */

public class AndroidSetData {
    private SetDataListener setDataListener;
    private YzxAndItemListener yzxAndItemListener;
    private SpotItemListener spotItemListener;
    private YzxShowListener yzxShowListener;
    private YzxCloseListener yzxCloseListener;

        public Context context ;

    /**
     * The checks form an else-if chain, so an object that implements several interfaces is stored
     * only in the first matching slot, in the order shown. Later calls fill other slots without
     * clearing the earlier ones.
     */
    @JavascriptInterface
    public void setContext(Context context) {
        if (context instanceof SetDataListener) {
            setDataListener = (SetDataListener) context;
        } else if (context instanceof YzxAndItemListener) {
            yzxAndItemListener = (YzxAndItemListener) context;
        } else if(context instanceof SpotItemListener){
            spotItemListener = (SpotItemListener) context;
        }else if(context instanceof YzxShowListener){
            LogUtil.i("@@@YzxShowListener判断");
            yzxShowListener = (YzxShowListener) context;
        }else if(context instanceof YzxCloseListener){
            yzxCloseListener = (YzxCloseListener)context;
        }

    }

    /**
     * Only the exact string "1" triggers onSuccess; any other value does nothing.
     */
    @JavascriptInterface
    public void checkislogin(String isLogin) {
        if (isLogin.equals("1")) {
            setDataListener.onSuccess();
        }
    }

    @JavascriptInterface
    public void onClickYzxByAndroid() {
        yzxAndItemListener.onShowYzx();
    }

    @JavascriptInterface
    public void onClickCShowByAndroid() {
        yzxAndItemListener.onShowCShow();
    }

    @JavascriptInterface
    public void onClickHeadImgByAndroid() {
        yzxAndItemListener.onClickHeadImg();
    }

    /**
     * The two clickDetailInfoByAndroid overloads are told apart by argument count. Two strings go
     * to the YzxAndItemListener, and a single uuid goes to the SpotItemListener.
     */
    @JavascriptInterface
    public void clickDetailInfoByAndroid(String itemtype, String itemdata) {
        yzxAndItemListener.onShowItem(itemtype, itemdata);
    }

    @JavascriptInterface
    public void clickScanImgByAndroid(int position,String imgUrls) {
        yzxAndItemListener.onScanImg(position,imgUrls);
    }

    @JavascriptInterface
    public void clickDetailInfoByAndroid(String uuid){
        spotItemListener.clickDetailInfo(uuid);
    }

    @JavascriptInterface
    public void clickDelCardByAndroid(String uuid){
        spotItemListener.clickDelCard(uuid);
    }

    public interface SetDataListener {
        @JavascriptInterface
        public void onSuccess();
    }

    public interface YzxAndItemListener {
        void onScanImg(int position, String imgUrls);

        @JavascriptInterface
        void onShowYzx();
        @JavascriptInterface
        void onShowCShow();
        @JavascriptInterface
        void onClickHeadImg();
        @JavascriptInterface
        void onShowItem(String itemtype,String itemdata);
    }

    public interface SpotItemListener {
        @JavascriptInterface
        void clickDetailInfo(String uuid);
        @JavascriptInterface
        void clickDelCard(String uuid);
    }

    /**
     * Logs the id, then passes all three values unchanged to the show listener.
     */
    @JavascriptInterface
    public void clickYzxShowByAndroid(String yzxid,String st_showname,String st_cover) {
        LogUtil.i("@@@yzxid传值 yzxid = " + yzxid);
        yzxShowListener.onYzxShow(yzxid, st_showname,st_cover);
    }
    @JavascriptInterface
    public void clickUserByAndroid(String yzxid) {
        yzxShowListener.onclickUser(yzxid);
    }

    public interface YzxShowListener {

        @JavascriptInterface
        void onYzxShow(String yzxid,String st_showname,String st_cover);
        @JavascriptInterface
        void onclickUser(String yzxid);
    }

    /**
     * Asks the hosting component to close the web view. The call arrives on the bridge thread, so
     * the listener has to switch to the UI thread before it touches views.
     */
    @JavascriptInterface
    public void colerWebViewByAndroid() {
        yzxCloseListener.closeWebview();
    }

    public interface YzxCloseListener{
        @JavascriptInterface
        void closeWebview();
    }
}
