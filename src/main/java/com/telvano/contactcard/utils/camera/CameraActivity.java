/*
 * Owns one Camera for the life of the preview surface. surfaceCreated opens and starts it;
 * surfaceDestroyed and onDestroy release it. Both sources, the shutter callback and the album
 * result, write their bytes to mImg_path through prepareFile and only then call showPic, which
 * sizes the picture and passes it on with cardtype and cardImageHelper. cardImageHelper is set
 * only by turnToCameraActivity.
 */
package com.telvano.contactcard.utils.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * 拍摄名片: shows the camera preview; the photo taken, or one picked from the album, is written
 * to the path given by the caller and handed to ShowPicActivity, which sends it to OCR.
 * A camera photo keeps this screen under ShowPicActivity, so "重拍" comes back here; an album
 * pick closes it, and ShowPicActivity reopens it on cancel (its IS_GALLERY flag). ShowPicActivity
 * broadcasts "finishCameraActivity" once the OCR succeeded.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Request code for the album pick; onActivityResult acts only on this code.
     */
    private static final int REQUEST_ALBUM = 0x1301;

    /** Handed over through a static field, as ShowPicActivity does. */
    private static CardImageHelper cardImageHelper;

    /**
     * The one destination for both a camera photo and an album copy. Each new picture overwrites
     * it, and the same path is passed to ShowPicActivity.
     */
    private String mImg_path;
    /**
     * Read from the CARD_TYPE extra (0 when absent) and passed on unchanged.
     */
    private int cardtype;
    private SurfaceView surfaceView;
    /**
     * Not null only between a successful surfaceCreated and releaseCamera; takePicture does
     * nothing while it is null.
     */
    private Camera camera;
    /**
     * Set while a shot is pending, so repeated taps start no second capture. It is cleared in the
     * picture callback and in releaseCamera.
     */
    private boolean isTaking;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * cardImageHelper is static, so each call replaces it for every instance, including one
     * already open.
     */
    public static void turnToCameraActivity(Activity context, String img_path, int setCardtype, CardImageHelper helper) {
        cardImageHelper = helper;
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("IMG_PATH", img_path);
        intent.putExtra("CARD_TYPE", setCardtype);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_preview);

        mImg_path = getIntent().getStringExtra("IMG_PATH");
        cardtype = getIntent().getIntExtra("CARD_TYPE", 0);

        surfaceView = (SurfaceView) findViewById(R.id.sv_camera_preview);
        // The camera follows the surface's lifetime. When the screen goes to the background and
        // comes back, the surface is destroyed and recreated, so the camera is released and
        // reopened.
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.tv_camera_take).setOnClickListener(this);
        findViewById(R.id.tv_camera_album).setOnClickListener(this);
        findViewById(R.id.tv_camera_back).setOnClickListener(this);

        IntentFilter filter = new IntentFilter("finishCameraActivity");
        // From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within
        // the app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_camera_take) {
            takePicture();
        } else if (id == R.id.tv_camera_album) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (id == R.id.tv_camera_back) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. It throws a RuntimeException when the camera is in use or cannot be reached.
            camera = Camera.open();
            if (camera == null) {
                ToastUtils.show("无法打开相机");
                return;
            }
            // Only portrait gets a rotation; in landscape the sensor's default orientation is
            // used.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The sensor is landscape: turn both the preview and the saved photo upright.
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(90);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtil.e("CameraActivity: camera not available: " + e);
            // Releasing here leaves camera null, so the shutter button does nothing until the
            // surface is created again.
            releaseCamera();
            ToastUtils.show("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        if (camera == null || isTaking) {
            return;
        }
        isTaking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                isTaking = false;
                // The preview stops after a shot; it runs again for a retake.
                c.startPreview();
                // showPic runs only after the file is fully written; on failure writeFile has
                // already shown the toast.
                if (writeFile(data)) {
                    showPic(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, leaves the screen open with nothing done.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            if (copyToFile(data.getData())) {
                showPic(true);
            }
        }
    }

    /**
     * Hands the picture at mImg_path to ShowPicActivity, sized to fit the screen width. An album
     * pick closes this screen; ShowPicActivity reopens it on cancel.
     */
    public void showPic(boolean isGallery) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImg_path, options);
        int picWidth = 0;
        int picHeight = 0;
        // The picture is fitted to the screen width, then to the height if it is too tall. For
        // example, on a 1080×1920 screen a 3000×4000 photo gives 1080×1440, while 1000×3000 gives
        // 1080×3240, which is cut to 640×1920. The long casts keep the products from overflowing
        // int. If the bounds cannot be read, both sizes stay 0.
        if (options.outWidth > 0 && options.outHeight > 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            picWidth = dm.widthPixels;
            picHeight = (int) ((long) options.outHeight * picWidth / options.outWidth);
            if (dm.heightPixels > 0 && picHeight > dm.heightPixels) {
                picHeight = dm.heightPixels;
                picWidth = (int) ((long) options.outWidth * picHeight / options.outHeight);
            }
        }
        // The time stamp is the local time of the showPic call, not the time the photo was taken.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if (isGallery) {
            ShowPicActivity.turnToShowPicActivityOrc(this, picWidth, picHeight, mImg_path, time, cardtype, cardImageHelper, true);
            finish();
        } else {
            ShowPicActivity.turnToShowPicActivity(this, picWidth, picHeight, mImg_path, time, cardtype, cardImageHelper);
        }
    }

    private boolean writeFile(byte[] data) {
        OutputStream out = null;
        try {
            // Writes the whole JPEG in one call and replaces any earlier file at mImg_path.
            out = new FileOutputStream(prepareFile());
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtil.e("CameraActivity: photo not saved: " + e);
            ToastUtils.show("照片保存失败");
            return false;
        } finally {
            close(out);
        }
    }

    private boolean copyToFile(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                ToastUtils.show("无法读取图片");
                return false;
            }
            out = new FileOutputStream(prepareFile());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException | SecurityException e) {
            LogUtil.e("CameraActivity: picture not copied: " + e);
            ToastUtils.show("无法读取图片");
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Creates any missing parent folders. If that fails, opening the stream throws an IOException,
     * which the callers handle.
     */
    private File prepareFile() {
        File file = new File(mImg_path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    /**
     * Shared by both writers so that a failure on close only prints and does not replace their
     * result.
     */
    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call more than once, because the field is nulled. It also clears isTaking, so a shot
     * lost with the camera cannot block the next one.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        isTaking = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. The camera is released here too, in case
        // surfaceDestroyed has not already done so.
        unregisterReceiver(finishReceiver);
        releaseCamera();
    }
}
