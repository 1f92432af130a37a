/*
 * Small helpers for looking up Android resource IDs by name and for converting between
 * "drawable/name" image strings and bare names.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 操作Resources文件下资源的工具类
 * 
 */
public class ResourcesUtils {
	private ResourcesUtils() {

	}

	/** 图片 */
	public static final String TYPE_DRAWABLE = "drawable";

	/** 资源 */
	public static final String TYPE_RAW = "raw";

	/** 根据资源名字获取资源ID */
	public static int getResourceId(Context mContext, String resourcesName, String type) {
		// -1 marks missing input; a name that is not found still comes back as 0 from
		// getIdentifier.
		int id = -1;
		if (mContext != null && !TextUtils.isEmpty(resourcesName) && !TextUtils.isEmpty(type)) {
			id = mContext.getResources().getIdentifier(resourcesName, type, mContext.getPackageName());
		}
		return id;
	}
	
	public static String showSelectImgName(String image){
		// Strips everything up to the first slash, so "drawable/icon" gives "icon"; a string with
		// no slash comes back whole because indexOf returns -1.
		String imname = image.substring(image.indexOf("/")+1);
		return imname;
	}
	
	public static String showDrawableImgName(String image){
		String imname = "drawable"+"/"+image;
		return imname;
	}
}
