/*
 * Lets the user keep up to three QR-code images for a contact card: the starting list comes from
 * the launching intent, and each new image is taken with the camera or picked from the gallery.
 * The image is cropped by the system crop activity into a local JPEG, downsampled, rewritten and
 * uploaded, and the returned icon URL becomes a new list entry. Control runs showAddScanDialog →
 * reqPermiss → tackPhoto or pickPhotoFromGallery, which prepare imageFile/imageUri;
 * onActivityResult sends camera and gallery results into cropPhoto, and the crop result starts
 * upLoadImage on a pooled thread. responseHandler appends the entry, and onComplete posts the
 * shared list over EventBus before finishing.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ItemBean;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.adapter.AddScanImgAdapter;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.GlideLoader;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.view.dialog.SweetAlertDialog;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.ImagePicker;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Through del(), the add button's visibility is re-checked against the shared list size, using the
 * same limit of three as initData and onSuccess.
 */
public class AddScanImgActivity extends AddCardInfoBaseActivity implements AddScanImgAdapter.DelInterface {
    public ListView lv_items;
    public ImageView iv_cross;
    public Button btn_comfig;
    public ImageView iv_add_scan;
    public AddScanImgAdapter apapter;

    public int itemtype = 10000;
    /**
     * The same ArrayList instance is handed to the adapter, so entries appended in onSuccess
     * appear after notifyDataSetChanged, and this list is what onComplete posts.
     */
    ArrayList<ItemBean> list;

    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Holds the URI of the file that the camera writes and the crop activity overwrites; imageFile
     * names the same file on disk, and upLoadImage reads it.
     */
    public Uri imageUri;//原图
    /**
     * outputX and outputY are passed to the crop intent as the requested output size, 480 by 480.
     */
    private int outputX = 480;
    private int outputY = 480;
    public File imageFile;
    /**
     * Non-null only while the progress dialog is showing; showXcxDialog and hideXcxDialog use null
     * as the "not showing" flag.
     */
    private SweetAlertDialog sweetDialog;


    @Override
    public String setTitle() {
        return "二维码图片";
    }

    @Override
    public View onCreateFrameLayoutView() {
        return View.inflate(this, R.layout.acivity_add_scan_img, null);
    }

    /**
     * 初始化完成时会调用
     */
    @Override
    public void onInited() {
        // setViews must run first, because initData uses lv_items and iv_add_scan, which setViews
        // looks up.
        setViews();
        initData();
    }

