/*
 * Application subclass that stores itself in a static field when created and sets up the shared
 * Universal Image Loader singleton, so every screen can load images through
 * ImageLoader.getInstance() without configuring it.
 */
package com.belvitra.dev;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * @category Application基类：保存实例并初始化图片加载器
 */
public class AppApplication extends Application {

	private static AppApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(getApplicationContext());
	}

	/**
	 * null until the application's onCreate has run.
	 */
	public static AppApplication getInstance() {
		return instance;
	}

	/**
	 * 初始化ImageLoader；已初始化时不再重复
	 */
	public static void initImageLoader(Context context) {
		// Because of this guard, a second call, from onCreate or from any other caller, returns
		// without building a new configuration.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// Thread priority NORM_PRIORITY - 2 = 3 keeps decoding below normal threads. The disk
		// cache holds 50 * 1024 * 1024 = 52,428,800 bytes under MD5-named files. LIFO loads the
		// most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
