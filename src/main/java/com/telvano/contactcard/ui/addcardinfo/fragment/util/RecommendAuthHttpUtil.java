/*
 * Sends the card-cover queries for RecommendNewFragment and hands successful results back to it
 * through two callback interfaces. The constructor checks which of the interfaces the fragment
 * implements and keeps it as the matching listener, leaving the other null. queryCardBackgroundV2
 * goes through HttpUtilsV2, while queryCardBackground and queryHotCardBackground go through
 * AuthHttpUtil. Each passes the background list to its listener only when the error code is 1, and
 * otherwise shows a toast or just logs.
 */
package com.telvano.contactcard.ui.addcardinfo.fragment.util;

import android.content.Context;

import com.telvano.contactcard.bean.background.Backgroundinfo;
import com.telvano.contactcard.bean.background.QueryCardBackgroundResult;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.addcardinfo.fragment.RecommendNewFragment;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.util.ArrayList;

/**
 * 推荐封面界面HTTP像服务器请求返回接口
 *
 */
public class RecommendAuthHttpUtil {
	
	/**
	 * Set only when the fragment implements OnQueryRecommendAuthHttp; used by
	 * queryCardBackgroundV2 and queryCardBackground.
	 */
	private OnQueryRecommendAuthHttp onMenuClickListener;
	/**
	 * Set only when the fragment implements OnQueryHotRecommendAuthHttp; used only by
	 * queryHotCardBackground.
	 */
	private OnQueryHotRecommendAuthHttp onMenuHotClickListener;
	
	/**
	 * The parameter is typed as RecommendNewFragment, so each instanceof test is settled by which
	 * interfaces that class implements; a missing one only logs and leaves its listener null.
	 */
	public RecommendAuthHttpUtil(RecommendNewFragment recommendNewFragment){
		if(recommendNewFragment instanceof OnQueryRecommendAuthHttp){
			LogUtil.i("ctx属于OnQueryRecommendAuthHttp");
			this.onMenuClickListener=(OnQueryRecommendAuthHttp)recommendNewFragment;
		}else{
			LogUtil.i("ctx不属于OnQueryRecommendAuthHttp");
		}
		if(recommendNewFragment instanceof OnQueryHotRecommendAuthHttp){
			LogUtil.i("ctx属于OnQueryHotRecommendAuthHttp");
			this.onMenuHotClickListener=(OnQueryHotRecommendAuthHttp)recommendNewFragment;
		}else{
			LogUtil.i("ctx不属于OnQueryHotRecommendAuthHttp");
		}
	}
	
	/**
	 * 请求服务器获取名片封面
	 * @param ctx
	 * @param Url
	 */
	public void queryCardBackgroundV2(Context ctx, String Url, Object post) {
		HttpUtilsV2.getInstance().yzcApiReq(ctx, Url, post,
				new HttpUtilsV2.HttpCallBack() {
					public void onSuccess(ResponseInfoV2 mPostBasic) {
						// Code 1 means success, and any other code shows the server's own error
						// message; a missing listener here shows the generic network toast instead
						// of being logged.
						if (mPostBasic.getErrorcode() == 1) {
							if (onMenuClickListener != null) {
								LogUtil.i("onSuccess");
								onMenuClickListener.onQueryCardSuccess(mPostBasic.getBackground());
							} else {
								ToastUtils.show("服务器错误或网络不给力");
							}
						} else {
							ToastUtils.show(mPostBasic.getErrormessage());
						}
					}

					public void onFailure(int statusCode) {
						ToastUtils.show("服务器错误或网络不给力");
					}
				});
	}
	/**
	 * 请求服务器获取名片封面
	 * @param ctx
	 * @param url
	 * @param post
	 */
	public void queryCardBackground(Context ctx, String url, Object post) {
		AuthHttpUtil.getInstance().sendByPOSTForQueryCardBackground(ctx, url, post, new AuthHttpUtil.AuthHttpCallBackQueryCardBackgroundResult() {

			@Override
			public void onSuccess(QueryCardBackgroundResult mResponseInfo) {
				// A null response is only logged, with no toast; code 999 and every other code
				// except 1 show the same message.
				if (mResponseInfo != null) {
					if (mResponseInfo.getErrorcode() == 1) {
						if (onMenuClickListener != null) {
							LogUtil.i("onSuccess");
							onMenuClickListener.onQueryCardSuccess(mResponseInfo.getBackground());
						} else {
							LogUtil.i("OnQueryRecommendAuthHttp为null");
						}
					} else if (mResponseInfo.getErrorcode() == 999) {
						LogUtil.i("系统或网络错误");
						ToastUtils.show("系统或网络错误");
					} else {
						LogUtil.i("系统或网络错误");
						ToastUtils.show("系统或网络错误");
					}
				} else {
					LogUtil.i("mResponseInfo为null");
				}
			}

			@Override
			public void onFailure(int statusCode) {
				// Request failures only log and toast; no listener is called, so the fragment gets
				// no failure callback.
				LogUtil.i("statusCode = " + statusCode);
				ToastUtils.show("系统或网络错误");
			}
		});
	}
	/**
	 * 请求服务器获取热门封面
	 * @param ctx
	 * @param url
	 * @param post
	 */
	public void queryHotCardBackground(Context ctx, String url, Object post) {
		// Same handling as queryCardBackground, but results go to the hot-cover listener.
		AuthHttpUtil.getInstance().sendByPOSTForQueryCardBackground(ctx, url, post, new AuthHttpUtil.AuthHttpCallBackQueryCardBackgroundResult() {

			@Override
			public void onSuccess(QueryCardBackgroundResult mResponseInfo) {
				if (mResponseInfo != null) {
					if (mResponseInfo.getErrorcode() == 1) {
						if (onMenuHotClickListener != null) {
							LogUtil.i("onSuccess");
							onMenuHotClickListener.onQueryHotCardSuccess(mResponseInfo.getBackground());
						} else {
							LogUtil.i("OnQueryHotRecommendAuthHttp为null");
						}
					} else if (mResponseInfo.getErrorcode() == 999) {
						LogUtil.i("系统或网络错误");
						ToastUtils.show("系统或网络错误");
					} else {
						LogUtil.i("系统或网络错误");
						ToastUtils.show("系统或网络错误");
					}
				} else {
					LogUtil.i("mResponseInfo为null");
				}
			}

			@Override
			public void onFailure(int statusCode) {
				LogUtil.i("statusCode = " + statusCode);
				ToastUtils.show("系统或网络错误");
			}
		});
	}
	/**
	 * 推荐封面界面HTTP像服务器请求返回接口
	 *
	 */
	public interface OnQueryRecommendAuthHttp {
		/** 查询名片背景 **/
		void onQueryCardSuccess(ArrayList<Backgroundinfo> list);
	}
	/**
	 * 推荐封面界面HTTP像服务器请求返回接口
	 *
	 */
	public interface OnQueryHotRecommendAuthHttp {
		/** 查询名片背景 **/
		void onQueryHotCardSuccess(ArrayList<Backgroundinfo> list);
	}
}
