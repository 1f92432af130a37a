/*
 * Downloads a start-page image into a cache file when the server reports a new update time, or
 * when that file is missing. onHandleIntent sets the directory and file fields, waits ten seconds
 * and, if the network is up, posts queryStartPageV2 to the main thread. Its callback compares the
 * server's uptime with the "up_time" preference and may start a DownLoadTask. That task streams
 * the response into the file through cacheToDisk, and onPostExecute saves uptime only after a
 * successful download, so a failed download leaves the stored value behind and the comparison
 * still differs on a later run.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvano.contactcard.bean.StartpageResult;
import com.telvano.contactcard.bean.bean_v2.req.StartPageV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.yzx.QueryYzx;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * As an IntentService, onHandleIntent runs on the service's worker thread, not the main thread.
 */
public class StratpageService extends IntentService {


    /**
     * Update time from the latest successful query; the request callback sets it and onPostExecute
     * writes it to the "up_time" preference once the image is saved.
     */
    private String uptime;
    private String url = "https://service.example/mobile/card/queryStartpage";
    private String dir;
    private String path;
    private File dirfile;
    private File file;


    public StratpageService() {
        super("StratpageService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service stays in the foreground from creation until onDestroy calls stopForeground.
        startForeground(3,new Notification());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i("@@@启动StratpageService");
        dir = DirectoryContances.SD_CARD_START_PAGE_PATH;
        // The cache name is appended with no separator, so dir must end with one; for a dir of
        // "a/b/" the path becomes "a/b/cache.jpg".
        path = dir+"cache"+".jpg";
        //判断文件加是否存在,不存在则创建
        dirfile = new File(dir);
        if(!dirfile.exists()){
            // If the directory cannot be created, the FileOutputStream in cacheToDisk throws
            // later, and the download ends in the failure branch of onPostExecute.
            dirfile.mkdirs();
        }
        // The same File is used both to decide whether a download is needed and as the download
        // target.
        file = new File(path);
        //睡眠10S

            SystemClock.sleep(10 * 1000);

        // With no connection this intent ends without querying, and this call makes no retry.
        boolean isNet = CommonUtil.isNetConnected(this);
        if (isNet) {
            //封装一个Runnable方法到主线程中
            CommonUtil.runOnUiThead(new Runnable() {

                @Override
                public void run() {
                    // The worker thread returns right after posting, so the request is started
                    // from the main thread.
                    queryStartPageV2();
                }
            });
        }

    }
    private void queryStartPageV2() {
        StartPageV2 startPageV2 = new StartPageV2("10000", CommonUtil.systemTime());
        HttpUtilsV2.getInstance().yzcApiReq(this, url, startPageV2, new HttpUtilsV2.HttpCallBack() {

            @Override
            public void onSuccess(ResponseInfoV2 mPostBasic) {
                if(mPostBasic!=null){
                    // Only error code 1 with a non-empty url leads to a download; any other
                    // response is ignored.
                    if (mPostBasic.getErrorcode() == 1) {
                        String url = mPostBasic.getUrl();
                        if(!TextUtils.isEmpty(url)) {
                            String startpageUrl = "https://service.example" + url;
                            uptime = mPostBasic.getUptime();
                            String configUptime = ConfigPreUtil.getString(StratpageService.this, "up_time", "0");
                            // The stored value defaults to "0", so on a first run any other
                            // uptime, or a null one, triggers a download; when the times match,
                            // the image is fetched again only if the cache file has been removed.
                            if (!TextUtils.equals(uptime, configUptime)) {
                                loadStartpage(startpageUrl);
                            } else {
                                if (!file.exists()) {
                                    loadStartpage(startpageUrl);
                                }
                            }
                        }
                    }
                }
            }

            // A failed query is ignored, and the previous cache and stored time stay as they were.
            @Override
            public void onFailure(int statusCode) {
            }
        });

    }

    /**
     * Applies the same download decision as queryStartPageV2 through AuthHttpUtil, with a url and
     * body supplied by the caller; it relies on file having been set by onHandleIntent.
     */
    public void queryStartpage(String url,QueryYzx bean) {
        AuthHttpUtil.getInstance().sendByPOSTForQueryStartpage(this, url, bean, new AuthHttpUtil.AuthHttpCallBackQueryStartpageResult() {
            @Override
            public void onSuccess(StartpageResult cardinfo) {
                //从服务器成功后的数据
                if (cardinfo != null) {
                    if (cardinfo.getErrorcode() == 1) {
                        LogUtil.i("@@@cardinfo.toString() = " + cardinfo.toString());
                        String url = cardinfo.getUrl();
                        if(!TextUtils.isEmpty(url)) {
                            String startpageUrl = "https://service.example" + url;
                            uptime = cardinfo.getUptime();
                            String configUptime = ConfigPreUtil.getString(StratpageService.this, "up_time", "0");
                            if (!TextUtils.equals(uptime, configUptime)) {
                                LogUtil.i("@@@图片下载 configUptime = " + configUptime);
                                loadStartpage(startpageUrl);
                            } else {
                                LogUtil.i("@@@图片不下载 configUptime = " + configUptime);
                                if (!file.exists()) {
                                    loadStartpage(startpageUrl);
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });


    }
    private void loadStartpage(String startpageUrl) {
        new DownLoadTask().execute(startpageUrl);

    }


    /**
     * Copies the stream in 1024-byte chunks, overwriting the cache file. On any error it deletes
     * the partial file and rethrows as a RuntimeException, which doInBackground catches and turns
     * into a null result. The caller closes the input stream.
     */
    private void cacheToDisk(InputStream is) {


            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

            } catch (Exception e) {
                file.delete();
                throw new RuntimeException(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }


    class DownLoadTask extends AsyncTask<String, Void,String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(5000);
                // The connect timeout is 5 seconds; the read timeout is 60*60*1000 = 3,600,000 ms,
                // one hour.
                conn.setReadTimeout(60*60*1000);
                conn.connect();
                // Any status other than 200 falls through to the null result.
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    try {
                        cacheToDisk(is);
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // This path is what onPostExecute compares against path to detect success.
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // 下载失败时不返回缓存路径
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result fails this check. Success is recognised only when path is already
            // absolute, since getAbsolutePath then returns the same string.
            if(path.equals(result)){
                LogUtil.i("@@@图片下载成功");
                // Runs on the main thread, after the file has been fully written.
                ConfigPreUtil.setString(StratpageService.this, "up_time", uptime);

            }else {
                LogUtil.i("@@@图片下载失败");

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }


}
