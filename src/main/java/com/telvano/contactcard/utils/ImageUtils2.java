/*
 * Configures the Universal Image Loader singleton and supplies display-option presets, wrappers
 * that display and clear cached images, two image uploads and helpers that decode bundled
 * drawables. imageLoaderConfiguration has to run first, because displayImage and both clear
 * methods go through ImageLoader.getInstance() and depend on that configuration. Every preset
 * here, including the defaults, decodes at RGB_565, 2 bytes per pixel. Both uploads check that the
 * file exists, fill RequestParams with an app id, the mobile key, the file as "icon" and a
 * millisecond timestamp, and pass them with the caller's handler to HttpUtils.post.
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
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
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

public class ImageUtils2 {
	

//	=======================================图片缓存配置 核心程序==========================================

	public static void imageLoaderConfiguration(Context context) {
		
		// The cache root sits in a folder owned by the app. The default options built next apply
		// to displayImage calls without options: a 300 ms fade-in from network, disc or memory,
		// EXIF rotation honoured, and stretching to the target size.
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

		// UnlimitedDiscCache sets no size limit of its own. Five worker threads at priority
		// NORM_PRIORITY - 1 = 4 take tasks first in, first out. The singleton keeps the first
		// configuration passed to init.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 默认显示选项
				.defaultDisplayImageOptions(defaultOptions)
				// 内存缓存
				.memoryCache(new WeakMemoryCache())
				// 图片缓存的最大宽度和高度
				.discCacheExtraOptions(10, 10, CompressFormat.PNG, 5, null)
				.discCache(new UnlimitedDiscCache(cacheDir))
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
	 * Avatar preset: defaulthead covers the loading, empty and failure states, and the view is
	 * reset before each load. EXACTLY scales down to the view size, and corners are rounded with a
	 * 20 px radius.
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
		// At RGB_565, a 480 by 800 resource decodes to 768,000 bytes instead of 1,536,000 at
		// ARGB_8888.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The return value is computed before finally runs, so the stream is closed on every path;
		// a null from decodeStream is passed back unchanged.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeStream(is);
		}
	}

	/**
	 * Close failures are printed and swallowed so they do not replace the decoded result or an
	 * exception already in flight.
	 */
	private static void closeStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
//	=======================================图片加载配置==========================================

	/** 加载相关配置 */
	public static DisplayImageOptions optionsInfo() {
		
		// IN_SAMPLE_POWER_OF_2 shrinks large sources by sample sizes such as 2 or 4, and loading
		// starts after a 20 ms delay.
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
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(20) 
				.build();
		
		return options;
	}

	/** 加载相关配置 */
	public static DisplayImageOptions optionsInfo2() {
		
		// Clears the view before loading and may subsample by any whole number, such as 3, with a
		// 50 ms delay.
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
		
		// The white drawable fills every placeholder state, so the start screen shows no error
		// icon, and no delay is set.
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
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		return options;
	}

	/** 背景图片 加载相关配置 */
	public static DisplayImageOptions optionsInfoMyBg() {
		
		// default_bg covers every placeholder state; EXACTLY_STRETCHED scales up as well as down
		// so the background fills its view.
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
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(20) 
				.build();
		
		return options;
	}

	/** 加载相关配置，不缓存 */
	public static DisplayImageOptions optionsInfoBg() {
		
		// Neither cache flag is set, so caching follows the builder's defaults; the rest matches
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
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(20)
				.build();
		
		return options;
	}

	/** 加载相关配置，不缓存 */
	public static DisplayImageOptions optionsInfoIcon() {
		
		// Icon preset with no cache calls, scaled down exactly to the view size.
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
	 * Disc caching only, so each display decodes again from disc. The view is not reset, and the
	 * new image fades in over 10 ms.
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

		// Loading runs on the worker pool configured at init; the view shows the loading
		// placeholder until the bitmap arrives.
		ImageLoader.getInstance().displayImage(uri, imageview, options);
	}
	
	/**
	 * 显示网络图片，使用默认配置
	 */
	public static void displayImage(String uri, ImageView imageview) {

		// Without options, the defaultDisplayImageOptions registered at init are used.
		ImageLoader.getInstance().displayImage(uri, imageview);
	}

	/**
	 * 上传卡片头像。
	 */
	  public static void uploadImage (String jid, File imageFile, ResponseHandlerInterface responseHandler)
	  {
		    // A missing file ends the call with a console line only, so responseHandler never
		    // fires. A null imageFile throws NullPointerException here.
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
		    // If attaching the file throws FileNotFoundException, the trace is printed and the
		    // request is still posted without the icon part.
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
	   * Same flow as uploadImage, sent to the user-avatar endpoint.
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
	 * Drops bitmaps held in memory; later displays read from disc or the network again.
	 */
	public static void clearMemoryCache(){
		
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Deletes the files under the cache folder chosen at init.
	 */
	public static void clearDiscCache(){
		
		ImageLoader.getInstance().clearDiscCache();
	}

//	========================================关于图片本地化的设置=======================================
	
	/** 这里是对bitmap进行一些配置的操作 */
	public static BitmapDrawable setBitmapOptions(Context context, int res) {
		// Decodes like readBitMap, then wraps the bitmap in a BitmapDrawable tied to the context's
		// Resources so its density follows the display.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(res);//加载图片资源
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			closeStream(is);
		}
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);	//得到bitmapdrawable对象
		return bd;	//把得到的这个对象返回去
	}
}
