/*
 * Reads a QR code from an image file with ZXing. It decodes the file to ARGB pixels, wraps them as
 * a luminance source, binarizes that source and runs the QR reader on it.
 */
package com.melnodex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

public class RQUtil {

	/**
	 * 解析图片中的二维码
	 * @param path 图片路径
	 * @return 解析结果，没有二维码或读不了图片时为null
	 */
	public static Result parseQRcodeBitmap(String path) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// decodeFile returns null for a missing or unreadable file, and that case gets the
			// same null result as an image with no code.
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			// TRY_HARDER gives up speed for accuracy. Any decode exception, including the one
			// raised when no code is found, ends in the null return below.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (Exception e) {
			return null;
		}
	}
}
