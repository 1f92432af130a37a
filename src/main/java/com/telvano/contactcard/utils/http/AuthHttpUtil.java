/*
 * Sends JSON POST requests for many server operations, and each one follows the same steps.
 * Authenticator computes an X-KEY header value from the request object and a fixed key string. One
 * shared Gson turns the same object into JSON. Both then go to HttpUtils.post with an
 * application/json content type. Each send method builds an anonymous BaseJsonHttpResponseHandler
 * that parses the raw reply into its own result class and passes the outcome to a caller-supplied
 * callback interface declared next to it. Callers get the single instance from getInstance, and
 * the methods keep no per-request state in fields.
 */
package com.telvano.contactcard.utils.http;

import android.content.Context;
import android.util.Log;

import com.telvano.contactcard.bean.MResponseInfo;
import com.telvano.contactcard.bean.PostBasic;
import com.telvano.contactcard.bean.QueryCyResult;
import com.telvano.contactcard.bean.StartpageResult;
import com.telvano.contactcard.bean.background.QueryCardBackgroundResult;
import com.telvano.contactcard.bean.backup.response.QueryBackupContentResult;
import com.telvano.contactcard.bean.backup.response.QueryBackupListResult;
import com.telvano.contactcard.bean.backup.response.UploadBackupResult;
import com.telvano.contactcard.bean.card.CardInfoResult;
import com.telvano.contactcard.bean.meeting.QueryMeetingResult;
import com.telvano.contactcard.bean.sync.result.GetSyncDataResult;
import com.telvano.contactcard.bean.sync.result.GetSyncLogResult;
import com.telvano.contactcard.bean.sync.result.SetSyncLogResult;
import com.telvano.contactcard.bean.wx.GetWxCardShareResult;
import com.telvano.contactcard.bean.wx.SetWxCardShareResult;
import com.telvano.contactcard.bean.yzx.QueryYzxResult;
import com.telvano.contactcard.bean.yzx.YzxUpdateTimeObjResult;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.coder.Authenticator;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class AuthHttpUtil {

	/**
	 * Shared by every method. It serializes each outgoing request object, and every anonymous
	 * response handler captures it to deserialize each reply. Changing its configuration therefore
	 * changes both directions for all endpoints at once.
	 */
	private Gson gson;
	/**
	 * Created lazily by getInstance and never cleared, so the same instance and Gson stay for the
	 * life of the process.
	 */
	private static AuthHttpUtil mAuthHttpUtil;

	/**
	 * Private, so getInstance is the only way to obtain an instance. gson is always null on a
	 * freshly built object, so the check always passes and a new Gson is made.
	 */
	private AuthHttpUtil() {
		if (null == gson) {
			gson = new Gson();
		}
	}

	/**
	 * Synchronized so that two threads calling it for the first time cannot each build an
	 * instance. After the first call it only returns the stored one.
	 */
	public static synchronized AuthHttpUtil getInstance() {
		if (null == mAuthHttpUtil) {
			mAuthHttpUtil = new AuthHttpUtil();
		}
		return mAuthHttpUtil;
	}

	/**
	 * 使用配置信息发送基本Json
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 *            http回调
	 */
	public void sendByPOSTBasic(Context ctx, String url, Object entity,
			final AuthHttpBasicCallBack authHttpCallBack) {
		// The header value depends on the request object and on a fixed key string that every
		// method in this class passes unchanged. The entity given here is the same one serialized
		// below, so header and body describe the same data.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		// The computed value goes out under the X-KEY header name, and every send method uses the
		// same name.
		Header h = new BasicHeader("X-KEY", encode);
		// HttpUtils.post takes an array, so any further headers for this request would be added
		// here.
		Header[] hs = new Header[] { h };

		// With default settings Gson leaves out null fields. A request object with an unset field
		// therefore sends JSON without that key at all, rather than a null value.
		String json = gson.toJson(entity);

		// Passed to HttpUtils.post as the content type, separately from the entity.
		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply is handled asynchronously by the handler below, so this method returns before
		// any callback fires.
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<PostBasic>() {

					// The library calls this for both successful and failed replies, and isFailure
					// tells which. The flag is ignored here, so an error body is also parsed as
					// PostBasic and then thrown away in onFailure.
					@Override
					protected PostBasic parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						LogUtil.i("---rawJsonData = " + rawJsonData);
						// Gson returns null for an empty body, so onSuccess can hand a null
						// response to the callback.
						return gson.fromJson(rawJsonData, PostBasic.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, PostBasic response) {
						// Prints the raw reply to standard output, in addition to the LogUtil line
						// written during parsing.
						System.out.println(rawJsonResponse);
						authHttpCallBack.onSuccess(response);
					}

					// Only the status code reaches the caller; the throwable, raw body and parsed
					// error object are dropped. The callback cannot tell apart two failures that
					// share the same code.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							PostBasic errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}

	/**
	 * 使用配置信息发送PostJson
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 *            http回调
	 */
	public void sendByPOST(Context ctx, String url, Object entity,
			final AuthHttpCallBack authHttpCallBack) {
		// Builds header and body exactly as sendByPOSTBasic does. The only differences are the
		// reply class MResponseInfo and the callback type.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posted with the same header array, JSON entity and content type as the other send
		// methods.
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<MResponseInfo>() {

					// isFailure is ignored here too, so failure bodies are parsed into
					// MResponseInfo even though onFailure never passes them on.
					@Override
					protected MResponseInfo parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						LogUtil.i("---rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData, MResponseInfo.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, MResponseInfo response) {
						// The raw reply goes to standard output before the parsed MResponseInfo is
						// handed on.
						System.out.println(rawJsonResponse);
						authHttpCallBack.onSuccess(response);
					}

					// Callers learn only the status code of a failed request.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							MResponseInfo errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	
	
	/**
	 * 使用配置信息获取备份列表
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTAndGetQueryBackupListResult(Context ctx, String url,
			Object entity,
			final AuthHttpCallBackQueryBackupListResult authHttpCallBack) {
		// Same header, JSON body and posting steps as the other send methods, with
		// QueryBackupListResult as the reply class.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryBackupListResult>() {
					// Parses every reply, success or failure, into QueryBackupListResult with the
					// shared Gson.
					@Override
					protected QueryBackupListResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// The BackupList prefix in the log tells these replies apart from those of
						// the other send methods.
						LogUtil.i("BackupList:rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData,
								QueryBackupListResult.class);
					}

					// Unlike sendByPOSTBasic and sendByPOST, no raw reply is printed here; the
					// parsed list result goes straight to the callback.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							QueryBackupListResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// The parsed error object is discarded, and the callback sees only statusCode.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryBackupListResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * 使用配置信息获取备份具体某一项
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTAndGetQueryBackupContentResult(Context ctx,
			String url, Object entity,
			final AuthHttpCallBackQueryBackupContentResult authHttpCallBack) {
		// Follows the same steps as sendByPOSTAndGetQueryBackupListResult; only the reply class
		// and callback type differ.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryBackupContentResult>() {
					// Converts the reply body into QueryBackupContentResult whatever the outcome
					// of the request.
					@Override
					protected QueryBackupContentResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// Logged with a BackupContent prefix so that content replies can be found
						// separately from list replies.
						LogUtil.i("BackupContent:rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData,
								QueryBackupContentResult.class);
					}

					// Forwards the parsed content result without any extra logging.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							QueryBackupContentResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// Only statusCode is forwarded; the error body parsed above is not used.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryBackupContentResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * 使用配置信息进行上传备份操作
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTAndGetUploadBackupResult(Context ctx, String url,
			Object entity,
			final AuthHttpCallBackUploadBackupResult authHttpCallBack) {
		// Same steps as the other send methods. The upload content travels inside the JSON body
		// made from entity, and UploadBackupResult is the reply class.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<UploadBackupResult>() {
					// The reply is read as UploadBackupResult for both success and failure bodies.
					@Override
					protected UploadBackupResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// Logged through LogUtil under an UploadBackup prefix.
						LogUtil.i("UploadBackup:rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData,
								UploadBackupResult.class);
					}

					// The parsed upload result is passed on as is.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UploadBackupResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// Only the status code reaches the caller.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UploadBackupResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	
	
	/**
	 * 使用配置信息进行获取颜值信息
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTForQueryYzx(Context ctx, String url, Object entity,
			final AuthHttpCallBackQueryYzxResult authHttpCallBack) {
		// Header, body and post are built as in the other send methods, and replies are read as
		// QueryYzxResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryYzxResult>() {
					// isFailure is not checked, so a failed reply is parsed into QueryYzxResult
					// too.
					@Override
					protected QueryYzxResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// Logs the raw reply with a QueryYzxResult prefix before parsing.
						LogUtil.i("QueryYzxResult:rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData, QueryYzxResult.class);
					}

					// Hands on the parsed QueryYzxResult, which is null if the body was empty.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, QueryYzxResult response) {
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryYzxResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * 使用配置信息获取名片背景信息接口
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTForQueryCardBackground(Context ctx, String url,
			Object entity,
			final AuthHttpCallBackQueryCardBackgroundResult authHttpCallBack) {
		// Same construction as the other send methods, with QueryCardBackgroundResult as the reply
		// class.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryCardBackgroundResult>() {
					// Parses every reply body into QueryCardBackgroundResult.
					@Override
					protected QueryCardBackgroundResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// sendByPOSTForQueryInfo also uses the queryResult prefix, with extra
						// dashes, so lines from the two methods look alike in the log.
						LogUtil.i("queryResult:rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData,
								QueryCardBackgroundResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							QueryCardBackgroundResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// On failure only statusCode is passed to the caller.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryCardBackgroundResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}

	/**
	 * Callback type taken by sendByPOSTBasic. onSuccess receives the parsed PostBasic, which is
	 * null for an empty body, and onFailure receives only the HTTP status code.
	 */
	public interface AuthHttpBasicCallBack {
		void onSuccess(PostBasic response);

		void onFailure(int statusCode);
	}

	/**
	 * Callback type taken by sendByPOST, paired in the same way with MResponseInfo.
	 */
	public interface AuthHttpCallBack {
		void onSuccess(MResponseInfo response);

		void onFailure(int statusCode);
	}
	/**
	 * Callback type for sendByPOSTAndGetQueryBackupListResult; implementers get no error body on
	 * failure.
	 */
	public interface AuthHttpCallBackQueryBackupListResult{
		void onSuccess(QueryBackupListResult response);

		void onFailure(int statusCode);
	}
	/**
	 * Callback type for sendByPOSTAndGetQueryBackupContentResult.
	 */
	public interface AuthHttpCallBackQueryBackupContentResult{
		void onSuccess(QueryBackupContentResult response);

		void onFailure(int statusCode);
	}
	/**
	 * Callback type for sendByPOSTAndGetUploadBackupResult.
	 */
	public interface AuthHttpCallBackUploadBackupResult{
		void onSuccess(UploadBackupResult response);

		void onFailure(int statusCode);
	}
	
	/**
	 * Callback type for sendByPOSTForQueryYzx.
	 */
	public interface AuthHttpCallBackQueryYzxResult{
		void onSuccess(QueryYzxResult response);

		void onFailure(int statusCode);
	}
	/**
	 * Callback type for sendByPOSTForQueryCardBackground.
	 */
	public interface AuthHttpCallBackQueryCardBackgroundResult{
		void onSuccess(QueryCardBackgroundResult response);

		void onFailure(int statusCode);
	}
	
	
	/**
	 * 使用配置信息获取名片信息
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTForQueryInfo(Context ctx, String url,
			Object entity, final AuthHttpCallBackQueryInfoResult authHttpCallBack) {
		// Builds header and JSON body as the other methods do, and the reply is read as
		// CardInfoResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<CardInfoResult>() {
					// Parses success and failure bodies alike into CardInfoResult.
					@Override
					protected CardInfoResult parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// The trailing dashes mark where the raw body ends in the log line.
						LogUtil.i("---queryResult:rawJsonData = " + rawJsonData+"---");
						return gson.fromJson(rawJsonData,
								CardInfoResult.class);
					}

					// Passes the parsed card result on without printing it.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							CardInfoResult response) {
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							CardInfoResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}

	/**
	 * Callback type for sendByPOSTForQueryInfo; onSuccess gets the CardInfoResult parsed above.
	 */
	public interface AuthHttpCallBackQueryInfoResult{
		void onSuccess(CardInfoResult response);

		void onFailure(int statusCode);
	}
	

	/**
	 * 使用配置信息进行获取颜值信息updatetime
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTForQueryYzxUpdateTime(Context ctx, String url, Object entity,
			final AuthHttpCallBackQueryYzxUpdateTime authHttpCallBack) {
		// Same header and body steps as the other methods, with YzxUpdateTimeObjResult as the
		// reply class.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<YzxUpdateTimeObjResult>() {
					// isFailure is ignored, so the error body is parsed into
					// YzxUpdateTimeObjResult as well.
					@Override
					protected YzxUpdateTimeObjResult parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						// Uses the same unprefixed log text as sendByPOSTBasic, sendByPOST and
						// sendByPOSTForQueryStartpage, so the log prefix alone does not tell these
						// replies apart.
						LogUtil.i("---rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData, YzxUpdateTimeObjResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, 
							String rawJsonResponse,
							YzxUpdateTimeObjResult response) {
						// Prints the raw reply to standard output before forwarding it, like
						// sendByPOSTBasic.
						System.out.println(rawJsonResponse);
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							YzxUpdateTimeObjResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	
	/**
	 * Callback type for sendByPOSTForQueryYzxUpdateTime.
	 */
	public interface AuthHttpCallBackQueryYzxUpdateTime{
		void onSuccess(YzxUpdateTimeObjResult response);

		void onFailure(int statusCode);
	}

	
	
	
	/**
	 * 使用配置信息获取启动页信息
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTForQueryStartpage(Context ctx, String url, Object entity,
			final AuthHttpCallBackQueryStartpageResult authHttpCallBack) {
		// Header and body are built as in the other send methods, and replies are read as
		// StartpageResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<StartpageResult>() {
					// Parses both successful and failed replies into StartpageResult.
					@Override
					protected StartpageResult parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						LogUtil.i("---rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData, StartpageResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, 
							String rawJsonResponse,
							StartpageResult response) {
						// The raw reply is printed to standard output, then the parsed result is
						// forwarded.
						System.out.println(rawJsonResponse);
						authHttpCallBack.onSuccess(response);
					}

					// A failed request here reports only its status code.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							StartpageResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTForQueryStartpage.
	 */
	public interface AuthHttpCallBackQueryStartpageResult{
		void onSuccess(StartpageResult response);

		void onFailure(int statusCode);
	}

	
	
	
	/**
	 * 设置微信分享
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTSetWxCardShare(Context ctx, String url, Object entity,
			final AuthHttpCallSetWxCardShareResult authHttpCallBack) {
		// Same steps as the other send methods, and replies are read as SetWxCardShareResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<SetWxCardShareResult>() {
					// No logging here: the reply is parsed straight into SetWxCardShareResult, for
					// success and failure bodies alike.
					@Override
					protected SetWxCardShareResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData, SetWxCardShareResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, SetWxCardShareResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// Only the status code is reported on failure.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							SetWxCardShareResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	
	
	/**
	 * Callback type for sendByPOSTSetWxCardShare.
	 */
	public interface AuthHttpCallSetWxCardShareResult{
		void onSuccess(SetWxCardShareResult response);

		void onFailure(int statusCode);
	}

	
	/**
	 * 获得微信分享
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTGetWxCardShare(Context ctx, String url, Object entity,
			final AuthHttpCallGetWxCardShareResult authHttpCallBack) {
		// Same construction as sendByPOSTSetWxCardShare, with GetWxCardShareResult as the reply
		// class.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<GetWxCardShareResult>() {
					// Parses without logging, like the set variant above.
					@Override
					protected GetWxCardShareResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData, GetWxCardShareResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, GetWxCardShareResult response) {
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							GetWxCardShareResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTGetWxCardShare.
	 */
	public interface AuthHttpCallGetWxCardShareResult{
		void onSuccess(GetWxCardShareResult response);

		void onFailure(int statusCode);
	}

	
	/**
	 * 获取会议
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTMyMeeting(Context ctx, String url, Object entity,
			final AuthHttpCallMyMeetingResult authHttpCallBack) {
		// Same header and body steps as the other methods, and replies become QueryMeetingResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryMeetingResult>() {
					// Parses every reply into QueryMeetingResult without logging it.
					@Override
					protected QueryMeetingResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData,
								QueryMeetingResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, QueryMeetingResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// Failure passes only statusCode to the caller.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryMeetingResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTMyMeeting.
	 */
	public interface AuthHttpCallMyMeetingResult{
		void onSuccess(QueryMeetingResult response);

		void onFailure(int statusCode);
	}
	
	
	/**
	 * 查询小程序名片
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTQueryXcxcard(Context ctx, String url, Object entity,
			final AuthHttpCallQueryCyResult authHttpCallBack) {
		// Same steps as the other send methods. The reply class is QueryCyResult and the callback
		// type is AuthHttpCallQueryCyResult, neither named after this method.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<QueryCyResult>() {
					// Parses every reply into QueryCyResult without logging it.
					@Override
					protected QueryCyResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData,
								QueryCyResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, QueryCyResult response) {
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							QueryCyResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTQueryXcxcard.
	 */
	public interface AuthHttpCallQueryCyResult{
		void onSuccess(QueryCyResult response);

		void onFailure(int statusCode);
	}
	
	
	/**
	 * 设置同步日志
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTSetSyncLog(Context ctx, String url, Object entity,
			final AuthHttpCallSetSyncLogResult authHttpCallBack) {
		// Same header and body steps as the other methods, and replies are read as
		// SetSyncLogResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<SetSyncLogResult>() {
					// No log line: the body goes straight to Gson as SetSyncLogResult.
					@Override
					protected SetSyncLogResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData,
								SetSyncLogResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, SetSyncLogResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// Only the status code is forwarded.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							SetSyncLogResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTSetSyncLog.
	 */
	public interface AuthHttpCallSetSyncLogResult{
		void onSuccess(SetSyncLogResult response);

		void onFailure(int statusCode);
	}

	
	
	/**
	 * 获取同步日志
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTGetSyncLog(Context ctx, String url, Object entity,
			final AuthHttpCallGetSyncLogResult authHttpCallBack) {
		// Built like sendByPOSTSetSyncLog, but replies are read as GetSyncLogResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<GetSyncLogResult>() {
					// Parses every reply into GetSyncLogResult without logging.
					@Override
					protected GetSyncLogResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return gson.fromJson(rawJsonData,
								GetSyncLogResult.class);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, GetSyncLogResult response) {
						authHttpCallBack.onSuccess(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							GetSyncLogResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	/**
	 * Callback type for sendByPOSTGetSyncLog.
	 */
	public interface AuthHttpCallGetSyncLogResult{
		void onSuccess(GetSyncLogResult response);

		void onFailure(int statusCode);
	}

	
	
	
	/**
	 * 获取同步数据
	 * 
	 * @param ctx
	 * @param url
	 * @param entity
	 * @param authHttpCallBack
	 */
	public void sendByPOSTGetSyncData(Context ctx, String url, Object entity,
			final AuthHttpCallGetSyncDataResult authHttpCallBack) {
		// Same header and body steps as the other methods, and replies become GetSyncDataResult.
		String encode = Authenticator.getAuthenticator(entity, "Q1RPV08xMjM=");

		Header h = new BasicHeader("X-KEY", encode);
		Header[] hs = new Header[] { h };

		String json = gson.toJson(entity);

		String application_json = "application/json";

		HttpEntity s = null;

		try {
			s = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(ctx, url, hs, s, application_json,
				new BaseJsonHttpResponseHandler<GetSyncDataResult>() {
					@Override
					protected GetSyncDataResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						// The only handler here that logs through android.util.Log directly, under
						// the tag TAG, instead of through LogUtil or standard output.
						Log.i("TAG", "rawJsonData = " + rawJsonData);
						return gson.fromJson(rawJsonData,
								GetSyncDataResult.class);
					}

					// Passes the parsed sync data on unchanged.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, GetSyncDataResult response) {
						authHttpCallBack.onSuccess(response);
					}

					// The error body and throwable are dropped here, as in every other handler in
					// this class.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							GetSyncDataResult errorResponse) {
						authHttpCallBack.onFailure(statusCode);
					}
				});
	}
	
	/**
	 * Callback type for sendByPOSTGetSyncData; like every callback here, its onFailure receives
	 * only the status code.
	 */
	public interface AuthHttpCallGetSyncDataResult{
		void onSuccess(GetSyncDataResult response);

		void onFailure(int statusCode);
	}

}
