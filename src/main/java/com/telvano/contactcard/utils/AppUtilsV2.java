/*
 * Account, card and sharing helpers that keep login state in the "autologin" SharedPreferences and
 * reach the remote service through HttpUtilsV2. getInstance must run first, because every instance
 * method reads the static context, preferences and editor it sets. getUserInfo chooses between a
 * stored-credential login, an already registered user and a new temporary account, and ends each
 * path by connecting XMPPHelper and invoking the caller's callback. The export flow gathers both
 * card tables on a worker thread, packs them into one tab-separated string, and sends it from the
 * UI thread. The sharing flow sends a file to a WeChat session with a thumbnail flattened onto
 * white.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.ExportCard;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.bean.backup.Backupcontentobj;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.bean_v2.req.LoginPwdV2;
import com.telvano.contactcard.bean.bean_v2.req.RefreshLoginV2;
import com.telvano.contactcard.bean.bean_v2.req.RegistTempAccountV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppUtilsV2 {
	
	private static AppUtilsV2 appUtilsV2;
	/**
	 * Replaced on every getInstance call, so the context used by later requests and preference
	 * reads is whichever context was passed most recently.
	 */
	private static Context ctx;

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor edit;

	/**
	 * The singleton is built once, but ctx, preferences and edit are rebuilt on each call from the
	 * given context, all pointing at the "autologin" preference file.
	 */
	public static synchronized AppUtilsV2 getInstance(Context context){
		ctx = context;
		preferences = ctx.getSharedPreferences("autologin", Context.MODE_PRIVATE);
		edit = preferences.edit();
		if (appUtilsV2 == null) {
			appUtilsV2 = new AppUtilsV2();
		}
		return appUtilsV2;
	}

	private AppUtilsV2() {}

	/**
	 * Three paths: a stored "account" triggers a password login; otherwise checkUserIsRegist
	 * decides between reusing the saved uid and registering a temporary account. Every path ends
	 * in callBack.callback(), directly or through registTempAccount, and in an XMPP connect.
	 */
	public void getUserInfo(final GetUserInfoCallBack callBack) {
		
		if(preferences.getString("account", null) != null) {
			LogUtils.i("---account != null");
			final String mobile = preferences.getString("account", null);
			String password = preferences.getString("password", null);
			
			final LoginPwdV2 loginPwdBean = new LoginPwdV2("10000", mobile, password, UrlConstants.DEVICEVERSION, UpdateVersionUtils.getVerName(ctx), System.currentTimeMillis()+"");
	
			// Both HttpCallBack methods run asynchronously, so getUserInfo returns before any
			// preference is written on this path.
			HttpUtilsV2.getInstance().yzcApiReq(ctx, "https://service.example/mobile/user/loginPwd", loginPwdBean, new HttpUtilsV2.HttpCallBack() {
				
				@Override
				public void onSuccess(ResponseInfoV2 mPostBasic) {
					// A local editor over the same preference file; any onSuccess response,
					// whatever its errorcode, wipes the stored account and password so this login
					// branch is not taken again.
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("account", null);
					edit.putString("password", null);
					edit.commit();
					
					int errorcode = mPostBasic.getErrorcode();
					String errormessage = mPostBasic.getErrormessage();
					LogUtils.i("---errorcode = "+errorcode+",errormessage = "+errormessage);
					
					// An errorcode of 1 means the login was accepted; any other code falls through
					// to the temporary-account path below.
					if(mPostBasic.getErrorcode() == 1){
						
						String token = mPostBasic.getToken();
						edit.putString("token", token);
						
						UserInfo userinfo = mPostBasic.getUserinfo();
						LogUtil.i("---userinfo:"+userinfo);
						if(userinfo != null){
							
							String uid = userinfo.getUid();
							// The server returns a relative image path, which is prefixed with the
							// service host before it is stored, e.g. "/img/a.png" becomes the host
							// plus "/img/a.png".
							if(!TextUtils.isEmpty(userinfo.getHeadimgurl())){
								String headimgurl = "https://service.example"+userinfo.getHeadimgurl();
								userinfo.setHeadimgurl(headimgurl);
							}
							
							edit.putString("isTempUser", "0");
							edit.putString("uid", uid);
							edit.putString("pwd", userinfo.getPwd());
							edit.putString("mobile", userinfo.getMobile());
							edit.putString("unionid", userinfo.getUnionid());
							edit.putString("wxnickname", userinfo.getWxnickname());
							edit.putString("nickname", userinfo.getNickname());
							edit.putString("email", userinfo.getEmail());
							edit.putString("headimgurl", userinfo.getHeadimgurl());
							edit.commit();
							XMPPHelper.getInstance().connect(uid, "123");
							// Moves the sync anchor saved under the phone number to the new uid so
							// later syncs continue from the same point.
							upGradeSyncAnchor(ctx, mobile, uid);
						}
						
						if(callBack != null){
							LogUtils.i("---callback != null");
							callBack.callback();
						}else {
							LogUtils.i("---callback == null");
						}
	
					}else {
						// A rejected login still moves the phone-number anchor, here onto this
						// fixed uid, before a temporary account is requested.
						String uid = "--1Pk1IrTx6p6h84d_NXuQ";
						
						upGradeSyncAnchor(ctx, mobile, uid);
						registTempAccount(uid, callBack);
					}
				}
	
				@Override
				public void onFailure(int statusCode) {
					String uid = "--1Pk1IrTx6p6h84d_NXuQ";
					upGradeSyncAnchor(ctx, mobile, uid);
					registTempAccount(uid, callBack);
				}
			});
		}else {
			LogUtils.i("---account == null");
			LogUtil.i("---新版用户");

			// Both non-empty results of checkUserIsRegist are handled identically: connect with
			// the saved uid and call back at once, with no request.
			String check = CommonUtil.checkUserIsRegist(ctx);
			if(!TextUtils.isEmpty(check)){
				if(TextUtils.equals(check, "0")){
					LogUtils.i("---check == 0");

					String uid = CommonUtil.getUserUid(ctx);
					XMPPHelper.getInstance().connect(uid, "123");
					if(callBack != null){
						callBack.callback();
					}
				}else {
					LogUtils.i("---check != 0");

					String uid = CommonUtil.getUserUid(ctx);
					XMPPHelper.getInstance().connect(uid, "123");
					if(callBack != null){
						callBack.callback();
					}
				}
				
			}else {//没有注册
				LogUtils.i("---check == null");

				String uid = "--1Pk1IrTx6p6h84d_NXuQ";
				registTempAccount(uid, callBack);
			}
		}
	}
	
	

	/**
	 * Registers a throwaway account named "temp_" plus a lowercased CommonUtil.uuid(). Every
	 * outcome marks the user as temporary, nulls the profile keys, connects XMPP and calls back,
	 * so the caller is always released.
	 */
	private void registTempAccount(final String uid, final GetUserInfoCallBack callBack) {
		String user = "temp_"+CommonUtil.uuid().toLowerCase();
		String userv2 = user;
		
		RegistTempAccountV2 registTempAccountV2 = new RegistTempAccountV2();
		registTempAccountV2.setAppid("10000");
		registTempAccountV2.setSystem(System.currentTimeMillis()+"");
		registTempAccountV2.setAccount(userv2);
		registTempAccountV2.setPassword("123");
		registTempAccountV2.setDeviceversion(UrlConstants.DEVICEVERSION);
		registTempAccountV2.setClientversion(UpdateVersionUtils.getVerName(ctx));
		
		
		HttpUtilsV2.getInstance().yzcApiReq(ctx, "https://service.example/mobile/user/registTempAccountv2", registTempAccountV2, new HttpUtilsV2.HttpCallBack() {
			
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				String uid ;
				// On errorcode 1 the server-assigned uid is kept; any other code stores the fixed
				// uid instead, so "uid" is never left unset.
				if(mPostBasic.getErrorcode() == 1){
					uid = mPostBasic.getUid();
					edit.putString("isTempUser", "1");
					edit.putString("tempAccountV2", uid);
				}else {
					uid = "--1Pk1IrTx6p6h84d_NXuQ";
					edit.putString("isTempUser", "1");
					edit.putString("tempAccountV2", uid);
				}
				edit.putString("uid", uid);
				// Profile fields from any earlier login are nulled so a temporary session shows no
				// stale name, email or picture.
				edit.putString("pwd", null);
				edit.putString("mobile", null);
				edit.putString("unionid", null);
				edit.putString("wxnickname", null);
				edit.putString("nickname", null);
				edit.putString("email", null);
				edit.putString("headimgurl", null);
				edit.commit();
				XMPPHelper.getInstance().connect(uid, "123");

				if(callBack != null){
					callBack.callback();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				String uid = "--1Pk1IrTx6p6h84d_NXuQ";
				XMPPHelper.getInstance().connect(uid, "123");
				edit.putString("tempAccountV2", uid);
				edit.putString("isTempUser", "1");
				edit.putString("uid", uid);
				edit.putString("pwd", null);
				edit.putString("mobile", null);
				edit.putString("unionid", null);
				edit.putString("wxnickname", null);
				edit.putString("nickname", null);
				edit.putString("email", null);
				edit.putString("headimgurl", null);
				edit.commit();
				
				if(callBack != null){
					callBack.callback();
				}
			}
		});
	}
	
	/**
	 * Copies the value stored under "lastanchor_" + mobile in the "filename_sync" file to
	 * "lastanchor_" + uid, then writes null to the mobile key. Empty values and "0" are skipped,
	 * so an anchor of "0" stays under the mobile key.
	 */
	public void upGradeSyncAnchor(Context context,String mobile,String uid){
		String filename_sync = "filename_sync";
		String lastanchor_mobile = ConfigPreUtil.getStringForFile(context, filename_sync, "lastanchor_"+mobile,null);
		if(!TextUtils.isEmpty(lastanchor_mobile) && !"0".equals(lastanchor_mobile)){
			ConfigPreUtil.setStringForFile(context, filename_sync, "lastanchor_"+uid, lastanchor_mobile);
			ConfigPreUtil.setStringForFile(context, filename_sync, "lastanchor_"+mobile, null);
		}
	}

	/**
	 * Asks the service to renew the session for uid and token. On errorcode 1 the profile is
	 * written to preferences and callback gets 1 with the UserInfo; any other code or a network
	 * failure gives 0 and null. The token is not stored here.
	 */
	public void refreshLogin(String uid,String token,final RLCallback callback) {
		RefreshLoginV2 refreshLoginV2 = new RefreshLoginV2("10000", uid, token, CommonUtil.systemTime());
		
		LogUtil.i("---refreshLoginV2.toString() = "+refreshLoginV2.toString());
		
		HttpUtilsV2.getInstance().yzcApiReq(ctx, "https://service.example/mobile/user/refreshLogin", refreshLoginV2, new HttpUtilsV2.HttpCallBack() {
			
			@Override
			public void onSuccess(ResponseInfoV2 mPostBasic) {
				
				if(mPostBasic.getErrorcode() == 1){
					UserInfo userinfo = mPostBasic.getUserinfo();
					// Assumes getUserinfo() is non-null whenever errorcode is 1; unlike
					// getUserInfo there is no null check.
					String uid = userinfo.getUid();
					if(!TextUtils.isEmpty(userinfo.getHeadimgurl())){
						String headimgurl = "https://service.example"+userinfo.getHeadimgurl();
						userinfo.setHeadimgurl(headimgurl);
					}
					
					LogUtil.i("---userinfo = "+userinfo.toString());
					
					edit.putString("isTempUser", "0");
					edit.putString("uid", uid);
					edit.putString("pwd", userinfo.getPwd());
					edit.putString("mobile", userinfo.getMobile());
					edit.putString("unionid", userinfo.getUnionid());
					edit.putString("wxnickname", userinfo.getWxnickname());
					edit.putString("nickname", userinfo.getNickname());
					edit.putString("email", userinfo.getEmail());
					edit.putString("headimgurl", userinfo.getHeadimgurl());
					edit.commit();
					
					callback.callback(1, userinfo);

				}else {
					callback.callback(0, null);
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				callback.callback(0, null);
			}
		});
	}

	/**
	 * Inserts one sample card into the card-holder table with fixed owner, uuid, version,
	 * timestamp and image URLs, then adds ten labelled field rows tied to the new row id. It runs
	 * synchronously on the caller's thread and calls back after the last insert.
	 */
	public void initCardInfo( final InitedCardInfoCallBack callBack) {
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		
		CardHolder card = new CardHolder();
		card.setOwner("N9EftCQiQw-VA1vdbPsdRw");
		card.setUuid("38dc1dd1531160dbf1b1e63dc8f5fe28");
		card.setLastupdate(1563523086L);
		card.setVersion(88);
		card.setHeadimgurl("https://service.example/mobile/user/image/N9EftCQiQw-VA1vdbPsdRw/F5m6wsA-Q2eqrPghDZmEwQ.png");
		card.setYzxurl("");
		card.setBackgroundurl("https://service.example/company/card/image/5IBde86DSHa-9vxtyujhmQ/iAUwNnqkQnmG8Rw_QdFkhw.jpg?id=5IBde86DSHa-9vxtyujhmQ");
		card.setCardstyleid("2");
		long cardId = cardHolderDao.addCardHolder(card);
		
		// The long row id from addCardHolder is narrowed to int, because CardHolderItem takes an
		// int card id.
		int cardid = (int)cardId;
		// Each item carries a numeric field type, a display label, a value and a trailing 0; the
		// type codes are passed as given.
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 1, "姓名", "露西", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 13, "职位", "策划总监", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 7, "单位", "北京桃花源旅游文化有限公司", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 3, "手机", "1890000000", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 9, "地址", "北京曼哈屯星光大胡同168号", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 2, "别名", "Lucy", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 10, "邮编", "0100000", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 4, "电话", "010-00000000", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 6, "邮箱", "lucy@service.example", 0));
		cardHolderItemDao.addMyCardItem(new CardHolderItem(cardid, 17, "自定义信息", "样例名片，仅供参考", 0));
		
		callBack.callback();
	}

	/**
	 * Reads the whole file into memory for the message body, so large files are held fully in
	 * memory, and sends it to a chat session rather than a timeline.
	 */
	public void shareFileToWeiXin(String filePath, String shareTitle) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");//注册到微信

        WXFileObject fileObj = new WXFileObject();//创建文件对象
        fileObj.fileData = inputStreamToByte(filePath);//将文件转为字节数组
        fileObj.filePath = filePath;
        
        WXMediaMessage msg = new WXMediaMessage(fileObj);//创建多媒体消息对象，包含消息的标题，描述，图标数据
        msg.title = shareTitle;//设置标题
        
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_vcf);
        // 压缩图片  
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 120, 120,  
                true);
        Bitmap mTBitmap = changeColor(bitmap2);
        msg.setThumbImage(mTBitmap);
        // Only the flattened copy is recycled, after setThumbImage has taken its data.
        mTBitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();//创建通讯对象
        // The current time in milliseconds is used as the transaction id so each request is
        // distinct.
        req.transaction = String.valueOf(System.currentTimeMillis());//设置唯一标识，和一些初始化操作
        req.message = msg;//将要发送的消息对象包含在通讯对象中
        req.scene = SendMessageToWX.Req.WXSceneSession;//设置发往的场景：会话
        wxApi.sendReq(req);
	}
	 /**
	  * Copies the file one byte at a time into a ByteArrayOutputStream. Any exception, such as a
	  * missing file, is printed and null is returned; the input stream is closed in the finally
	  * block on every path.
	  */
	 private byte[] inputStreamToByte(String filePath) {
	        byte[] bytes = null;
	        FileInputStream fileInputStream = null;
	        try {
	            fileInputStream = new FileInputStream(filePath);
	            ByteArrayOutputStream bigByte = new ByteArrayOutputStream();
	            int ch;
	            while ((ch = fileInputStream.read()) != -1) {
	                bigByte.write(ch);
	            }
	            bytes = bigByte.toByteArray();
	            bigByte.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (fileInputStream != null) {
	                try {
	                    fileInputStream.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return bytes;
	    }
	 
	 /**
	  * Returns null for a null input. Otherwise it flattens every pixel onto white and builds a
	  * new ARGB_8888 bitmap of the same size; the input bitmap is not modified.
	  */
	 public static Bitmap changeColor(Bitmap oldBitmap) {
         if (oldBitmap == null) {
             return null;
         }

         int width = oldBitmap.getWidth();
         int height = oldBitmap.getHeight();
         int area = width * height;

         int[] colorArray = new int[area];
         int colorIndex = 0;
         int pixel;
         for (int row = 0; row < height; row++) {
             for (int col = 0; col < width; col++) {
                 // Pixels are read row by row, so colorArray index equals row * width + col, the
                 // row-major order createBitmap expects.
                 pixel = oldBitmap.getPixel(col, row);
                 pixel = getMixtureWhite(pixel);
                 colorArray[colorIndex] = pixel;
                 colorIndex++;
             }
         }
         //modify bitmap
         return Bitmap.createBitmap(colorArray, width, height, Bitmap.Config.ARGB_8888);
     }

     /**
      * 获取和白色混合颜色
      *
      * @param pixel 颜色
      */
     private static int getMixtureWhite(int pixel) {
         int mAlpha = Color.alpha(pixel);
         int mRed = Color.red(pixel);
         int mGreen = Color.green(pixel);
         int mBlue = Color.blue(pixel);

         // Color.rgb always yields alpha 255, so transparent areas turn opaque white instead of
         // staying see-through.
         return Color.rgb(getSingleMixtureWhite(mRed, mAlpha), getSingleMixtureWhite(mGreen, mAlpha), getSingleMixtureWhite(mBlue, mAlpha));
     }

     /**
      * 计算单个通道与白色混合后的值
      *
      * @param color 色值
      * @param alpha 透明度
      */
     private static int getSingleMixtureWhite(int color, int alpha) {
         // Alpha blend over white: color*alpha/255 + (255 - alpha) in integer math. Example: color
         // 200, alpha 128 gives 25600/255 = 100, plus 127, so 227. Alpha 0 gives 255 and alpha 255
         // returns the color unchanged.
         int newColor =(color*alpha/255) + 255 - alpha;
         if (newColor > 255) {
             newColor = 255;
         }
         return newColor;
     }

     /**
      * showXcxDialog runs on the caller's thread. Reading and encoding every card happens on a
      * ThreadManager short pool, and the result is handled back on the UI thread, where
      * hideXcxDialog is always called before exactly one of noCard, noEmailFormat, onSuccess or
      * onFailure.
      */
     public void exportAllCard(final String email,final String exportType,final ExportCardCallBack exportCardCallBack) {
    		 exportCardCallBack.showXcxDialog();

    		 ThreadManager.getInstance().createShortPool().execute(new Runnable() {
				
				@Override
				public void run() {
					List<Backupcontentobj> list = new ArrayList<>();
		    			MyCardsDao myCardDao = DaoFactory.createDao(MyCardsDao.class);
					MyCardItemDao mCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
					CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
					CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

					List<MyCard> mycards = myCardDao.getAllMyCard();
					for (MyCard mycard : mycards) {
						
						// Items are looked up by each card's row id; every item becomes a JSON
						// object built from its type, label and value.
						List<MyCardItem> mycarditems = mCardItemDao.getAllMyCardItem(mycard.getId());
						List<JSONObject> carditem = new ArrayList<JSONObject>();
						for (MyCardItem mycarditem : mycarditems) {
							int type = mycarditem.getType();
							String field = mycarditem.getTypedescription();
							String field_value = mycarditem.getValue();
							JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
							carditem.add(json);
						}
						
						String json = JsonUtils.createExchangeGson(mycard, carditem);
						// Each card's JSON is Base64-encoded so the packed string can use commas
						// and tabs as separators.
						String base64Json = SecurityCoder.base64Encoder(json.getBytes());
						
						Backupcontentobj obj = new Backupcontentobj();
						obj.setUuid(mycard.getUuid());
						obj.setVersion(mycard.getVersion());
						// Type 1 marks the user's own cards and type 2 marks cards in the holder,
						// letting the receiver tell the two tables apart.
						obj.setType(1);
						obj.setData(base64Json);
						
						list.add(obj);
					}
					List<CardHolder> cardholders = cardHolderDao.getAllMyCardHolder();
					for (CardHolder cardholder : cardholders) {
						List<CardHolderItem> mycarditems = cardHolderItemDao.getAllCardHolderItem(cardholder.getId());
						List<JSONObject> carditem = new ArrayList<JSONObject>();
						for (CardHolderItem mycarditem : mycarditems) {
							int type = mycarditem.getType();
							String field = mycarditem.getTypedescription();
							String field_value = mycarditem.getValue();
							JSONObject json = JsonUtils.createCardItemGson(type, field, field_value);
							carditem.add(json);
						}
						
						String json = JsonUtils.createExchangeCardHolderGson(cardholder, carditem);
						String base64Json = SecurityCoder.base64Encoder(json.getBytes());
						
						Backupcontentobj obj = new Backupcontentobj();
						obj.setUuid(cardholder.getUuid());
						obj.setVersion(cardholder.getVersion());
						obj.setType(2);
						obj.setData(base64Json);
						
						list.add(obj);
					}
					
					final String uid = CommonUtil.getUserUid(ctx);
					final String cardsbase64 = transformListToString(list);
					CommonUtil.runOnUiThead(new Runnable() {
						
						@Override
						public void run() {
							
							// An empty string means both tables had no rows, since
							// transformListToString returns "" only for an empty list; no request
							// is sent then.
							if(TextUtils.isEmpty(cardsbase64)){
								exportCardCallBack.hideXcxDialog();
								exportCardCallBack.noCard();
							}else {
								// The email is checked only after the cards are packed, so an
								// invalid address still costs a full read of both tables.
								if(CommonUtil.orEmail(email)){
									ExportCard exportCard = new ExportCard("10000", uid, cardsbase64, email, exportType, CommonUtil.systemTime());
									
									HttpUtilsV2.getInstance().yzcApiReq(ctx, "https://service.example/mobile/card/exportCard", exportCard, new HttpUtilsV2.HttpCallBack() {
										
										@Override
										public void onSuccess(ResponseInfoV2 mPostBasic) {
											
											exportCardCallBack.hideXcxDialog();
											exportCardCallBack.onSuccess(mPostBasic);
										}
										
										@Override
										public void onFailure(int statusCode) {

											exportCardCallBack.hideXcxDialog();
											exportCardCallBack.onFailure(statusCode);
										}
									});
								}else {
									exportCardCallBack.hideXcxDialog();
									exportCardCallBack.noEmailFormat();
								}
							}
						}
					});
				}
			});
	}

	/**
	 * Joins entries as uuid,version,type,data with a tab between entries and none after the last.
	 * Example: two entries give "u1,3,1,D1\tu2,5,2,D2"; an empty list gives "".
	 */
	public String transformListToString(List<Backupcontentobj> list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {

			Backupcontentobj backupObj = list.get(i);
			sb.append((backupObj.getUuid() + ","));
			sb.append((backupObj.getVersion() + ","));
			sb.append((backupObj.getType() + ","));
			if (i == list.size() - 1) {
				sb.append(backupObj.getData());
			} else {
				sb.append(backupObj.getData() + "\t");
			}
		}
		return sb.toString();
	}
	
	public interface GetUserInfoCallBack{
		public void callback();
		
	}
	public interface InitedCardInfoCallBack{
		public void callback();
		
	}
	/**
	 * Lets the caller drive a progress dialog around the export and learn which of the four
	 * outcomes occurred.
	 */
	public interface ExportCardCallBack{
		public void showXcxDialog();
		public void noCard();
		public void noEmailFormat();
		public void hideXcxDialog();
		public void onSuccess(ResponseInfoV2 mPostBasic);
		public void onFailure(int statusCode);
	}
	/**
	 * Receives 1 with the refreshed UserInfo on success, or 0 with null otherwise.
	 */
	public interface RLCallback {
		public void callback(int code,UserInfo userInfo);
		
	}
}
