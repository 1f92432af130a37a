/*
 * Lets the user pick one picture from the gallery through ImagePicker, crops it with the crop
 * intent into a timestamped JPEG in the background directory, then shows it and saves its URI in
 * the "configBg" preferences. The caller starts with pickPhotoFromGallery and must forward its
 * Activity's onActivityResult here so the two request codes can be told apart. The picker result
 * starts the crop, and the crop result reads the imageUri and photoContainer fields set before it.
 * A cancel at either step clears both fields.
 */
package com.telvano.contactcard.ui.main.backgrounp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.utils.GlideLoader;
import com.telvano.contactcard.utils.LogUtil;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GalleryHelper {
    //剪切图片的宽高比例
    private int outputX = 320;
    /**
     * Both values are sent only as aspectX and aspectY, so they fix the crop ratio; no pixel size
     * is requested, and the crop activity decides the output dimensions.
     */
    private int outputY = 504;
    private File dir;
    private File imageFile;
    /**
     * Rebuilt on every pick; it is both the crop's output target and the value shown and saved
     * when the crop returns.
     */
    private Uri imageUri;
    private Activity mActivity;
    private ImageView photoContainer;//用户显示的ImageView容器

    public GalleryHelper(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 从相册中获取图片
     */
    public void pickPhotoFromGallery(ImageView imgView) {
        // Only the first view passed is kept; later calls with another view still show the result
        // in the first one until reset clears it after a cancel.
        if (photoContainer == null) {
            photoContainer = imgView;
        }
        // The output file must exist before the picker starts, because the picker's result hands
        // imageUri to the crop straight away.
        setImageUri();
        gallerySetting(65287);
    }

    /*
    *设置缓存图片路径
    * */
    private void setImageUri() {
        dir = new File(DirectoryContances.SD_CARD_BG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        imageFile = new File(dir, createPhotoFileName());
        imageUri = Uri.fromFile(imageFile);
    }

    @SuppressLint("SimpleDateFormat")
    private String createPhotoFileName() {
        String fileName;
        Date date = new Date(System.currentTimeMillis());

        // The quoted IMG is literal text, giving names of the form IMG_yyyyMMdd_HHmmss.jpg, so two
        // picks within the same second share a name and the second overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        fileName = dateFormat.format(date) + ".jpg";

        return fileName;
    }

    /*
   * 处理返回结果
   * */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 65287://相册返回
                    if (data != null) {
                        List<String> imagePaths = data.getStringArrayListExtra("selectItems");
                        if (imagePaths != null && imagePaths.size() != 0) {
                            // setMaxCount(1) in gallerySetting keeps this to one path, so one crop
                            // is started; every entry would target the same imageUri.
                            for (String imagePath : imagePaths) {
                                LogUtil.i("---imagePaths[" + (0) + "] = " + imagePath);
                                File file = new File(imagePath);
                                Uri mSelectedUri;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    mSelectedUri = FileProvider.getUriForFile(mActivity.getApplicationContext(), "com.telvano.contactcard.fileprovider", file);
                                } else {
                                    mSelectedUri = Uri.parse("file://" + imagePath);
                                }
                                cropPhoto(mSelectedUri, imageUri);
                            }
                        }
                    }
                    break;
                case 65286://图片裁剪返回
                    // Either field may be null after reset, and the crop result is then dropped.
                    if (imageUri != null && photoContainer != null) {
                        photoContainer.setImageURI(imageUri);
                        SharedPreferences sp = mActivity.getSharedPreferences("configBg",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Both keys are written, as the grid screen also does with an asset name
                        // and "#"; here the name is "0" and the URI is the cropped file.
                        editor.putString("backgrounpImg", "0");
                        editor.putString("backgrounpUri", imageUri.toString());
                        editor.commit();
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            reset();
        }
    }

    /*
    *图片裁剪
    ****/
    private void cropPhoto(Uri uri, Uri outRui) {
        // return-data is false, so no bitmap comes back in the result Intent; the image is read
        // from outRui instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outRui);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, 65286);
    }

    private void reset() {
        if (imageUri != null) {
            imageUri = null;
        }
        if (photoContainer != null) {
            photoContainer = null;
        }
    }

    /**
     * 系统相册设置
     */
    public void gallerySetting(int reqCode) {
        // Configures the shared ImagePicker singleton for images only, no camera button, at most
        // one selection; onActivityResult reads the chosen paths from the "selectItems" extra.
        ImagePicker.getInstance()
                .setTitle("相册")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否显示图片
                .showVideo(false)//设置是否显示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(mActivity, reqCode);
    }
}
