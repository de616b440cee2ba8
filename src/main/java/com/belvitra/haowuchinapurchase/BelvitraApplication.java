/*
 * Sets up process-wide state when the application starts. It keeps itself as a static singleton,
 * builds image and APK directory paths under the app's internal files directory and creates those
 * folders. It then starts the chat connection, initializes logging and reports the install channel
 * to analytics. Other code reads the static paths and getInstance(), so those values are set only
 * after onCreate has run.
 */
package com.belvitra.haowuchinapurchase;

import android.os.Handler;

import com.belvitra.dev.AppApplication;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.MLog;
import com.belvitra.haowuchinapurchase.utils.ChannelUtil;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;

public class BelvitraApplication extends AppApplication{

	private static BelvitraApplication myApplication;
	/** 本地图片目录 */
	public static String imgPatch = "";
	public static String ApkPatch = "";

	public static boolean isrefreshPurchaseManageList = false;

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		imgPatch = myApplication.getFilesDir().getPath()+"/belvitraImg/";
		ApkPatch = myApplication.getFilesDir().getPath()+"/belvitraApk/";
		createImgFolder(imgPatch);
		createImgFolder(ApkPatch);
		IMUtils.getInstance().setHost(HttpAddress.CHARTIP,9090).initXMPP();
		MLog.init(getApplicationContext(),new Handler());

		String channel = ChannelUtil.getChannel(getApplicationContext());
		AnalyticsConfig.setChannel(channel);
	}

	/**
	 * Returns null until onCreate has assigned the field.
	 */
	public static BelvitraApplication getInstance(){
		return myApplication;
	}
	/**
	 * 创建文件夹
	 * @return 成功返回true ,目录已存在也返回true
	 */
	private boolean createImgFolder(String patch){
		File file = new File(patch);
		if(!file.exists()) return file.mkdir(); //如果目录不存在则创建此目录
		return true;
	}
}
