/*
 * Shrinks a picked image by a power of two and saves it under the app's files directory. It
 * returns the new path even when decoding or writing fails.
 */
package com.melnodex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class PicUtil {

	/**
	 * 把选中的图片缩小(最长边不超过800像素)后存到应用自己的目录
	 * @param path 原图路径
	 * @param name 原图文件名
	 * @return 缩小后图片的路径，文件名里URL带不了的字符换成_，以便原样放进上传和显示的地址
	 */
	public static String picScale(Context context, String path, String name) {
		// The millisecond timestamp prefix keeps repeated picks of the same file name from
		// overwriting one another.
		File file = new File(context.getFilesDir(), new Date().getTime() + "_" + name.replaceAll("[^\\w.-]", "_"));
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the width and height, without allocating pixels, so
			// scale can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int scale = 1;
			// For a 3000x2000 image: 3000/1 and 3000/2=1500 are over 800, 3000/4=750 is not, so
			// scale ends at 4 and the bitmap decodes at about 750x500.
			while (Math.max(options.outWidth, options.outHeight) / scale > 800) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// png保持png，二维码才不会失真
				if (name.toLowerCase().endsWith(".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
