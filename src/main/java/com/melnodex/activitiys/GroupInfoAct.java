/*
 * Shows one group's details, taken from a parcelable "info" extra in the launching intent. The
 * base onCreate builds the layout and title bar first, then initUi finds the views, and then
 * initData fills them, loading the QR code and icon from the server with Picasso. Tapping the
 * header tip opens an add-group dialog, and the share button opens a one-key share that reports
 * its result as a toast. Long-pressing the QR image offers to save it as a JPEG in the external
 * Download folder, written by a background task.
 */
package com.melnodex.activitiys;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melnodex.dialogs.AddGroupDialog;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.Consts;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is its own click and long-click listener; both handlers dispatch on the view id.
 */
public class GroupInfoAct extends BaseNorAct implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * 头部提示
	 */
	private TextView add_group_tip;

	/**
	 * 群图标
	 */
	private ImageView groupinfo_icon_iv;

	private TextView groupinfo_groupname;

	/***
	 * 群位置
	 */
	private TextView groupinfo_location;

	/**
	 * 群描述
	 */
	private TextView groupinfo_content;

	/**
	 * 群二维码
	 */
	private ImageView groupinfo_rq;

	/**
	 * 更新时间
	 */
	private TextView groupinfo_updatetime;

	/**
	 * 群主微信
	 */
	private EditText groupinfo_groupowner_wx;

	/**
	 * 群代表朋友
	 */
	private TextView groupinfo_representative_friends;

	/**
	 * 群主简介
	 */
	private TextView groupinfo_groupowner_content;

	/**
	 * 分享
	 */
	private Button groupinfo_share;

	/**
	 * Set once in initData and read again by showShare when the user shares.
	 */
	private WechatItemInfo info;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUi must come before initData, which writes into the views initUi looks up.
		initUi();

		initData();
	}

	private void initUi() {
		add_group_tip = (TextView) findViewById(R.id.groupinfo_add_tip);
		add_group_tip.setOnClickListener(this);
		groupinfo_groupname = (TextView) findViewById(R.id.groupinfo_groupname);
		groupinfo_icon_iv = (ImageView) findViewById(R.id.groupinfo_icon_iv);
		groupinfo_location = (TextView) findViewById(R.id.groupinfo_location);
		groupinfo_content = (TextView) findViewById(R.id.groupinfo_content);
		groupinfo_rq = (ImageView) findViewById(R.id.groupinfo_rq);
		groupinfo_rq.setOnLongClickListener(this);
		groupinfo_updatetime = (TextView) findViewById(R.id.groupinfo_updatetime);
		groupinfo_groupowner_wx = (EditText) findViewById(R.id.groupinfo_groupowner_wx);
		groupinfo_groupowner_wx.setTextIsSelectable(true);
		groupinfo_groupowner_content = (TextView) findViewById(R.id.groupinfo_groupowner_content);
		groupinfo_representative_friends = (TextView) findViewById(R.id.groupinfo_representative_friends);
		groupinfo_share = (Button) findViewById(R.id.groupinfo_share);
		groupinfo_share.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// 获得此意图所带有的数据
		info = intent.getExtras().getParcelable("info");
		Parcel parcel = Parcel.obtain();
		WechatItemInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Both images come from the same server script, with the item's image name appended as the
		// query value; only the icon falls back to group_icon on error.
		Picasso.with(GroupInfoAct.this)
				.load("http://server.example:7001/oss_php_sdk/test3.php?image=" + info.getBarcodeQR())
				.into(groupinfo_rq);
		Picasso.with(GroupInfoAct.this).load("http://server.example:7001/oss_php_sdk/test3.php?image=" + info.getImage())
				.error(R.drawable.group_icon).into(groupinfo_icon_iv);
		groupinfo_groupname.setText(info.getTitle());
		groupinfo_location
				.setText(Consts.LOCATION_MAP == null ? "" : Consts.LOCATION_MAP
						.get(info.getAddress()));
		groupinfo_content.setText(info.getContent());
		groupinfo_groupowner_wx.setText(info.getWeixincode());
		groupinfo_updatetime.setText(info.getUpdatetime());
		// Each friend is followed by a space, so [a, b] shows as "a b "; an empty list shows
		// nothing.
		ArrayList<String> friends = info.getFriends();
		StringBuilder builder = new StringBuilder();
		for (String string : friends) {
			builder.append(string).append(" ");
		}
		groupinfo_representative_friends.setText(builder.toString());
		groupinfo_groupowner_content.setText(info.getLeader_des());
	}

	@Override
	protected int getLayout() {
		return R.layout.group_info_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "群信息", "" };
	}

	@Override
	public void onClick(View v) {
		AddGroupDialog d;
		switch (v.getId()) {
		// Builds a new dialog on every tap of the header tip.
		case R.id.groupinfo_add_tip:
			d = new AddGroupDialog(this);
			d.show();
			break;
		case R.id.groupinfo_share:
			showShare();
			break;

		default:
			break;
		}
	}

	/**
	 * Shares the group title, its content, a detail-page link keyed by the item id and the icon
	 * URL; the outcome comes back through callback.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(info.getTitle());
		// 分享文本
		oks.setText(info.getContent());
		// 分享链接
		oks.setUrl("http://server.example:7001/melnodex-weixin/groupdetails.html?id=" + info.getId());
		// 分享图片
		oks.setImageUrl("http://server.example:7001/oss_php_sdk/test3.php?image="
				+ info.getImage());

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		oks.setCallback(callback);
		oks.show(this);
	}

	private ClipboardManager mClipboard = null;

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.groupinfo_groupowner_wx:
			groupinfo_groupowner_wx.setText(groupinfo_groupowner_wx.getText()
					.toString());
			groupinfo_groupowner_wx.selectAll();
			break;

		default:
			// Every other long-pressed view, which here means the QR image, gets a one-item "save
			// image" menu.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(new String[] { "保存图片" },
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The drawing cache stays enabled until SaveImageTask.onPostExecute,
							// so the cached bitmap is kept while the background thread compresses
							// it.
							groupinfo_rq.setDrawingCacheEnabled(true);
							Bitmap imageBitmap = groupinfo_rq.getDrawingCache();
							// getDrawingCache can return null, for example before the view has
							// been drawn; then nothing is saved and no message appears.
							if (imageBitmap != null) {
								new SaveImageTask().execute(imageBitmap);
							}
						}
					});
			builder.show();
			break;
		}
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}

	private PlatformActionListener callback = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Toast.makeText(GroupInfoAct.this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Toast.makeText(GroupInfoAct.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(GroupInfoAct.this, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	final int Menu_1 = 1;
	final int Menu_2 = 2;
	final int Menu_3 = 3;

	/**
	 * Compresses and writes the bitmap on a background thread, then reports the outcome as a toast
	 * on the main thread.
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// Starts as the failure text and is replaced only after the stream has closed, so any
			// exception returns the failure message.
			String saveResult = "保存图片失败";
			try {
				String sdCardPath = Environment.getExternalStorageDirectory()
						.toString();
				// Creates the Download folder under external storage, with any missing parents,
				// when it does not exist.
				File file = new File(sdCardPath + "/Download");
				if (!file.exists()) {
					file.mkdirs();// 先创建文件夹
				}
				// The name is the current time in milliseconds, so saves made in different
				// milliseconds never overwrite each other.
				File imageFile = new File(file.getAbsolutePath(), ""
						+ new Date().getTime() + ".jpg");
				// try-with-resources closes the stream even when compress throws; 100 is the
				// highest JPEG quality.
				try (FileOutputStream outStream = new FileOutputStream(imageFile)) {
					Bitmap image = params[0];
					image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
				}
				saveResult = "图片成功保存到" + file.getAbsolutePath() + "目录";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return saveResult;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();
			// Turns the cache off only now, after the write has finished.
			groupinfo_rq.setDrawingCacheEnabled(false);
		}
	}
}
