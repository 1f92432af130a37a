/*
 * Looks for temp_errorlog.txt in the error log directory and renames it with a timestamp prefix.
 * The renamed file is uploaded on the main thread for the current user. The file is deleted on a
 * background pool only when the server replies with errorcode 1. Without a user uid nothing is
 * sent and the renamed file stays on disk. Gson, created for each intent, parses the server reply
 * inside the upload handler.
 */
package com.telvano.contactcard.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.text.TextUtils;

import com.telvano.contactcard.bean.bean_v2.req.ErrorLogV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.FileUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.error.ErrorFileUploadUtil;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

/**
 * 删除错误日志
 */
public class DeleteErrorFileService extends IntentService {

	/**
	 * Assigned in onHandleIntent and read later by parseResponse in the upload handler.
	 */
	private Gson gson;

	public DeleteErrorFileService() {
		super("DeleteErrorFileService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service runs in the foreground under id 1 until onDestroy removes it.
		startForeground(1, new Notification());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		gson = new Gson();
		deleteErrorLogFile();
	}

	private void deleteErrorLogFile() {
		try {
			File errorLogFileDir = new File(DirectoryContances.SD_CARD_ERR_LOG_PATH);
			if (!errorLogFileDir.exists()) {
				// A directory that was just created holds no log, so the existence check below
				// fails and only a message is logged.
				errorLogFileDir.mkdirs();
			}

			File errorLogFile = new File(errorLogFileDir, "temp_errorlog.txt");
			String fileStr = errorLogFile.getAbsolutePath();
			boolean isCunZai = FileUtils.fileIsExists(fileStr);
			if (isCunZai) {//只要有bug发生,立刻上传相应错误日志(此处的"上传"动作是系统在后台"悄悄地"自动处理的)
				// The prefix has one-second resolution, so two renames within the same second
				// would produce the same name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss_");
				String path = sdf.format(new Date());
				String paths = path + "errorLogFile.txt";
				final File newPath = new File(errorLogFileDir, paths);
				// Renaming first frees temp_errorlog.txt for new logs, and only the renamed copy
				// is uploaded or deleted. If renameTo fails, nothing is uploaded and the temp file
				// keeps its name.
				boolean isRename = errorLogFile.renameTo(newPath);
				if (isRename) {
					LogUtil.i("@@@deleteErrorFile: 文件名称修改成功,文件名：" + newPath.getName());
					LogUtil.i("@@@deleteErrorFile: 错误文件存在!");
					// The upload is only queued on the UI thread, so the "already reported" log
					// below means it was scheduled, not that it finished.
					CommonUtil.runOnUiThead(new Runnable() {
						@Override
						public void run() {
							updateErrorLogFile(newPath);
						}
					});
					LogUtil.i("@@@deleteErrorFile:错误文件已经上报!");
				} else {
					LogUtil.i("@@@deleteErrorFile: 文件名称修改失败!");
				}
			} else {
				LogUtil.i("@@@deleteErrorFile:错误文件不存在!");
			}
		} catch (Exception e) {
			LogUtil.i("@@@deleteErrorFile:IOException");
		}
	}

	private void updateErrorLogFile(final File errorLogFile) {
		// An empty uid means no user to attribute the log to, so no request is made.
		String uid = CommonUtil.getUserUid(this);
		if (!TextUtils.isEmpty(uid)) {
			ErrorLogV2 errorLogV2 = new ErrorLogV2("10000", uid, errorLogFile, CommonUtil.systemTime());
			ErrorFileUploadUtil.getInstance().uploadErrorFile(this, "https://cards.example/mobile/card/upErrorLogv2", errorLogV2, new BaseJsonHttpResponseHandler<ResponseInfoV2>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ResponseInfoV2 response) {
					LogUtil.i("@@@deleteErrorFile:onSuccess():statusCode = " + statusCode);
					//日志上报成功后，将相应文件删除。不成功的话不删除
					if (response != null) {
						if (response.getErrorcode() == 1) {
							try {
								// Deletion runs on the short pool. A failure to schedule it is
								// ignored, and the "deleted" log still prints.
								ThreadManager.getInstance().createShortPool().execute(new Runnable() {
									@Override
									public void run() {
										FileUtils.deleteFile(errorLogFile.getAbsolutePath());
									}
								});
							} catch (Exception e) {
							}
							LogUtil.i("@@@deleteErrorFile:错误文件已经删除!");
						} else {
							LogUtil.i("@@@deleteErrorFile:response.getErrorcode() = " + response.getErrorcode());
						}
					} else {
						LogUtil.i("@@@deleteErrorFile:response == null");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, ResponseInfoV2 errorResponse) {
					LogUtil.i("@@@deleteErrorFile:onFailure():statusCode = " + statusCode);
				}

				@Override
				protected ResponseInfoV2 parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					LogUtil.i("@@@deleteErrorFile:parseResponse()");
					// Runs for both success and failure bodies. A null or empty body makes Gson
					// return null, which onSuccess reports as response == null.
					return gson.fromJson(rawJsonData, ResponseInfoV2.class);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}

}
