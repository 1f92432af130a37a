/*
 * Captures or picks an image for a card remark and stores it as a type-2 remark row linked to the
 * card. tackPhoto and pickPhotoFromGallery record the operation type, card id and adapter, create
 * target files and start an external activity. Its request code must be forwarded by the hosting
 * Activity to onActivityResult. A camera result adds the photo directly. A gallery result is
 * turned into a file URI and sent to the crop activity, whose result either adds a remark (type 1)
 * or replaces one (type 3, at the position given by setPosition), in both the database and the
 * adapter. A cancelled result clears the URIs and the adapter.
 */
package com.telvano.contactcard.ui.cardholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.telvano.contactcard.bean.Remark;
import com.telvano.contactcard.dao.RCardRemarkDao;
import com.telvano.contactcard.dao.RemarkDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.RemarkAdapter;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RemarkImageHelper {
	private Activity mActivity;
	private Uri imageUri;
	private Uri imageUri2;
	private File imageFile;
	private File imageFile2;
	/**
	 * In the crop result, 1 means add and 3 means update; any other value leaves the crop result
	 * unused.
	 */
	private int type;
	/**
	 * Assigned only while null, so the first adapter passed in is kept until reset clears it.
	 */
	private RemarkAdapter adapter;
	private int position;
	private int cardid;
	public RemarkImageHelper(Activity activity) {
		mActivity = activity;
	}
	/**
	 * The camera writes the photo to imageUri, and its result arrives under request code 65281.
	 */
	public void tackPhoto(int type, RemarkAdapter adapter,int cardid) {
		this.type = type;
		this.cardid = cardid;
		if(this.adapter == null){
			this.adapter = adapter;
		}
		setImageUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		mActivity.startActivityForResult(intent, 65281);
	}
	
	/**
	 * Inserts the remark as type 2 with the picture path, then links it to the card. The long row
	 * id is narrowed to int for the link and the bean.
	 */
	private int addRemark(int cardid,String pic_path,String lastupdate) {
		RemarkDao remarkDao = DaoFactory.createDao(RemarkDao.class);
		RCardRemarkDao rCardRemarkDao = DaoFactory.createDao(RCardRemarkDao.class);
		long remarkid = remarkDao.addRemark(2, pic_path, lastupdate);
		int remarkId = (int)remarkid;
		rCardRemarkDao.addRCardRemark(cardid, remarkId);
		return remarkId;
	}
	
	/**
	 * Finds the stored remark's id through the adapter item at the given position, then overwrites
	 * its path and time.
	 */
	private void updateRemark(int position,String pic_path, String lastupdate) {
		LogUtil.i("RemarkImageHelper.class:position = "+adapter);
		Remark remarkBean = (Remark) adapter.getItem(position);
		int remarkId = remarkBean.getId();
		RemarkDao remarkDao = DaoFactory.createDao(RemarkDao.class);
		remarkDao.updateRemarkByRemarkid(remarkId ,pic_path, lastupdate);
		
	}
	
	
	
	public void pickPhotoFromGallery(int type, RemarkAdapter adapter,int cardId) {
		this.type = type;
		this.cardid = cardId;
		if(this.adapter == null){
			this.adapter = adapter;
		}
		setImageUri();
		setImageUri2();
		// API 19 and later pick from the media store with ACTION_PICK, while older versions use
		// ACTION_GET_CONTENT. Both return under the same request code.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 图片类型
			mActivity.startActivityForResult(intent, 65284);
		} else {
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			mActivity.startActivityForResult(intentFromGallery, 65284);
		}
	}
	private void setImageUri(){
		File filePath = new File(DirectoryContances.SD_CARD_PICTRUE_PATH);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// File names resolve only to the second, so two calls within the same second get the same
		// name.
		imageFile = new File(filePath, createPhotoFileName());
		imageUri = Uri.fromFile(imageFile);
	}
	private void setImageUri2(){
		File filePath = new File(DirectoryContances.SD_CARD_CROP_PATH);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		imageFile2 = new File(filePath, createPhotoFileName());
		imageUri2 = Uri.fromFile(imageFile2);
	}
	
	/** 生成图片名称 **/
	@SuppressLint("SimpleDateFormat")
	private String createPhotoFileName() {
		String fileName = "";
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving names like IMG_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		fileName = dateFormat.format(date) + ".jpg";
		return fileName;
	}
	
	
	/**
	 * 裁剪图片
	 * @param uri
	 */
	private void cropPhoto(Uri uri,Uri outRui) {
		// The crop is written to outRui with return-data false, so the result carries no bitmap
		// and later steps read the file URI instead.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("output", outRui);
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 320);
		intent.putExtra("aspectY", 504);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 504);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outRui);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		mActivity.startActivityForResult(intent, 65283);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes other than OK and CANCELED are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 65281:// 如果返回码是拍照
				if (imageUri != null) {// 判断图片Uri是否为空
					addPic();
				}
				break;
			case 65283:// 剪切图片返回
				if (imageUri != null) {// 判断图片Uri是否为空
					if (type == 1) {
						addPic();
					} else if(type == 3){// 如果是修改操作
						updatePic();
					}
				}
				break;
			case 65284:// 如果是从相册选择
				if (data != null) {
					Uri uri = data.getData();
					String path = UriUtils.getPath(mActivity, uri);
					Uri dataUri = Uri.parse("file://" + path);
					cropPhoto(dataUri,imageUri);
				}
				break;

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			reset();// 如果返回码是取消
		}

	}
	/**
	 * Relies on position having been set through setPosition before the crop result arrives.
	 */
	private void updatePic() {
		String pic_path = imageUri.toString();
		String lastupdate = createLastupdate();
		updateRemark(position,pic_path, lastupdate);
		adapter.updateRemark(position,pic_path, lastupdate);
	}
	private void addPic() {
		String pic_path = imageUri.toString();
		String lastupdate = createLastupdate();
		// The database id is reused in the new bean so the adapter item matches its row.
		int remarkid = addRemark(cardid,pic_path, lastupdate);
		Remark  remark = new Remark(remarkid, 2, pic_path, lastupdate);
		adapter.addRemark(remark);
	}
	/**
	 * After this, imageUri is null, so later results are skipped until a new capture or pick sets
	 * it. A null adapter lets the next call adopt the one passed in.
	 */
	private void reset() {
		if (imageUri != null) {
			imageUri = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (imageUri2 != null) {
			imageUri2 = null;
		}
	}
	public void setPosition(int position) {
		this.position = position;
	}
	private String createLastupdate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String createTime = sdf.format(new Date());
		return createTime;
	}


}
