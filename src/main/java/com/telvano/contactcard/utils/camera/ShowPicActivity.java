/*
 * Shows a cropped card image and lets the user confirm it for recognition or cancel. A launch
 * method stores the CardImageHelper in a static field and passes size, path, time, card type and
 * gallery flag as intent extras, which onCreate reads back. Confirming shows a progress dialog,
 * hides the rl_cap layout and uploads the image through the helper. The helper's success or fail
 * callback counts the attempt, clears image folders on a pool thread and closes the screen,
 * showing an error dialog first when the failure carries a message. Cancelling clears the folders,
 * finishes, and for gallery images reopens the camera screen.
 */
package com.telvano.contactcard.utils.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.view.dialog.SweetAlertDialog2;

import java.io.File;

/*
 * 用于显示裁剪的图片，
 * 点击确定，识别正面
 * 点击取消，重新选择图片
 * 
 */
public class ShowPicActivity extends Activity{
	
	private String tag = ShowPicActivity.class.getSimpleName();
	
	private String mImg_path;
	private int picWidth;
	private int picHeight;
	private String picTime;
	private String mLatitude;
	private String mLongitude;
	private ImageView img;
	
	private SweetAlertDialog2 sweetDialog;
	private Handler handler = new Handler();

	/**
	 * Static so the launch methods can hand the helper over without putting it in the intent;
	 * whichever launch ran last sets it, and the click handlers below read it.
	 */
	private static CardImageHelper setCardImageHelper;
	private int cardtype;
	private AlertDialog alertDialog;
	private int mContext;
	private RelativeLayout rl_cap;
	private boolean isGallery;
	/**
	 * Launches without IS_GALLERY, so onCreate falls back to false and neither cancel nor the
	 * error dialog reopens the camera screen.
	 */
	public static void turnToShowPicActivity(Activity context,int picWidth,int picHeight,String img_path,String time,int setCardtype,CardImageHelper cardImageHelper){
		setCardImageHelper = cardImageHelper;
		Intent intent = new Intent(context,ShowPicActivity.class);
		intent.putExtra("PIC_WIDTH", picWidth);
		intent.putExtra("PIC_HEIGHT", picHeight);
		intent.putExtra("IMG_PATH", img_path);
		intent.putExtra("PIC_TIME", time);//合成图片的时间
		intent.putExtra("CARD_TYPE", setCardtype);
		context.startActivity(intent);
	}
	
