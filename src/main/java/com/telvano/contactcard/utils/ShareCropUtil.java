package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telvano.contactcard.global.DirectoryContances;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a template to the WeChat mini-program. The hosting context (a ShareCrop) builds the
 * request from the template picture and its url; the static helpers save and shrink that picture
 * into the thumbnail WeChat accepts (under 128 KB).
 */
public class ShareCropUtil {

    private static final String WX_PACKAGE = "com.tencent.mm";
    /** WeChat refuses mini-program thumbnails of 128 KB or more. */
    private static final int MAX_THUMB_BYTES = 120 * 1024;
    private static final int MAX_THUMB_SIDE = 500;

    private IWXAPI wxApi;
    private ShareCrop shareCrop;

    public ShareCropUtil(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        if (context instanceof ShareCrop) {
            shareCrop = (ShareCrop) context;
        }
    }

    /**
     * Sends the request the host builds from the bitmap and url; shows failMsg when there is none
     * or WeChat does not take it.
     */
    public void shareXcx(Bitmap bitmap, String failMsg, String url) {
        SendMessageToWX.Req req = shareCrop == null ? null : shareCrop.onCrop(bitmap, url);
        if (req == null || !wxApi.sendReq(req)) {
            ToastUtils.show(failMsg);
        }
    }

    /** Whether WeChat is installed on the phone. */
    public static boolean isWebchatAvaliable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Saves the bitmap as a JPEG file with this name in the temp directory. */
    public static File saveBitmap(String name, Bitmap bitmap) throws IOException {
        File dir = new File(DirectoryContances.SD_CARD_TEMP_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Loads the picture at path scaled down (at most 500 px on its longer side, smaller if needed)
     * so that saveBitmap writes it in less than the 128 KB WeChat accepts for a thumbnail.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= MAX_THUMB_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_THUMB_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        while (true) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, w, h, true) : bitmap;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            if (baos.size() < MAX_THUMB_BYTES || w <= 1 || h <= 1) {
                return scaled;
            }
            scale *= 0.8f;
        }
    }

    /** The bytes of the file at path. */
    public static byte[] toByteArray(String path) throws IOException {
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public interface ShareCrop {
        SendMessageToWX.Req onCrop(Bitmap bitmap, String url);
    }
}
