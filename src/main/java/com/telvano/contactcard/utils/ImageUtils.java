/*
 * Configures the Universal Image Loader singleton and builds the display-option presets that
 * callers pass when showing remote images. It also decodes bundled drawables at low memory cost
 * and posts image files to the server. imageLoaderConfiguration must run on the singleton first,
 * because displayImage and both clear methods go through ImageLoader.getInstance() and depend on
 * that configuration. Each options method builds a fresh DisplayImageOptions and shares no state
 * with the others. Each upload method follows one shape: check the file exists, fill RequestParams
 * with an app id, a card or user key, the file as "icon" and a timestamp, then hand them with the
 * caller's handler to HttpUtils.post.
 */
package com.telvano.contactcard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.http.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络图片加载、本地图片修改及相关工具。
 */

public class ImageUtils {
	

//	=======================================图片缓存配置 核心程序==========================================

	public static void imageLoaderConfiguration(Context context) {
		
		// StorageUtils resolves this relative path to a folder owned by the app, and it becomes
		// the root of the disc cache. The default options built next apply whenever displayImage
		// is called without options. They fade in over 300 ms whether the bitmap came from
		// network, disc or memory, honour EXIF rotation, stretch to the target size and decode at
		// RGB_565. RGB_565 takes 2 bytes per pixel, so a 480 by 800 image costs 768,000 bytes
		// instead of 1,536,000 at ARGB_8888.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"contactcard/cache");// 获取到缓存的目录地址
		
		// 创建配置ImageLoader(可以不用配置)
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				.displayer(
						new FadeInBitmapDisplayer(300, true, true, true)) // 设置显示动画时间
				// 设置常用的图片压缩类型
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// A weak-reference memory cache lets the VM reclaim bitmaps under memory pressure. Files
		// are scaled to fit 480 by 800 and re-encoded as JPEG at quality 100 before being written
		// to disc. The disc cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes. Five worker
		// threads at priority NORM_PRIORITY - 1 = 4 take tasks in arrival order. init on the
		// singleton takes effect once, and the loader keeps the first configuration it receives.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 默认显示选项
				.defaultDisplayImageOptions(defaultOptions)
				// 内存缓存
				.memoryCache(new WeakMemoryCache())
				// 图片缓存的最大宽度和高度
				.discCacheExtraOptions(480, 800, CompressFormat.JPEG, 100, null)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 100 * 1024 * 1024))
				// 硬盘缓存的最大值
				.discCacheSize(100 * 1024 * 1024)
				// 硬盘缓存的文件数量
				.discCacheFileCount(Integer.MAX_VALUE)
				// 使用哈希码生成缓存文件名
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)// 设置图片下载和显示的工作队列排序
				.threadPoolSize(5) // 线程池内线程的个数
				.threadPriority(Thread.NORM_PRIORITY - 1) // 设置当前线程的优先级
				.writeDebugLogs() // 打印调试日志
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Avatar preset: defaulthead stands in while loading, for an empty URI and on failure.
	 * Resetting the view before each load stops a reused view from showing its previous image.
	 * EXACTLY scales the bitmap down to the view size, and RoundedBitmapDisplayer rounds its
	 * corners with a 20 px radius.
	 */
	public static DisplayImageOptions displayImageOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片URL或者是空
				.showImageForEmptyUri(R.drawable.defaulthead)
				// 设置图片加载失败的图片
				.showImageOnFail(R.drawable.defaulthead)
				// 设置加载图片时显示的图片
				.showImageOnLoading(R.drawable.defaulthead)
				// 设置加载前是否重置view显示
				.resetViewBeforeLoading(true)
				// 设置是否在磁盘缓存
				.cacheOnDisc(true)
				// 设置是否在内存缓存
				.cacheInMemory(true)
				// 设置是否图片以原有比例来显示
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码配置
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置加载显示图片的显示方式图片渐变显示，圆角显示等
				.displayer(new RoundedBitmapDisplayer(20)).build();

		return options;
	}

	/**
	 * 加载内置资源drawable，以RGB_565解码减小内存占用
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// Decodes a bundled resource at RGB_565, 2 bytes per pixel. The purgeable and shareable
		// flags only matter on platform releases that still honour them.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The bitmap is computed before finally closes the stream, so the stream is closed both on
		// success and when decoding throws. decodeStream returns null for undecodable data, and
		// that null reaches the caller.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeQuietly(is);
		}
	}

	
//	=======================================图片加载配置==========================================

	/** 加载相关配置 */
	public static DisplayImageOptions optionsInfo() {
		
		// General preset that keeps full ARGB_8888 colour, 4 bytes per pixel. IN_SAMPLE_POWER_OF_2
		// shrinks large sources by sample sizes such as 2 or 4, and loading starts after a 20 ms
		// delay.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(20) 
				.build();
		
		return options;
	}

	/** 加载相关配置 */
	public static DisplayImageOptions optionsInfo2() {
		
		// Unlike optionsInfo, this preset clears the view before loading and may subsample by any
		// whole number, such as 3. It decodes at RGB_565 and waits 50 ms before loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)//和上面的方法的解码是不一样的
				.delayBeforeLoading(50) // 延时
				.build();
		
		return options;
	}

	/** 启动页面 加载相关配置 */
	public static DisplayImageOptions optionsInfoSplash() {
		
		// The white drawable fills the loading, empty and failure states, so the start screen
		// shows no error icon. No delay is set.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.white)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.white)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.white)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		
		return options;
	}

	/** 背景图片 加载相关配置 */
	public static DisplayImageOptions optionsInfoMyBg() {
		
		// default_bg fills every placeholder state. EXACTLY_STRETCHED scales both up and down to
		// the target size, so a small source still fills the background.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_bg)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_bg)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(20) 
				.build();
		
		return options;
	}

	/** 加载相关配置，不缓存 */
	public static DisplayImageOptions optionsInfoBg() {
		
		// Neither cacheInMemory nor cacheOnDisc is called, so caching follows the builder's
		// defaults. The placeholders, sampling, ARGB_8888 decoding and 20 ms delay match
		// optionsInfo.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置常用的图片压缩类型
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(20)
				.build();
		
		return options;
	}

	/** 加载相关配置，不缓存 */
	public static DisplayImageOptions optionsInfoIcon() {
		
		// Icon preset with no cache calls; EXACTLY scales down to the view size and RGB_565 halves
		// memory against ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(20)
				.build();
		
		return options;
	}

	/**
	 * Same as optionsInfoIcon except for ARGB_4444, which keeps an alpha channel at 2 bytes per
	 * pixel by lowering colour depth.
	 */
	public static DisplayImageOptions optionsARGB4444() {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.fav_no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.photo_download_failed_samll)
				// 设置图片加载/解码之前是否重置视图的显示状态
				.resetViewBeforeLoading(false)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(false)
				// 设置常用的图片压缩类型
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.delayBeforeLoading(20)
				.build();
		
		return options;
	}

	/**
	 * Disc caching is on but memory caching is off, so each display decodes again from disc. The
	 * view is not reset, and the old image stays until the new one fades in over 10 ms.
	 */
	public static DisplayImageOptions displayImageOptionsGradient() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片URL或者是空
				.showImageForEmptyUri(R.drawable.defaulthead)
				// 设置图片加载失败的图片
				.showImageOnFail(R.drawable.defaulthead)
				// 设置加载图片时显示的图片
				.showImageOnLoading(R.drawable.defaulthead)
				// 设置加载前是否重置view显示
				.resetViewBeforeLoading(false)
				// 设置是否在磁盘缓存
				.cacheOnDisc(true)
				// 设置是否在内存缓存
				.cacheInMemory(false)
				// 设置是否图片以原有比例来显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片的解码配置
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置加载显示图片的显示方式图片渐变显示，圆角显示等
				.displayer(new FadeInBitmapDisplayer(10)).build();

		return options;
	}
	
	/** 
	 * 从网络加载图片使用的方法1
	 * @param uri  图片路径
	 * @param imageview  显示图片的控件
	 * @param options  配置载入图片的相关信息
	 */
	public static void displayImage(String uri, ImageView imageview, DisplayImageOptions options) {

		// Loading runs on the worker pool set up at init, and the view gets the loading
		// placeholder first.
		ImageLoader.getInstance().displayImage(uri, imageview, options);
	}
	
	/**
	 * 显示网络图片，使用默认配置
	 */
	public static void displayImage(String uri, ImageView imageview) {

		// With no options argument, the loader falls back to the defaultDisplayImageOptions
		// registered at init.
		ImageLoader.getInstance().displayImage(uri, imageview);
	}

	/**
	 * 上传卡片头像，按卡片uid。
	 */
	  public static void upCardHeadV2 (String uid, File imageFile, ResponseHandlerInterface responseHandler) {
		 
		    // A missing file ends the call with only a console line, so responseHandler is never
		    // called. A null imageFile throws NullPointerException here.
		    if(!imageFile.exists()){
		      System.out.println("文件不存在");
		      return;
		    }
		    System.out.println(imageFile.getAbsolutePath()+"---"+imageFile.getName());
		    String url = "https://cardapp.example/mobile/card/upCardHeadv2";
		    RequestParams params = new RequestParams();
		    params.put("appid","YOUR_APP_ID");
		    params.put("uid",uid); //卡片uid
		    // If attaching the file throws FileNotFoundException, the trace is printed and the
		    // post below still goes out without the icon part.
		    try {
			    params.put("icon",imageFile,"image/jpeg");
		    } catch (FileNotFoundException  e) {
			    e.printStackTrace ();
		    }
		    // The timestamp comes from CommonUtil.systemTime, not System.currentTimeMillis as in
		    // the other upload methods.
		    params.put ("systime",CommonUtil.systemTime ());
		    HttpUtils.post (url, params, responseHandler);
	  }
	
	/**
	 * 上传卡片头像。
	 */
	  public static void uploadImage (String jid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    // Follows the upCardHeadV2 flow but sends the mobile key instead of a card uid, with a
		    // long millisecond timestamp.
		    if (!imageFile.exists ())
		    {
			      System.out.println ("文件不存在");
			      return;
		    }
		    System.out.println (imageFile.getAbsolutePath () + "---" + imageFile.getName ());
		    String url = "https://cardapp.example/mobile/card/upCardHead";
		    RequestParams params = new RequestParams ();
		    params.put ("appid", "YOUR_APP_ID");
		    params.put ("mobile", jid);
		    try
		    {
			    params.put ("icon", imageFile, "image/jpeg");
		    } catch (FileNotFoundException e)
		    {
			    e.printStackTrace ();
		    }
		    params.put ("systime", System.currentTimeMillis ());
		    HttpUtils.post (url, params, responseHandler);
	  }
	  
	  /**
	   * 上传图片至cardOcr接口。
	   */
	  public static void uploadImage2 (String jid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    // Same parameters as uploadImage, posted to the cardOcr endpoint.
		    if (!imageFile.exists ())
		    {
			      System.out.println ("文件不存在");
			      return;
		    }
		    System.out.println (imageFile.getAbsolutePath () + "---" + imageFile.getName ());
		    String url = "https://cardapp.example/mobile/card/cardOcr";
		    RequestParams params = new RequestParams ();
		    params.put ("appid", "YOUR_APP_ID");
		    params.put ("mobile", jid);
		    try
		    {
			    params.put ("icon", imageFile, "image/jpeg");
		    } catch (FileNotFoundException e)
		    {
			    e.printStackTrace ();
		    }
		    params.put ("systime", System.currentTimeMillis ());
		    HttpUtils.post (url, params, responseHandler);
	  }
	  
	  /**
	   * 上传图片至cardOcrv2接口，按卡片uid。
	   */
	  public static void cardOcrV2 (String uid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    // Keyed by uid like upCardHeadV2, but posted to the cardOcrv2 endpoint with a
		    // millisecond timestamp.
		    if (!imageFile.exists ())
		    {
			      System.out.println ("文件不存在");
			      return;
		    }
		    System.out.println (imageFile.getAbsolutePath () + "---" + imageFile.getName ());
		    String url = "https://cardapp.example/mobile/card/cardOcrv2";
		    RequestParams params = new RequestParams ();
		    params.put ("appid", "YOUR_APP_ID");
		    params.put ("uid", uid); //卡片uid
		    try
		    {
			    params.put("icon",imageFile,"image/jpeg");
		    } catch (FileNotFoundException e)
		    {
			    e.printStackTrace ();
		    }
		    params.put ("systime", System.currentTimeMillis ());
		    HttpUtils.post (url, params, responseHandler);
	  }
	  
	  /**
	   * User-avatar upload keyed by mobile, with the same early return on a missing file.
	   */
	  public static void uploadIconImage (String jid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    if (!imageFile.exists ())
		    {
			      System.out.println ("文件不存在");
			      return;
		    }
		    System.out.println (imageFile.getAbsolutePath () + "---" + imageFile.getName ());
		    String url = "https://cardapp.example/mobile/user/upUserHead";
		    RequestParams params = new RequestParams ();
		    params.put ("appid", "YOUR_APP_ID");
		    params.put ("mobile", jid);
		    try
		    {
			    params.put ("icon", imageFile, "image/jpeg");
		    } catch (FileNotFoundException e)
		    {
			    e.printStackTrace ();
		    }
		    params.put ("systime", System.currentTimeMillis ());
		    HttpUtils.post (url, params, responseHandler);
	  }
	  
	  /**
	   * 上传用户头像，按uid。
	   */
	  public static void upUserHeadV2 (String uid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    // User-avatar upload keyed by uid instead of mobile.
		    if (!imageFile.exists ())
		    {
			      System.out.println ("文件不存在");
			      return;
		    }
		    System.out.println (imageFile.getAbsolutePath () + "---" + imageFile.getName ());
		    String url = "https://cardapp.example/mobile/user/upUserHeadv2";
		    RequestParams params = new RequestParams ();
		    params.put ("appid", "YOUR_APP_ID");
		    params.put ("uid", uid);
		    try
		    {
			    params.put ("icon", imageFile, "image/jpeg");
		    } catch (FileNotFoundException e)
		    {
			    e.printStackTrace ();
		    }
		    // The timestamp is turned into a String by concatenation before being put; the other
		    // upload methods put the long.
		    params.put ("systime", System.currentTimeMillis () + "");
		    HttpUtils.post (url, params, responseHandler);
	  }
	
	/**
	 * Both clear methods act on the shared singleton, so imageLoaderConfiguration must have run
	 * first.
	 */
	public static void clearMemoryCache(){
		
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Removes the files under the cache folder chosen at init, so later loads must fetch again
	 * unless the image is still in memory.
	 */
	public static void clearDiscCache(){
		
		ImageLoader.getInstance().clearDiscCache();
	}

//	========================================关于图片本地化的设置=======================================
	
	/** 这里是对bitmap进行一些配置的操作 */
	public static BitmapDrawable setBitmapOptions(Context context, int res) {
		// Decodes the same way as readBitMap, then wraps the bitmap in a BitmapDrawable built with
		// the context's Resources so its density follows the display.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(res);//加载图片资源
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeQuietly(is);
		}
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);	//得到bitmapdrawable对象
		return bd;	//把得到的这个对象返回去
	}

	/**
	 * Close failures are printed and swallowed, so they never replace the decode result or an
	 * exception already leaving the try block.
	 */
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
