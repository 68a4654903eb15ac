package com.melnodex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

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
	 */
	public static void uploadFile(final Handler handler, final String path, Context context) {
		new Thread() {
			@Override
			public void run() {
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
				msg.sendToTarget();
			}
		}.start();
	}
}
