/*
 * Wraps one Baidu LocationClient as a process-wide singleton that keeps fixing the device position
 * and copies each result into static fields on MApplication. init must run first: it builds the
 * client, registers the shared listener and applies the options. Every other method reads the
 * static client, which stays null until then. stop also unregisters the listener, so a restart
 * must go through init again before results reach MApplication.
 */
package com.telvano.contactcard.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telvano.contactcard.ui.main.MApplication;

public class LocationUtil {

	private LocationUtil() {
	}

	/**
	 * Returns the instance that the holder class creates on first use; the JVM's class
	 * initialization makes that creation happen once.
	 */
	public final static LocationUtil getInstance() {
		return LocationUtilHolder.INSTANCE;
	}

	private static class LocationUtilHolder {
		private static final LocationUtil INSTANCE = new LocationUtil();
	}

	public void init() {
		mLocationClient = new LocationClient(MApplication.getContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
	}

	/**
	 * 
	 * 设置定位参数
	 * 
	 */
	private static void initLocation() {
		LocationClientOption option = new LocationClientOption();

		/**
		 * 设置定位模式为高精度
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

		/**
		 * 设置返回经纬度坐标类型为百度经纬度坐标
		 */
		option.setCoorType("bd09ll");

		/**
		 * 设置发起定位请求的间隔，单位ms
		 */
		int span = 1000;
		option.setScanSpan(span);

		/**
		 * 设置需要地址信息
		 */
		option.setIsNeedAddress(true);

		/**
		 * 设置使用gps
		 */
		option.setOpenGps(true);

		/**
		 * 设置当GPS有效时输出GPS结果
		 */
		option.setLocationNotify(true);

		/**
		 * 设置需要位置语义化结果和周边POI
		 */
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);

		/**
		 * 设置在stop的时候杀死定位进程
		 */
		option.setIgnoreKillProcess(false);

		option.SetIgnoreCacheException(false);

		/**
		 * 设置不允许模拟gps
		 */
		option.setEnableSimulateGps(false);

		// Reads the static client, so this only works once init has assigned it.
		mLocationClient.setLocOption(option);
	}

	public void start() {
		mLocationClient.start();
		LogUtil.i("mLocationClient.isStarted() = " + mLocationClient.isStarted());
	}

	public void stop() {
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		LogUtil.i("mLocationClient.isStarted() = " + mLocationClient.isStarted());
	}

	public boolean isStarted() {
		return mLocationClient.isStarted();
	}

	public void requestLocation() {
		mLocationClient.requestLocation();
	}

	/**
	 * Static and shared through the singleton; it is null until init, and each init call replaces
	 * it with a new client.
	 */
	public static LocationClient mLocationClient = null;

	public static BDLocationListener myListener = new MyLocationListener();

	public static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Overwrites the MApplication fields on every delivered fix, so readers see only the
			// latest one.
			MApplication.latitude = location.getLatitude();
			MApplication.longitude = location.getLongitude();
			MApplication.time = location.getTime();
			LogUtil.i("*定位：latitude = " + location.getLatitude());
			LogUtil.i("*定位：longitude = " + location.getLongitude());
			LogUtil.i("*定位：time = " + location.getTime());
			LogUtil.i("*定位：city = " + location.getCity());
		}
	}

}
