/*
 * Turns a file into single-line Base64 for a chat message. encodeBase64File checks that the path
 * is a regular file. A file within the size limit is read whole by readAll. A larger one is
 * decoded and re-encoded by shrink before the Base64 step.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 聊天图片的检查与编码
 */
public class IMCheckUtil {

	/** 超过这个大小的图片先缩小再编码，使消息体保持在服务器和数据库能容纳的大小 */
	private static final int MAX_RAW_BYTES = 256 * 1024;
	/**
	 * The sample size doubles until the longer side divided by it is at most this value.
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 把文件内容编码成 Base64（不换行）。小文件原样编码；大图片先缩到长边不超过 1024 像素、
	 * 以 JPEG 压缩后再编码。文件不存在或读不出时抛异常，由调用方改发路径。
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		byte[] data;
		// Example: a 200 KB file is sent byte for byte, while a 300 KB one (above 262144 bytes)
		// goes through shrink, so its result is JPEG whatever the source format.
		if (file.length() <= MAX_RAW_BYTES) {
			data = readAll(file);
		} else {
			data = shrink(path);
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static byte[] readAll(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static byte[] shrink(String path) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Example: a 4000x3000 image tries 4000, 2000 and then 1000, so sample ends at 4. If the
		// bounds pass fails, outWidth is -1, sample stays 1 and the decode below returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so this pass returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
