/*
 * Wraps Universal Image Loader so each load call first initializes the loader through
 * AppApplication when needed, then shows a URL in an ImageView. The overloads that take a
 * placeholder id go through initOptions. It lazily builds shared defaultOptions with disk and
 * memory caching and the launcher icon as placeholder, and clones them when another placeholder is
 * given. The plain overloads reuse one static builder from getDefaultBuilder. normalLoad builds
 * fresh rounded-corner options on each call.
 */
package com.belvitra.dev.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.belvitra.dev.AppApplication;
import com.belvitra.dev.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageloaderUtil {
	
	final static int MAX_START_COUNT = 5;
	static DisplayImageOptions defaultOptions;
	static DisplayImageOptions.Builder builder = null;

	private static DisplayImageOptions initOptions(int def) {
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.showImageOnLoading(R.mipmap.ic_launcher)
					.showImageForEmptyUri(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();
		}
		// The launcher icon is already the default placeholder, so the shared options are returned
		// as they are.
		if(def==R.mipmap.ic_launcher) return defaultOptions;
		// 资源不存在时退回默认图标
		try {
			// getResourceName serves only as an existence check. An unknown id throws
			// NotFoundException, and the placeholder then falls back to the launcher icon.
			AppApplication.getInstance().getResources().getResourceName(def);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			def=R.mipmap.ic_launcher;
		}
		// A copy of defaultOptions takes this def, so no shared options or builder change.
		return new DisplayImageOptions.Builder().cloneFrom(defaultOptions).showImageOnLoading(def).showImageForEmptyUri(def).showImageOnFail(def).build();
		
	}

	private static DisplayImageOptions.Builder getDefaultBuilder() {
		if (builder == null) {
			// Built once and shared by both plain loadImage overloads. They re-apply the same
			// caching flags before build, so each call gets a new options object with the same
			// settings.
			builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true);
		}
		return builder;
	}


	/**
	 * 读取图片
	 * 
	 * @param context
	 * @param url
	 * @param defaultUri
	 * @param imageView
	 * @return void
	 */
	public static void  loadImage(Context context,String url,int defaultUri,ImageView imageView) {
		if(!ImageLoader.getInstance().isInited()){
			AppApplication.initImageLoader(context);
		}
		ImageLoader.getInstance().displayImage(url, imageView, initOptions(defaultUri));
	}
	
	
	public static void  loadBigImage(Context context,String url,int defaultUri,ImageView imageView,ImageLoadingListener imageLoadingListener) {
		if(!ImageLoader.getInstance().isInited()){
			AppApplication.initImageLoader(context);
		}
		ImageLoader.getInstance().displayImage(url, imageView, initOptions(defaultUri),imageLoadingListener);
	}

	/**
	 * 图片读取函数
	 * 
	 * @param c
	 *            当前Context对象
	 * @param url
	 *            图片地址
	 * @param iv
	 *            ImageView对象
	 */
	public static void loadImage(Context c, String url, ImageView iv) {
		if(!ImageLoader.getInstance().isInited()){
			AppApplication.initImageLoader(c);
		}
		ImageLoader.getInstance().displayImage(url, iv,
				getDefaultBuilder().cacheInMemory(true).cacheOnDisc(true).build());
	}

	/**
	 * 图片读取函数
	 * 
	 * @param c
	 *            当前Context对象
	 * @param url
	 *            图片地址
	 * @param iv
	 *            ImageView对象
	 */
	public static void loadImage(Context c, String url, ImageView iv,
			ImageLoadingListener imageLoadingListener) {
		if(!ImageLoader.getInstance().isInited()){
			AppApplication.initImageLoader(c);
		}
		ImageLoader.getInstance().displayImage(url, iv,
				getDefaultBuilder().cacheInMemory(true).cacheOnDisc(true).build(),
				imageLoadingListener);
	}
	
	/**
	 * roundAngle is the corner radius in pixels given to RoundedBitmapDisplayer. loadingPicId is
	 * shown while loading, for an empty URI and on failure. Unlike the other methods, this one
	 * does not initialize the loader first.
	 */
	public static void normalLoad(Context context, ImageView targetImageView,  String imgUri , int roundAngle , int loadingPicId ) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingPicId)
                .showImageForEmptyUri(loadingPicId)
                .showImageOnFail(loadingPicId)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(roundAngle));
        ImageLoader.getInstance().displayImage(imgUri, targetImageView,
                builder.build());
    }
}
