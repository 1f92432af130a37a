package com.telvano.contactcard.ui.addcardinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.camera.ShowPicActivity;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes or picks the picture of a card head (or of the user's avatar with the Ex forms), crops it,
 * shows it in the given ImageView and uploads it; also sends a photographed card to the OCR
 * service. The host activity forwards its onActivityResult here. When the host implements
 * ImageUploadListener, it hears about uploads: onUploadEnd gets the path the server returns (the
 * host puts its host name in front), or "" when there was no new picture.
 */
public class CardImageHelper {

	// Same request codes as RemarkImageHelper: camera, crop, gallery.
	private static final int REQUEST_TAKE_PHOTO = 65281;
	private static final int REQUEST_CROP = 65283;
	private static final int REQUEST_GALLERY = 65284;
	/** MainActivity adds the card that AddCardInfoNewActivity returns under this request code. */
	private static final int REQUEST_OCR_MY_CARD = 124;
	private static final String FILE_PROVIDER = "com.telvano.contactcard.fileprovider";

	private Activity mActivity;
	private ImageUploadListener listener;
	/** The activity that started the last camera, gallery or crop request. */
	private Activity requestActivity;
	private ImageView imageView;
	private File imageFile;
	private File cropFile;
	/** The cropped picture that uploadImage sends; null when no new picture was chosen. */
	private File uploadFile;
	private boolean isOcr;
	private int cardtype;
	private boolean isUserHead;
	private String oldHeadUrl;

	public CardImageHelper(Activity activity) {
		mActivity = activity;
		if (activity instanceof ImageUploadListener) {
			listener = (ImageUploadListener) activity;
		}
	}

	/**
	 * Photographs a card head.
	 */
	public void tackPhoto(ImageView imageView) {
		tackPhoto(imageView, false, 0);
	}

	/**
	 * Photographs a card head, or with isOcr a whole card of the given type (0 someone else's,
	 * 1 my own) for recognition.
	 */
	public void tackPhoto(ImageView imageView, boolean isOcr, int cardtype) {
		setMode(mActivity, imageView, isOcr, cardtype, false, null);
		startCamera();
	}

	/**
	 * Photographs the user's avatar, which is uploaded as soon as it is cropped. headimgurl is the
	 * avatar shown again when the upload fails.
	 */
	public void tackPhotoEx(String headimgurl, ImageView imageView) {
		setMode(mActivity, imageView, false, 0, true, headimgurl);
		startCamera();
	}

	public void pickPhotoFromGallery(ImageView imageView) {
		setMode(mActivity, imageView, false, 0, false, null);
		startGallery();
	}

	public void pickPhotoFromGallery(FragmentActivity activity, ImageView imageView, boolean isOcr, int cardtype) {
		setMode(activity, imageView, isOcr, cardtype, false, null);
		startGallery();
	}

	public void pickPhotoFromGalleryEx(String headimgurl, ImageView imageView) {
		setMode(mActivity, imageView, false, 0, true, headimgurl);
		startGallery();
	}

	private void setMode(Activity activity, ImageView imageView, boolean isOcr, int cardtype,
			boolean isUserHead, String oldHeadUrl) {
		this.requestActivity = activity;
		this.imageView = imageView;
		this.isOcr = isOcr;
		this.cardtype = cardtype;
		this.isUserHead = isUserHead;
		this.oldHeadUrl = oldHeadUrl;
	}

	private void startCamera() {
		imageFile = createFile(DirectoryContances.SD_CARD_PICTRUE_PATH);
		Uri uri = getUriForFile(imageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		grantUri(intent, uri);
		try {
			requestActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			LogUtil.i("CardImageHelper:no camera app");
		}
	}

	private void startGallery() {
		Intent intent;
		// From SDK 19 the MediaStore picker is used, as RemarkImageHelper does.
		if (Build.VERSION.SDK_INT >= 19) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			requestActivity.startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			LogUtil.i("CardImageHelper:no gallery app");
		}
	}

	/**
	 * Crops the picture to a square head. When no crop app exists the whole picture is used.
	 */
	private void cropPhoto(Uri uri, File source) {
		cropFile = createFile(DirectoryContances.SD_CARD_CROP_PATH);
		Uri outUri = getUriForFile(cropFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The output uri is listed as clip data too, so the write grant covers it.
		intent.setClipData(ClipData.newRawUri("output", outUri));
		try {
			requestActivity.startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			LogUtil.i("CardImageHelper:no crop app, the picture is used as it is");
			File file = source != null ? source : copyToFile(uri, cropFile);
			onPictureReady(file);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_CROP && requestCode != REQUEST_GALLERY) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled camera, gallery or crop keeps the picture chosen before, if any.
			return;
		}
		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
					if (isOcr) {
						toShowPic(imageFile);
					} else {
						cropPhoto(getUriForFile(imageFile), imageFile);
					}
				}
				break;
			case REQUEST_GALLERY:
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					if (isOcr) {
						File file = copyToFile(uri, createFile(DirectoryContances.SD_CARD_CROP_PATH));
						if (file != null) {
							toShowPic(file);
						}
					} else {
						cropPhoto(uri, null);
					}
				}
				break;
			case REQUEST_CROP:
				if (cropFile != null && cropFile.exists() && cropFile.length() > 0) {
					onPictureReady(cropFile);
				}
				break;
		}
	}

	/**
	 * Shows the chosen picture; an avatar is uploaded at once, a card head waits for uploadImage.
	 */
	private void onPictureReady(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		uploadFile = file;
		if (imageView != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		if (isUserHead) {
			uploadImage();
		}
	}

	/**
	 * The card photo is shown full screen; its OK button sends it to uploadImageCardOcrV2.
	 */
	private void toShowPic(File file) {
		ShowPicActivity.turnToShowPicActivityOrc(requestActivity, 0, 0, file.getAbsolutePath(),
				createTime(), cardtype, this, false);
	}

	/**
	 * Uploads the picture chosen since the last upload: an avatar to /user/upUserHeadv2, a card
	 * head to /card/upCardHeadv2. Without a new picture the listener hears at once that nothing
	 * changed (success with an empty path).
	 */
	public void uploadImage() {
		if (uploadFile == null || !uploadFile.exists()) {
			uploadFile = null;
			if (listener != null) {
				listener.onUploadEnd(true, "");
			}
			return;
		}
		if (listener != null) {
			listener.onUploadBegin();
		}
		final boolean userHead = isUserHead;
		String uid = CommonUtil.getUserUid(mActivity);
		BaseJsonHttpResponseHandler<MResponseInfo> handler = new BaseJsonHttpResponseHandler<MResponseInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MResponseInfo response) {
				String path = null;
				if (response != null) {
					path = response.getIconurl();
					if (TextUtils.isEmpty(path)) {
						path = response.getImgurl();
					}
				}
				if (!TextUtils.isEmpty(path)) {
					uploadFile = null;
					uploadEnd(true, path, userHead);
				} else {
					uploadEnd(false, "", userHead);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MResponseInfo errorResponse) {
				LogUtil.i("CardImageHelper:upload failed, status = " + statusCode);
				uploadEnd(false, "", userHead);
			}

			@Override
			protected MResponseInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return new Gson().fromJson(rawJsonData, MResponseInfo.class);
			}
		};
		if (userHead) {
			ImageUtils.upUserHeadV2(uid, uploadFile, handler);
		} else {
			ImageUtils.upCardHeadV2(uid, uploadFile, handler);
		}
	}

	private void uploadEnd(boolean isSuccess, String path, boolean userHead) {
		// A failed avatar goes back to the one shown before.
		if (!isSuccess && userHead && imageView != null && !TextUtils.isEmpty(oldHeadUrl)) {
			ImageUtils.displayImage(oldHeadUrl, imageView, ImageUtils.displayImageOptionsGradient());
		}
		if (listener != null) {
			listener.onUploadEnd(isSuccess, path);
		}
	}

	/**
	 * Sends a card photo to /card/cardOcrv2. The answer carries the recognised card as base64 card
	 * JSON ("carddata") and the stored picture ("imgurl"). Card type 0 opens
	 * AddCardHolderInfoNewActivity with the card, type 1 opens AddCardInfoNewActivity for my own
	 * card; with isOpenPage false only the result is reported.
	 */
	public void uploadImageCardOcrV2(final Activity activity, String imgPath, final boolean isOpenPage,
			final int cardtype, final RunResult runResult) {
		File file = TextUtils.isEmpty(imgPath) ? null : new File(imgPath);
		if (file == null || !file.exists()) {
			runResult.fail("图片不存在，请重新拍照");
			return;
		}
		if (!CommonUtil.isNetConnected(activity)) {
			runResult.fail("当前没有网络");
			return;
		}
		String uid = CommonUtil.getUserUid(activity);
		ImageUtils.cardOcrV2(uid, file, new BaseJsonHttpResponseHandler<MResponseInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MResponseInfo response) {
				if (response == null) {
					runResult.fail("服务器错误或网络不给力");
					return;
				}
				if (response.getErrorcode() != 1) {
					runResult.fail(response.getErrormessage());
					return;
				}
				String carddata = response.getCarddata();
				if (TextUtils.isEmpty(carddata)) {
					runResult.fail("名片识别失败");
					return;
				}
				String json = new String(SecurityCoder.base64Decoder(carddata));
				if (cardtype == 1) {
					MyCard myCard = JsonUtils.parseExchangeJsonToMyCard(json);
					if (myCard == null) {
						runResult.fail("名片识别失败");
						return;
					}
					if (isOpenPage) {
						Intent intent = new Intent(mActivity, AddCardInfoNewActivity.class);
						intent.putExtra("ocrmycard", myCard);
						mActivity.startActivityForResult(intent, REQUEST_OCR_MY_CARD);
					}
				} else {
					CardHolder cardHolder = JsonUtils.parseExchangeJsonToCardHolder(json);
					if (cardHolder == null) {
						runResult.fail("名片识别失败");
						return;
					}
					if (isOpenPage) {
						Intent intent = new Intent(activity, AddCardHolderInfoNewActivity.class);
						intent.putExtra("ocrcardholder", cardHolder);
						intent.putExtra("ocrimgurl", response.getImgurl());
						activity.startActivity(intent);
					}
				}
				runResult.success();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MResponseInfo errorResponse) {
				LogUtil.i("CardImageHelper:ocr failed, status = " + statusCode);
				runResult.fail("服务器错误或网络不给力");
			}

			@Override
			protected MResponseInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return new Gson().fromJson(rawJsonData, MResponseInfo.class);
			}
		});
	}

	/**
	 * A content uri from FileProvider from Android 7 on, where file uris may not leave the app.
	 */
	private Uri getUriForFile(File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			return FileProvider.getUriForFile(requestActivity, FILE_PROVIDER, file);
		}
		return Uri.fromFile(file);
	}

	private void grantUri(Intent intent, Uri uri) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setClipData(ClipData.newRawUri("output", uri));
	}

	/**
	 * Copies a picked picture into our own file, so it can be read by path.
	 */
	private File copyToFile(Uri uri, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = requestActivity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private File createFile(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, createPhotoFileName());
	}

	/** 生成图片名称, e.g. IMG_20240101_120000_123.jpg. */
	@SuppressLint("SimpleDateFormat")
	private String createPhotoFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS");
		return dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
	}

	@SuppressLint("SimpleDateFormat")
	private String createTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Implemented by the screens that upload a picture through this helper.
	 */
	public interface ImageUploadListener {
		void onUploadBegin();

		void onUploadEnd(boolean success, String url);
	}

	/**
	 * Result of uploadImageCardOcrV2.
	 */
	public interface RunResult {
		void success();

		void fail(String msg);
	}
}
