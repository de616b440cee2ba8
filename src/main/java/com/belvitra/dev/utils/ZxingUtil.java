/*
 * Builds a QR code bitmap with ZXing, optionally stamps a logo in its centre, and writes the
 * result to a file. createQRImage encodes the text into a module matrix and turns it into black
 * and white ARGB pixels. It hands the bitmap to addLogo when a usable logo is given, then
 * compresses it to the target path. An encoding or file error yields false.
 */
package com.belvitra.dev.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @category 二维码生成
 */
public class ZxingUtil {

	/**
	 * Writes a QR code of content, width x height pixels, to filePath (JPEG, or PNG when the path
	 * ends with ".png"). A non-null logo is drawn in the middle at a fifth of the code's width;
	 * the high error correction level keeps the code readable under it.
	 *
	 * @return true when the file was written
	 */
	public static boolean createQRImage(String content, int width, int height, Bitmap logo,
			String filePath) {
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath) || width <= 0 || height <= 0) {
			return false;
		}
		FileOutputStream out = null;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// The margin is the quiet zone, counted in modules, around the code. A value of 2 is
			// narrower than the usual 4, which leaves more of the bitmap for the code itself.
			hints.put(EncodeHintType.MARGIN, 2);
			// QRCodeWriter scales the matrix up to the requested width and height, so
			// matrix.get(x, y) can be read once per output pixel below.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
					height, hints);
			// Row-major buffer: pixel (x, y) sits at index y * width + x. For example, in a
			// 300-wide image, (2, 1) is index 302.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
				bitmap = addLogo(bitmap, logo);
			}
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// The format follows the extension without regard to case. "code.PNG" is written as
			// PNG; any other name, including ".jpg" or no extension, is written as JPEG.
			Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// Quality 100 only affects JPEG output, since PNG compression is lossless and ignores
			// it.
			return bitmap.compress(format, 100, out);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/** 在二维码中间画上logo */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// The logo box is a fifth of the code's width, and its height keeps the logo's aspect
		// ratio. For example, a 300x300 code and a 120x60 logo give a 60x30 box at left 120, top
		// 135.
		int logoWidth = srcWidth / 5;
		int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
		int left = (srcWidth - logoWidth) / 2;
		int top = (srcHeight - logoHeight) / 2;
		// Draws on a mutable copy and returns it, leaving src unchanged.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
		return result;
	}
}
