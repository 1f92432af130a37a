/*
 * Runs a scan loop: CameraManager hands one preview frame at a time to a background decode thread,
 * which turns the frame upright, crops it to the on-screen frame and tries to read a QR code. The
 * decode thread posts the outcome to the main handler. A failure asks for the next frame, and a
 * success goes to handleDecode. isHandling stops the loop once a result is taken. handleDecode
 * stops the preview and sends the text to the card holder, the add-card screen or a web page. A
 * picture picked from the album is copied to the cache, decoded on a pool thread and passed to the
 * same handleDecode. Subclasses switch the album button and the card routing through two hooks.
 */
package com.telvano.contactcard.ui.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyItemCardGson;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.task.RemoteExchangeUpdateTask;
import com.telvano.contactcard.ui.addcardinfo.AddCardInfoNewActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.FormatUtils;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;
import com.telvano.contactcard.utils.qrcode.camera.CameraManager;
import com.telvano.contactcard.utils.qrcode.widgets.ICaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫: reads QR codes from the camera preview inside the frame. A card code ("qrcard://", the
 * text FormatUtils.formatCard writes) is taken in: with the extra "code" 1 (the QR exchange) the
 * card is put into the card holder and opened; without it (the "我的" page) it becomes a new card
 * of my own in AddCardInfoNewActivity. A web address opens in WebViewLoginActivity; any other text
 * goes to the server's QR jump page (UrlConstants.URL_SCAN_IMG).
 */