	public static void turnToShowPicActivityOrc(Activity context,int picWidth,int picHeight,String img_path,String time,int setCardtype,CardImageHelper cardImageHelper,boolean isGallery){
		setCardImageHelper = cardImageHelper;
		Intent intent = new Intent(context,ShowPicActivity.class);
		intent.putExtra("PIC_WIDTH", picWidth);
		intent.putExtra("PIC_HEIGHT", picHeight);
		intent.putExtra("IMG_PATH", img_path);
		intent.putExtra("PIC_TIME", time);//合成图片的时间
		intent.putExtra("CARD_TYPE", setCardtype);
		intent.putExtra("IS_GALLERY", isGallery);
		intent.putExtra("CARD_TYPE", setCardtype);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		
		rl_cap = (RelativeLayout) this.findViewById(R.id.rl_cap);
		mImg_path = getIntent().getStringExtra("IMG_PATH");
		picWidth = getIntent().getIntExtra("PIC_WIDTH", 0);
		picHeight = getIntent().getIntExtra("PIC_HEIGHT", 0);
		picTime = getIntent().getStringExtra("PIC_TIME");
		cardtype =getIntent().getIntExtra("CARD_TYPE", 0);
		isGallery = getIntent().getBooleanExtra("IS_GALLERY", false);
		
		Log.i(tag, "onCreate: mImg_path is "+mImg_path+"-picWidth is "+picWidth+"-picHeight is "+picHeight+"-picTime is "+picTime);
		
		img = (ImageView) findViewById(R.id.img);
		// decodeFile returns null when the file is missing or cannot be decoded, and the ImageView
		// then shows nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(mImg_path);
		img.setImageBitmap(bitmap);
		// Missing size extras default to 0, so the view keeps its layout size unless both are
		// positive; for example 600 by 0 leaves it unchanged.
		if(picWidth > 0 && picHeight > 0)
			img.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, picHeight));	
		
		findViewById(R.id.capure_ok).setOnClickListener(new View.OnClickListener() {
			//点击确定按钮，则调用上传正面的接口进行上传
			@Override
			public void onClick(View v) {
				showSweetDialog();
				// Hidden for the whole upload; the success path, both failure paths and the catch
				// below each make it visible again.
				rl_cap.setVisibility(View.GONE);

				try {
					// The helper is read from the static field, so this activity must be opened
					// through one of the launch methods above.
					setCardImageHelper.uploadImageCardOcrV2(ShowPicActivity.this, mImg_path,true,cardtype, new CardImageHelper.RunResult() {
							@Override
							public void success() {

								// The counter is raised on failure as well, so it counts finished
								// attempts, not only successful ones.
								int count=ConfigPreUtil.getInt(ShowPicActivity.this, "key_iden_count",0);
								ConfigPreUtil.setInt(ShowPicActivity.this,"key_iden_count",++count);
								// Runs off the main thread, so finish() below does not wait for
								// the deletes; the crop folder is kept here but cleared on failure
								// and on cancel.
								ThreadManager.getInstance().createShortPool().execute(new Runnable() {
									@Override
									public void run() {

										CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_PICTRUE_PATH));//删除图片
										CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_TEMP_PATH));
									}
								});
								hideSweetDialog();
								rl_cap.setVisibility(View.VISIBLE);
								// Notifies receivers registered for the "finishCameraActivity"
								// action before this screen closes.
								sendBroadcast(new Intent("finishCameraActivity"));
								finish();
							}

							@Override
							public void fail(String s) {

								int count=ConfigPreUtil.getInt(ShowPicActivity.this, "key_iden_count",0);
								ConfigPreUtil.setInt(ShowPicActivity.this,"key_iden_count",++count);
								ThreadManager.getInstance().createShortPool().execute(new Runnable() {
									@Override
									public void run() {

										CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_CROP_PATH));
										CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_PICTRUE_PATH));//删除图片
										CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_TEMP_PATH));
									}
								});
								hideSweetDialog();
								// With a message the activity stays open until the error dialog's
								// button is tapped; an empty or null message closes it at once.
								if(!TextUtils.isEmpty(s))
									onDialog(s);
								else {
									ShowPicActivity.this.finish();
									rl_cap.setVisibility(View.VISIBLE);
								}
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
					hideSweetDialog();
					rl_cap.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.capure_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThreadManager.getInstance().createShortPool().execute(new Runnable() {
							@Override
							public void run() {

								CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_CROP_PATH));
								CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_PICTRUE_PATH));//删除图片
								CommonUtil.deleteFileByDir(new File(DirectoryContances.SD_CARD_TEMP_PATH));
							}
						});
						// finish() only marks the activity for closing, so the camera launch below
						// still runs.
						finish();

						if(isGallery)
							CameraActivity.turnToCameraActivity(ShowPicActivity.this,mImg_path,cardtype,setCardImageHelper);
					}
				});

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
	}

	
	/**
	 * The null check keeps a single progress dialog open; hideSweetDialog clears the field so the
	 * next call creates a fresh one.
	 */
	public void showSweetDialog() {
		if (null == sweetDialog) {
			sweetDialog = new SweetAlertDialog2(this);
			sweetDialog.show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
				}
			}, 500);
		}
	}

	public void hideSweetDialog() {
		if (sweetDialog != null) {
			sweetDialog.cancel();
			sweetDialog = null;;
		}
	}
	/**
	 * Shows the failure message in the dialog_neterror layout with one confirm button; because the
	 * dialog cannot be cancelled by back or outside taps, that button is the only way out, and it
	 * finishes the activity and, for gallery images, reopens the camera screen.
	 */
	public void  onDialog(String s){
		AlertDialog.Builder builder = new AlertDialog.Builder(ShowPicActivity.this);
		builder.create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
		((TextView)v.findViewById(R.id.id_name)).setVisibility(View.GONE);
		TextView textView = ((TextView) v.findViewById(R.id.id_tip));
		textView.setVisibility(View.VISIBLE);
		textView.setText(s);
		TextView tv_positive = (TextView) v.findViewById(R.id.tv_positive);
		tv_positive.setText("确定");
		RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(alertDialog != null){
					alertDialog.dismiss();
					alertDialog = null;
				}
				ShowPicActivity.this.finish();
				rl_cap.setVisibility(View.VISIBLE);
				if(isGallery)
					CameraActivity.turnToCameraActivity(ShowPicActivity.this,mImg_path,cardtype,setCardImageHelper);

			}
		});
		builder.setView(v);
		alertDialog = builder.show();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
	}
}
