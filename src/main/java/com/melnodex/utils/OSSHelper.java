/*
 * Uploads a local file with an HTTP PUT on a new thread and reports the outcome in two ways: as a
 * message to the caller's handler and as the Boolean of the returned Future. uploadFile starts the
 * work, and uploaded blocks until it ends. A caller that needs the file on the server must
 * therefore call uploaded before using it.
 */
package com.melnodex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上传图片到对象存储(OSS)，以文件名为对象名。
 * 不用aliyun-sdk-oss：它的DefaultServiceClient要用httpclient 4.5的SSLConnectionSocketFactory，
 * 在Robolectric里android-all自带的旧org.apache.http.conn.ssl类优先，初始化时抛NoSuchFieldError INSTANCE。
 * 所以照OSS的PutObject直接HTTP PUT文件内容到bucket地址。
 */
public class OSSHelper {

	/**
	 * 在子线程上传，完成后给handler发what=1000的消息，arg1为1成功、0失败
	 * @return 上传结果，要用到上传的图片时先等它(uploaded)
	 */
	public static Future<Boolean> uploadFile(final Handler handler, final String path, Context context) {
		FutureTask<Boolean> upload = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The message is obtained before the upload so every path, exceptions included,
				// sends it. arg1 starts at 0, and only a 200 status sets it to 1.
				Message msg = Message.obtain(handler, 1000);
				try {
					File file = new File(path);
					HttpPut put = new HttpPut("http://server.example:7001/melnodex-weixin/" + file.getName());
					put.setEntity(new FileEntity(file));
					HttpResponse response = new DefaultHttpClient().execute(put);
					if (response.getStatusLine().getStatusCode() == 200) {
						msg.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean success = msg.arg1 == 1;
				msg.sendToTarget();
				return success;
			}
		});
		new Thread(upload).start();
		return upload;
	}

	/**
	 * 等上传完成
	 * @param upload uploadFile的返回值，null为没有要上传的
	 * @return 上传成功或没有要上传的时为true
	 */
	public static boolean uploaded(Future<Boolean> upload) {
		try {
			// A null Future counts as nothing to upload and returns true at once. get() blocks the
			// calling thread, and an interruption or failure while waiting returns false.
			return upload == null || upload.get();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