public class CaptureActivity extends Activity implements ICaptureActivity, SurfaceHolder.Callback,
		View.OnClickListener {

	public static final String KEY_RESULT = "result";
	/**
	 * Only the text after this prefix is handed to FormatUtils for parsing.
	 */
	private static final String CARD_PREFIX = "qrcard://";

	/**
	 * MSG_DECODE goes to decodeHandler with the frame bytes in obj and its width and height in
	 * arg1 and arg2; the other two go back to the main handler.
	 */
	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;

	/**
	 * The two request codes select the branches of onActivityResult.
	 */
	private static final int REQUEST_ALBUM = 301;
	private static final int REQUEST_ADD_MY_CARD = 113;

	private CameraManager cameraManager;
	private SurfaceView capture_preview;
	private View capture_container;
	private View capture_crop_view;
	private TextView capture_album;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; the camera is opened only on a live
	 * surface, so onResume and the permission callback check it first.
	 */
	private boolean hasSurface = false;
	/**
	 * Set when a result is taken; it blocks further frame requests and further results, and only
	 * onResume clears it.
	 */
	private boolean isHandling = false;
	/** The code extra of the caller; 1 is the QR exchange. */
	private int code;

	/** Portrait size of the last preview frame, for getCropRect. */
	private int frameWidth;
	private int frameHeight;

	/**
	 * One decode thread lives for the whole activity and is quit in onDestroy.
	 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/**
	 * Success and failure both come back here on the UI thread; asking for a new frame after each
	 * failure is what keeps scanning going.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DECODE_SUCCEEDED) {
				handleDecode((Bundle) msg.obj);
			} else if (msg.what == MSG_DECODE_FAILED) {
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		code = getIntent().getIntExtra("code", 0);
		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		capture_container = findViewById(R.id.capture_container);
		capture_crop_view = findViewById(R.id.capture_crop_view);
		capture_album = (TextView) findViewById(R.id.capture_album);
		findViewById(R.id.capture_back).setOnClickListener(this);
		capture_album.setOnClickListener(this);
		capture_album.setVisibility(isAlbumShown() ? View.VISIBLE : View.GONE);

		cameraManager = new CameraManager(getApplicationContext());
		// The decode handler must exist before the surface callback is added, because initCamera
		// immediately asks for a frame to be sent to it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		capture_preview.getHolder().addCallback(this);

		// The callers open this screen without asking for the camera first.
		if (Build.VERSION.SDK_INT >= 23) {
			RxPermissionUtil.getInstance().setActivity(this).requestPermission(new RxPermissionUtil.PermissionEnd() {
				@Override
				public void reqSuccess() {
					// If the surface does not exist yet, surfaceCreated opens the camera later; a
					// second call is a no-op because initCamera checks isOpen.
					if (hasSurface) {
						initCamera(capture_preview.getHolder());
					}
				}

				@Override
				public void reqFail() {
					ToastUtils.show("相机权限已被禁止！");
				}
			}, Manifest.permission.CAMERA);
		}
	}

	/** Whether a picture from the album can be read instead of the camera. */
	protected boolean isAlbumShown() {
		// CaptureSettingActivity returns true, so only that screen shows the album button.
		return false;
	}

	/** Whether a scanned card goes into the card holder (otherwise it becomes my own card). */
	protected boolean isCardHolderScan() {
		// Without the extra, code is 0 and a scanned card becomes my own card.
		return code == 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets scanning start again when the user comes back, for example from the album picker.
		isHandling = false;
		// On the first start the surface does not exist yet, so surfaceCreated opens the camera
		// instead.
		if (hasSurface) {
			initCamera(capture_preview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// A queued failure would otherwise ask the closed camera for another frame.
		handler.removeMessages(MSG_DECODE_FAILED);
		cameraManager.closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps repeated surfaceCreated calls from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed only in onPause.
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// The permission callback, onResume and surfaceCreated can all reach this method, so only
		// the first of them opens the camera.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
			// This request starts the loop; each request delivers a single frame.
			requestFrame();
		} catch (IOException e) {
			// No frame is requested after a failure, so scanning stays stopped until the next
			// onResume.
			LogUtil.i("CaptureActivity:" + e.getMessage());
			ToastUtils.show("相机打开失败，请检查相机权限");
		}
	}

	private void requestFrame() {
		// While a result is being handled no frame is asked for, which ends the loop.
		if (!isHandling) {
			cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
		}
	}

	/**
	 * Decode thread: the landscape NV21 frame is turned upright, cut to the frame on screen and
	 * read as a QR code.
	 */
	private void decode(byte[] data, int width, int height) {
		if (data == null) {
			return;
		}
		// Only the first width*height bytes are used, the luminance plane, and they are rotated 90
		// degrees clockwise. For example, with width 4 and height 3, pixel (0,0) goes to index
		// 0*3+3-0-1 = 2, the right end of the first row of the upright 3-wide frame.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// After the rotation the sides are swapped; they must be set before getCropRect, which
		// scales by them.
		frameWidth = height;
		frameHeight = width;
		Rect rect = getCropRect();
		String text = null;
		try {
			// The last argument means no mirror image; a crop outside the frame makes this
			// constructor throw the IllegalArgumentException caught below.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, frameWidth, frameHeight,
					rect.left, rect.top, rect.width(), rect.height(), false);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// Only QR codes are looked for, and their bytes are read as UTF-8 so that Chinese text
			// comes out right.
			hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (ReaderException e) {
			// No code in this frame; the next one is asked for.
		} catch (IllegalArgumentException e) {
			LogUtil.i("CaptureActivity:crop outside the frame");
		}
		// Each frame sends exactly one message back, so the loop neither stalls nor doubles.
		if (text != null) {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_RESULT, text);
			Message.obtain(handler, MSG_DECODE_SUCCEEDED, bundle).sendToTarget();
		} else {
			Message.obtain(handler, MSG_DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * The frame on screen in the coordinates of the upright preview frame.
	 */
	@Override
	public Rect getCropRect() {
		// The crop view's place inside the container is scaled to the frame. For example, with a
		// 1080x1920 container, a 720x1280 frame and a 600x600 crop view at (240,500): left =
		// 240*720/1080 = 160, top = 500*1280/1920 = 333, and the size is 400x400.
		int containerWidth = capture_container.getWidth();
		int containerHeight = capture_container.getHeight();
		// Before the first frame or before layout, the whole frame (at least 1x1) is used.
		if (frameWidth <= 0 || frameHeight <= 0 || containerWidth <= 0 || containerHeight <= 0) {
			return new Rect(0, 0, Math.max(frameWidth, 1), Math.max(frameHeight, 1));
		}
		int left = capture_crop_view.getLeft() * frameWidth / containerWidth;
		int top = capture_crop_view.getTop() * frameHeight / containerHeight;
		int width = capture_crop_view.getWidth() * frameWidth / containerWidth;
		int height = capture_crop_view.getHeight() * frameHeight / containerHeight;
		Rect rect = new Rect(left, top, left + width, top + height);
		// intersect clips the rectangle to the frame; if nothing is left, the whole frame is read
		// instead.
		if (!rect.intersect(0, 0, frameWidth, frameHeight) || rect.isEmpty()) {
			return new Rect(0, 0, frameWidth, frameHeight);
		}
		return rect;
	}

	/**
	 * The text read from a code, under "result".
	 */
	@Override
	public void handleDecode(Bundle bundle) {
		String text = bundle == null ? null : bundle.getString(KEY_RESULT);
		// Both camera and album results pass through here, so the isHandling check lets only one
		// of them through.
		if (TextUtils.isEmpty(text) || isHandling) {
			return;
		}
		isHandling = true;
		// Stopping the preview keeps new frames from arriving while the result is handled.
		cameraManager.stopPreview();
		LogUtil.i("CaptureActivity:result = " + text);
		if (text.startsWith(CARD_PREFIX)) {
			String body = text.substring(CARD_PREFIX.length());
			if (isCardHolderScan()) {
				saveToCardHolder(body);
			} else {
				addMyCard(body);
			}
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			openWeb(text);
			finish();
		} else {
			String url;
			try {
				// The text is percent-encoded and appended to the jump page address; the fallback
				// branch would be taken only if UTF-8 were unsupported, which Java does not allow.
				url = UrlConstants.URL_SCAN_IMG + URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				url = UrlConstants.URL_SCAN_IMG + text;
			}
			openWeb(url);
			finish();
		}
	}

	private void openWeb(String url) {
		Intent intent = new Intent(this, WebViewLoginActivity.class);
		// The web screen reads its address from the "loginUrl" extra.
		intent.putExtra("loginUrl", url);
		startActivity(intent);
	}

	/**
	 * Someone's card: stored in the card holder (with the sync report and the contacts copy of a
	 * received card) unless it is there already, then opened.
	 */
	private void saveToCardHolder(String body) {
		final CardHolder ch = FormatUtils.parseCardHolder(body);
		// A body without a uuid is not treated as a card, and the scanner closes.
		if (TextUtils.isEmpty(ch.getUuid())) {
			ToastUtils.show("无法识别的名片二维码");
			finish();
			return;
		}
		// The items are copied into the gson form that makes up the JSON given to the exchange
		// task.
		List<MyItemCardGson> carditem = new ArrayList<MyItemCardGson>();
		for (CardHolderItem item : ch.getCarditems()) {
			carditem.add(new MyItemCardGson(item.getType(), item.getTypedescription(), item.getValue()));
		}
		final String json = JsonUtils.createCardHolderGsonByDisableHtmlEscaping(ch, carditem);
		// The database lookups and the exchange task run on a pool thread, not the UI thread.
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				final CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
				// An id of 0 means the uuid is not in the card holder yet. Only then is the
				// exchange task called, through run() directly, so it finishes on this thread
				// before the id is looked up again.
				final boolean isNew = cardHolderDao.getIdByUuid(ch.getUuid()) == 0;
				if (isNew) {
					new RemoteExchangeUpdateTask(CaptureActivity.this, json).run();
				}
				// The id is read again to pick up a newly stored card; if it is still 0, no detail
				// screen is opened.
				final int cardid = cardHolderDao.getIdByUuid(ch.getUuid());
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						if (isNew) {
							ToastUtils.show("名片已保存到名片夹");
							EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_CARDHOLDE_UPDATE));
						} else {
							ToastUtils.show("名片已在名片夹中");
						}
						if (cardid != 0) {
							Intent intent = new Intent(CaptureActivity.this, CardHolderInfoNewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("id", cardid);
							bundle.putInt("jumpType", 5);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						// The scanner closes whether the card was new or already present.
						finish();
					}
				});
			}
		});
	}

	/**
	 * A card for myself: filled into the add-card screen, which saves it.
	 */
	private void addMyCard(String body) {
		MyCard myCard = FormatUtils.parseMyCard(this, body);
		Intent intent = new Intent(this, AddCardInfoNewActivity.class);
		// The parsed card is passed under "ocrmycard", and the answer comes back under
		// REQUEST_ADD_MY_CARD.
		intent.putExtra("ocrmycard", myCard);
		startActivityForResult(intent, REQUEST_ADD_MY_CARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_MY_CARD) {
			// The add screen answers with the saved card; the card list of "我的" is reloaded.
			if (data != null && data.getSerializableExtra("myCard") != null) {
				EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_NOTIFY_ALL_MYCARD));
			}
			// The scanner closes whether the card was saved or the add screen was cancelled.
			finish();
		} else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decodeAlbumPicture(data.getData());
		}
	}

	private void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(intent, REQUEST_ALBUM);
		} catch (android.content.ActivityNotFoundException e) {
			ToastUtils.show("没有可用的相册");
		}
	}

	/**
	 * Reads the code in a picture from the album, off the UI thread.
	 */
	private void decodeAlbumPicture(final Uri uri) {
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				// QrcodeUtils decodes from a file path, so the picture is copied first; the copy
				// is deleted after reading, whatever the outcome.
				File file = copyToCache(uri);
				final String text = file == null ? null : QrcodeUtils.getInstance().decode(file.getAbsolutePath());
				if (file != null) {
					file.delete();
				}
				CommonUtil.runOnUiThead(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(text)) {
							ToastUtils.show("图片中没有找到二维码");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString(KEY_RESULT, text);
							// Called on the UI thread, so an album result follows the same routing
							// and isHandling check as a camera result.
							handleDecode(bundle);
						}
					}
				});
			}
		});
	}

	private File copyToCache(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// A fixed name means each pick overwrites the previous copy.
			File file = new File(getCacheDir(), "qrcode_album.jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copied in 8 KB chunks until read returns -1 at the end of the stream.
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

	@Override
	public void onClick(View v) {
		// The album button is only visible when isAlbumShown is true.
		if (v.getId() == R.id.capture_back) {
			finish();
		} else if (v.getId() == R.id.capture_album) {
			pickFromAlbum();
		}
	}
}