    public void setViews() {
        lv_items = (ListView) findViewById(R.id.lv_items);
        iv_cross = (ImageView) findViewById(R.id.iv_cross);
        btn_comfig = (Button) findViewById(R.id.btn_comfig);
        iv_add_scan = (ImageView) findViewById(R.id.iv_add_scan);
        iv_add_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddScanDialog();
            }
        });

        iv_cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        btn_comfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public void initData() {
        // A null or empty extra yields a fresh list, and the add button keeps its layout
        // visibility. For a non-empty list, the incoming instance is reused, and the button shows
        // only below three entries: two entries keep it visible, three hide it.
        ArrayList<ItemBean> itemBeans = getIntent().getParcelableArrayListExtra("key_add_scan");
        if (itemBeans != null) {
            LogUtil.i("@@@itemBeans != null");
            LogUtil.i("@@@itemBeans.size() = " + itemBeans.size());
            for (ItemBean i : itemBeans) {
                LogUtil.i("@@@ItemBean:i.getType() = " + i.getType());
                LogUtil.i("@@@ItemBean:i.getValue() = " + i.getValue());
                LogUtil.i("@@@ItemBean:i.getTypedescription() = " + i.getTypedescription());
            }
            if (itemBeans.size() > 0) {
                list = itemBeans;
                if (list.size() < 3) {
                    iv_add_scan.setVisibility(View.VISIBLE);
                } else {
                    iv_add_scan.setVisibility(View.GONE);
                }
            } else {
                list = new ArrayList<>();
            }
        } else {
            LogUtil.i("@@@itemBeans == null");
            list = new ArrayList<>();
        }
        // The adapter gets the list reference itself, not a copy made here, so later appends to
        // list reach it.
        apapter = new AddScanImgAdapter(this, list);
        lv_items.setAdapter(apapter);
        lv_items.setVerticalScrollBarEnabled(false);
        lv_items.setFastScrollEnabled(false);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    public void showAddScanDialog() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Bottom gravity plus a width equal to the display width make the dialog appear as a
        // full-width sheet at the bottom of the screen.
        win.setGravity(Gravity.BOTTOM);

        win.setWindowAnimations(R.style.dialog_anim); // 添加动画
        lp.alpha = 1.0f; // 透明度
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        lp.width = width; // 宽度
        win.setAttributes(lp);

        // Replaces the dialog's content with the three-button layout; the buttons are then found
        // through the window.
        win.setContentView(R.layout.dialog_picture);

        Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
        Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
        Button camera_cancel = (Button) win.findViewById(R.id.camera_cancel);

        // 拍照
        camera_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera path asks for both storage write and camera permissions. Below API
                // 23, noReq is called instead and the photo is taken without asking; every outcome
                // dismisses the dialog.
                reqPermiss(new EndPermission() {
                    @Override
                    public void reqSuccess() {
                        tackPhoto();
                        dlg.dismiss();
                    }

                    @Override
                    public void reqFail() {
                        ToastUtils.show("相机权限已被禁止！");
                        dlg.dismiss();
                    }

                    @Override
                    public void noReq() {
                        tackPhoto();
                        dlg.dismiss();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

            }
        });

        // 相册
        camera_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery path only needs read access to external storage; a denial shows a
                // toast and dismisses the dialog.
                reqPermiss(new EndPermission() {
                    @Override
                    public void reqSuccess() {
                        pickPhotoFromGallery();
                        dlg.dismiss();
                    }

                    @Override
                    public void reqFail() {
                        ToastUtils.show("读取SD卡权限已被禁止！");
                        dlg.dismiss();
                    }

                    @Override
                    public void noReq() {
                        pickPhotoFromGallery();
                        dlg.dismiss();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);

            }
        });

        // 取消
        camera_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Measures only the first row with unspecified specs and assumes every row has that height.
     * For example, a 50 px row at density 2 becomes 100 after Dp2Px; adding a 1 px divider gives
     * 101 per row, so three rows make a height of 303.
     */
    public void setListViewHeightBasedOnChildren(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        if (adapter.getCount() != 0) {
            View lv_item = adapter.getView(0, null, lv);
            lv_item.measure(0, 0);
            int itemHeaght = lv_item.getMeasuredHeight();

            for (int i = 0; i < adapter.getCount(); i++) {
                totalHeight += Dp2Px(this, itemHeaght) + lv.getDividerHeight();
            }
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        lv.setLayoutParams(params);
    }

    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
        // + 0.5 = 11.
        return (int) (dp * scale + 0.5f);
    }

    /******* 动态获取权限相关 ********/

    interface EndPermission {
        void reqSuccess();

        void reqFail();

        /**
         * Called on devices below API 23, where no runtime request happens; callers treat it the
         * same as reqSuccess.
         */
        void noReq();
    }

    private void reqPermiss(final EndPermission endPermission, String... permissions) {

        // From API 23 on, the request goes to RxPermissionUtil, and its two outcomes map
        // one-to-one onto the caller's reqSuccess and reqFail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
                @Override
                public void reqSuccess() {
                    endPermission.reqSuccess();
                }

                @Override
                public void reqFail() {
                    endPermission.reqFail();
                }
            }, permissions);
        } else {
            endPermission.noReq();
        }
    }

    @Override
    public void del() {
        // Runs after an entry is removed; the add button reappears once fewer than three entries
        // remain.
        if (list.size() >= 3) {
            iv_add_scan.setVisibility(View.GONE);
        } else {
            iv_add_scan.setVisibility(View.VISIBLE);
        }
    }


    /********************************************************************/
    /*********************** 拍照 ***********************/
    /********************************************************************/


    //拍照
    public void tackPhoto() {
        // Must run before the intent is built so that imageUri points at a fresh file;
        // onActivityResult later reuses this URI as both crop input and crop output.
        setImageUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 65281 is matched in onActivityResult to start cropping.
        startActivityForResult(intent, 65281);
    }

    private void setImageUri() {
        //创建图片存放文件夹
        File dir = new File(DirectoryContances.SD_CARD_PICTRUE_PATH);
        if (!dir.exists()) {//文件夹不存在才创建
            dir.mkdirs();
        }
        //图片名称
        imageFile = new File(dir, createPhotoFileName());//调用下面的方法获得文件名
        //图片路径
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, "com.telvano.contactcard.fileprovider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
    }

    //获得文件名称：当前日期时间
    @SuppressLint("SimpleDateFormat")
    public static String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis()); //using the current time and date for unique filenames
        // The quoted IMG is literal, followed by the date and the time to the second, so two calls
        // within the same second produce the same name and the later file overwrites the earlier
        // one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("@@@onActivityResult():requestCode = " + requestCode + ",resultCode = " + resultCode);
        // Cancelled or failed results are ignored, which leaves imageUri and imageFile pointing at
        // the prepared file.
        if (resultCode == RESULT_OK) {
            List<String> imagePaths;
            switch (requestCode) {
                case 65281: // 拍照返回
                    // Input and output are the same URI, so the cropped image replaces the camera
                    // photo in place.
                    cropPhoto(imageUri, imageUri);   //调用相机拍照
                    break;
                case 65283: // 裁剪返回
                    // The progress dialog is shown on the UI thread, while decoding, re-encoding
                    // and the upload call run on a pooled thread to keep the main thread free.
                    if (imageUri != null) {
                        showXcxDialog();
                        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                upLoadImage();
                            }
                        });
                    }
                    break;
                case REQUEST_CODE_CHOOSE:
                    if (data != null) {
                        // The picker returns its selected paths under "selectItems". Each path is
                        // wrapped in a URI and cropped into the imageUri prepared by
                        // setImageUriEx.
                        imagePaths = data.getStringArrayListExtra("selectItems");
                        if (imagePaths == null || imagePaths.size() == 0) {
                            return;
                        }
                        for (String path : imagePaths) {
                            int count = 0;
                            LogUtil.i("@@@imagePaths[" + (count++) + "] = " + path);
                            File file = new File(path);
                            Uri dataUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                dataUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.telvano.contactcard.fileprovider", file);
                            } else {
                                dataUri = Uri.parse("file://" + path);
                            }
                            cropPhoto(dataUri, imageUri);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Requests a 480 by 480 JPEG written to oUri rather than returned in the result intent,
     * because "return-data" is false; that is why upLoadImage reads imageFile from disk. The read
     * and write grant flags let the crop app open the input and write the output.
     */
    private void cropPhoto(Uri iUri, Uri oUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(iUri, "image/*");//设置要裁剪的图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);     //添加这一句表示对目标应用临时授权该Uri所代表的文件.
        }
        intent.putExtra("crop", "true");//crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("outputX", outputX);//outputX, outputY 是剪裁图片的宽高
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, oUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 65283);
    }

    private void setImageUriEx() {
        //创建图片存放文件夹
        File dir = new File(DirectoryContances.SD_CARD_CROP_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //图片名称
        imageFile = new File(dir, createPhotoFileName());
        //图片路径
        imageUri = Uri.fromFile(imageFile);
    }

    //相册
    public void pickPhotoFromGallery() {
        // Prepares the crop output path before the picker opens, so the path is set when the
        // gallery result arrives.
        setImageUriEx();
        gallerySetting(REQUEST_CODE_CHOOSE);
    }


    public void gallerySetting(int reqCode) {
        // Configures the picker for images only, without a camera button, with at most one
        // selection; the result returns under REQUEST_CODE_CHOOSE.
        ImagePicker.getInstance()
                .setTitle("相册")//设置标题
                .showCamera(false)//设置是否显示拍照按钮
                .showImage(true)//设置是否展示图片
                .showVideo(false)//设置是否展示视频
                .setSingleType(true)//设置图片视频不能同时选择
                .setMaxCount(1)//设置最大选择图片数目
                .setImageLoader(new GlideLoader())//设置自定义图片加载器
                .start(this, reqCode);
    }

    /********************************************************************/
    /*********************** 图片处理 ***********************/
    /********************************************************************/

    public void upLoadImage() {
        // Runs on the pooled thread; without a user uid, nothing is decoded or uploaded.
        String uid = CommonUtil.getUserUid(this);
        if (!TextUtils.isEmpty(uid)) {
            Bitmap bitmap = getImageBitmap(imageFile.getAbsolutePath());
            // No picture was written, or it can't be decoded: nothing is uploaded, and the
            // progress dialog closes.
            if (bitmap == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideXcxDialog();
                    }
                });
                return;
            }
            // The downsampled bitmap is re-encoded at JPEG quality 100 over imageFile, so the
            // upload sends the smaller file; responseHandler receives the server's answer.
            saveBitmapToSD(imageFile, bitmap);//保存图片
            ImageUtils.upCardHeadV2(uid, imageFile, responseHandler);
        }
    }

    public Bitmap getImageBitmap(String srcPath) {
        //对bitmap的解析,解析bitmap为Androi内存中bitmap
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        float hh = 200f;// 这里设置高度为200f
        // Scales by height against 200 px. An 1080 px-tall image gives 5.4, truncated to 5, and
        // BitmapFactory rounds that down to the power of two 4. Heights under 200, or a missing
        // file whose outHeight stays 0, give 0, which is raised to 1.
        int be = (int) (newOpts.outHeight / hh);
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A missing or undecodable file makes the second decode return null, which upLoadImage
        // treats as nothing to upload.
        if (bitmap == null) {
            return null;
        }
        bitmap.getWidth();
        bitmap.getHeight();

        return bitmap;
    }

    protected void saveBitmapToSD(File file, Bitmap bt) {
        FileOutputStream os;
        try {
            // 覆盖原来文件
            os = new FileOutputStream(file, false);
            bt.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /********************************************************************/
    /*********************** 网络请求 ***********************/
    /********************************************************************/
    private BaseJsonHttpResponseHandler<MResponseInfo> responseHandler = new BaseJsonHttpResponseHandler<MResponseInfo>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MResponseInfo response) {
            // A null parsed response adds nothing. Otherwise the server's icon path is prefixed
            // with the host to form the image URL.
            if (response != null) {
                String url = "https://cards.example" + response.getIconurl();
                ItemBean itemBean;
                if (list.size() == 0) {
                    itemBean = new ItemBean(10000, "二维码", url);
                    list.add(itemBean);
                } else {
                    // Types count up from 10000: an empty list starts at 10000, and if the last
                    // entry has type 10001, the new one gets 10002.
                    int itemtype = list.get(list.size() - 1).getType() + 1;
                    itemBean = new ItemBean(itemtype, "二维码", url);
                    list.add(itemBean);
                }
                int count = 0;
                for (ItemBean ib : list) {
                    LogUtil.i("@@@ItemBean:ib" + count++ + ".getValue() = " + ib.getValue());
                }

                apapter.notifyDataSetChanged();
                // Hides the add button once the third entry is in, matching the limit used in
                // initData and del.
                if (list.size() >= 3) {
                    iv_add_scan.setVisibility(View.GONE);
                } else {
                    iv_add_scan.setVisibility(View.VISIBLE);
                }
            }
            hideXcxDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MResponseInfo errorResponse) {
            // A failed upload only closes the progress dialog; no entry is added and no message is
            // shown.
            hideXcxDialog();
        }

        @Override
        protected MResponseInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            Gson gson = new Gson();
            hideXcxDialog();
            return gson.fromJson(rawJsonData, MResponseInfo.class);
        }
    };

    /********************************************************************/
    /********************** 点击回退键和完成键时的事件 *********************/
    /********************************************************************/

    @Override
    public void onComplete() {
        // Sends the current list, pre-existing entries plus any uploaded ones, in a MessageEvent
        // tagged 23, then closes the screen.
        EventBus.getDefault().post(new MessageEvent(23, list));
        finish();
    }

    @Override
    public void onGoBack() {
        // Leaves without posting an event, so entries added on this screen are not delivered.
        finish();
    }


    /********************************************************************/
    /*********************** 等待转圈 ***********************/
    /********************************************************************/

    private Handler handler = new Handler();

    public void showXcxDialog() {
        // The null check prevents stacking dialogs: a second call while one is showing does
        // nothing.
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(this);
            sweetDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    public void hideXcxDialog() {
        // Resetting the field to null makes repeated calls harmless and lets the next
        // showXcxDialog create a new dialog.
        if (sweetDialog != null) {
            sweetDialog.cancel();
            sweetDialog = null;
        }
    }

}
