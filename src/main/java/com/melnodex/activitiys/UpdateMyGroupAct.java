/*
 * Lets the user edit an existing group listing, passed in as the parcelable "info" extra, and
 * posts the edited fields back to the server. onCreate binds the views in initUi, then initData
 * fills them from the listing and seeds curFlags from the matching tag views. Clicks open an input
 * screen, a location picker, the gallery or a crop screen under request codes 0 to 7, and
 * onActivityResult writes each result back into the views, uploadRqPath, uploadHeadPath or
 * locationCode. On submit the fields are checked on the main thread, any newly picked images are
 * uploaded through OSSHelper, and a background thread posts the form only if those uploads
 * succeed. The handler turns PUT_SUCCESS, PUT_FAILED and code 1000 messages into UI changes.
 */
package com.melnodex.activitiys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.dialogs.SimpleProgressDialog;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.HttpHelper;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.OSSHelper;
import com.melnodex.utils.PicUtil;
import com.melnodex.utils.RQUtil;
import com.melnodex.utils.SharedPreferencesUtil;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.widgets.Consts;
import com.google.zxing.Result;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class UpdateMyGroupAct extends BaseNorAct implements View.OnClickListener {

	/**
	 * Message codes that the posting thread sends to handler, so the dialog, toast and finish
	 * calls run on the main thread.
	 */
	private final int PUT_SUCCESS = 0x01;
	private final int PUT_FAILED = 0x02;
	private View update_groupinfo;
	private View update_location;
	private View update_representative_friends;
	private View update_groupowner_about;
	private ImageView update_head;
	private ImageView update_rq;

	private TextView update_groupname;
	private TextView update_groupinfo_tv;
	private TextView update_location_tv;
	private TextView update_representative_friends_tv;
	private RadioButton update_radio_yes;
	private RadioButton update_radio_no;
	private EditText update_groupowner_wx_et;
	private TextView update_groupowner_about_tv;
	private TextView update_flag_tongcheng;
	private TextView update_flag_xuesheng;
	private TextView update_flag_shequn;
	private TextView update_flag_xuexi;
	private TextView update_flag_ziyuan;
	private TextView update_flag_huodong;
	private TextView update_flag_danshen;
	private TextView update_flag_fensi;
	private TextView update_flag_xingqu;
	private Button update_put_group;
	/**
	 * Labels of the currently selected tag views, joined with commas on submit. It is created only
	 * in initData when a listing is present, and new selections are inserted at the front.
	 */
	private List<String> curFlags;
	/**
	 * Cache path of the cropped head image written by saveBitmap. An empty value means the
	 * listing's stored image name is resent unchanged.
	 */
	private String uploadHeadPath;
	/**
	 * Path returned by PicUtil.picScale for the picked QR image. It is reset to "" when no QR code
	 * can be decoded, so the stored name is kept instead.
	 */
	private String uploadRqPath;
	private SimpleProgressDialog progressDialog;
	private WechatItemInfo info;
	/**
	 * Key into Consts.LOCATION_MAP. The visible label is only for display; this code is what gets
	 * sent as address.
	 */
	private String locationCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUi must run first because initData writes into the views it looks up.
		initUi();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			info = bundle.getParcelable("info");
			if (null != info) {
				Parcel parcel = Parcel.obtain();
				WechatItemInfo.CREATOR
						.createFromParcel(parcel);
				parcel.recycle();
				// The stored image names are sent as a query parameter to the image endpoint; if
				// loading fails, group_icon is shown instead.
				Picasso.with(this)
						.load("http://server.example:7001/oss_php_sdk/test3.php?image=" + info.getBarcodeQR())
						.error(R.drawable.group_icon).into(update_rq);

				Picasso.with(this)
						.load("http://server.example:7001/oss_php_sdk/test3.php?image=" + info.getImage())
						.error(R.drawable.group_icon).into(update_head);
				update_groupname.setText(info.getTitle());
				update_groupinfo_tv.setText(info.getContent());
				this.locationCode = info.getAddress();
				// The label is looked up from the stored code, and an empty string is shown while
				// the map is not loaded.
				update_location_tv.setText(Consts.LOCATION_MAP == null?"":Consts.LOCATION_MAP
						.get(info.getAddress()));
				// Only the exact value "1" checks the yes button.
				update_radio_yes.setChecked(info.getIs_recommend().equals("1"));
				update_groupowner_wx_et.setText(info.getWeixincode());
				update_groupowner_about_tv.setText(info.getLeader_des());
				ArrayList<String> friends = info.getFriends();
				// Joins the friends with commas and no trailing separator, e.g. ["a","b","c"]
				// becomes "a,b,c".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < friends.size(); i++) {
					sb.append(friends.get(i));
					if (i != friends.size() - 1) {
						sb.append(",");
					}
				}
				update_representative_friends_tv.setText(sb.toString());
				curFlags = new ArrayList<String>();
				List<String> flags = info.getFlags();
				// Each stored flag that equals one of the nine labels selects that tag view and is
				// appended to curFlags. Flags outside these nine are dropped here and so are not
				// resent on submit.
				for (int i = 0; i < flags.size(); i++) {
					if (flags.get(i).equals("同城")) {
						update_flag_tongcheng.setSelected(true);
						curFlags.add("同城");
					}
					if (flags.get(i).equals("学生")) {
						update_flag_xuesheng.setSelected(true);
						curFlags.add("学生");
					}
					if (flags.get(i).equals("社群")) {
						update_flag_shequn.setSelected(true);
						curFlags.add("社群");
					}
					if (flags.get(i).equals("学习")) {
						update_flag_xuexi.setSelected(true);
						curFlags.add("学习");
					}
					if (flags.get(i).equals("资源")) {
						update_flag_ziyuan.setSelected(true);
						curFlags.add("资源");
					}
					if (flags.get(i).equals("活动")) {
						update_flag_huodong.setSelected(true);
						curFlags.add("活动");
					}
					if (flags.get(i).equals("单身")) {
						update_flag_danshen.setSelected(true);
						curFlags.add("单身");
					}
					if (flags.get(i).equals("粉丝")) {
						update_flag_fensi.setSelected(true);
						curFlags.add("粉丝");
					}
					if (flags.get(i).equals("兴趣")) {
						update_flag_xingqu.setSelected(true);
						curFlags.add("兴趣");
					}
				}
			}
		}
	}

	private void initUi() {
		update_groupinfo = findViewById(R.id.update_groupinfo);
		update_groupinfo.setOnClickListener(this);
		update_location = findViewById(R.id.update_location);
		update_location.setOnClickListener(this);
		update_representative_friends = findViewById(R.id.update_representative_friends);
		update_representative_friends.setOnClickListener(this);
		update_groupowner_about = findViewById(R.id.update_groupowner_about);
		update_groupowner_about.setOnClickListener(this);
		update_head = (ImageView) findViewById(R.id.update_head);
		update_head.setOnClickListener(this);
		update_rq = (ImageView) findViewById(R.id.update_rq);
		update_rq.setOnClickListener(this);

		update_groupname = (TextView) findViewById(R.id.update_groupname);

		update_groupinfo_tv = (TextView) findViewById(R.id.update_groupinfo_tv);
		update_location_tv = (TextView) findViewById(R.id.update_location_tv);
		update_representative_friends_tv = (TextView) findViewById(R.id.update_representative_friends_tv);
		update_radio_yes = (RadioButton) findViewById(R.id.update_radio_yes);
		update_radio_no = (RadioButton) findViewById(R.id.update_radio_no);
		update_groupowner_wx_et = (EditText) findViewById(R.id.update_groupowner_wx_et);
		update_groupowner_about_tv = (TextView) findViewById(R.id.update_groupowner_about_tv);
		update_flag_tongcheng = (TextView) findViewById(R.id.update_flag_tongcheng);
		update_flag_tongcheng.setOnClickListener(this);
		update_flag_xuesheng = (TextView) findViewById(R.id.update_flag_xuesheng);
		update_flag_xuesheng.setOnClickListener(this);
		update_flag_shequn = (TextView) findViewById(R.id.update_flag_shequn);
		update_flag_shequn.setOnClickListener(this);
		update_flag_xuexi = (TextView) findViewById(R.id.update_flag_xuexi);
		update_flag_xuexi.setOnClickListener(this);
		update_flag_ziyuan = (TextView) findViewById(R.id.update_flag_ziyuan);
		update_flag_ziyuan.setOnClickListener(this);
		update_flag_huodong = (TextView) findViewById(R.id.update_flag_huodong);
		update_flag_huodong.setOnClickListener(this);
		update_flag_danshen = (TextView) findViewById(R.id.update_flag_danshen);
		update_flag_danshen.setOnClickListener(this);
		update_flag_fensi = (TextView) findViewById(R.id.update_flag_fensi);
		update_flag_fensi.setOnClickListener(this);
		update_flag_xingqu = (TextView) findViewById(R.id.update_flag_xingqu);
		update_flag_xingqu.setOnClickListener(this);
		update_put_group = (Button) findViewById(R.id.update_put_group);
		update_put_group.setOnClickListener(this);

		// A single dialog is created here. Submit shows it, and every early return in the checks,
		// as well as the handler, dismisses it.
		progressDialog = new SimpleProgressDialog(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.update_my_group_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "更新群信息", "" };
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Request codes map to results: 1 group intro, 2 location, 3 friends, 5 owner intro, 6
		// head pick, 0 QR pick, and 7 for the crop started by startPhotoZoom.
		switch (v.getId()) {
		case R.id.update_groupinfo:
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "群简介");
			// InputAct receives a title, req 2 and the current text, so the user edits the
			// existing value instead of starting blank.
			intent.putExtra("req", 2);
			final String group_about = update_groupinfo_tv.getText().toString()
					.trim();
			intent.putExtra("content", group_about);
			startActivityForResult(intent, 1);

			break;
		case R.id.update_location:
			intent.setClass(this, LocationSelectActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.update_representative_friends:
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "代表性群友");
			intent.putExtra("req", 2);
			final String friends = update_representative_friends_tv.getText()
					.toString().trim();
			intent.putExtra("content", friends);
			startActivityForResult(intent, 3);
			break;
		case R.id.update_groupowner_about:
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "群主简介");
			intent.putExtra("req", 2);
			final String owner_about = update_groupowner_about_tv.getText()
					.toString().trim();
			intent.putExtra("content", owner_about);
			startActivityForResult(intent, 5);
			break;
		case R.id.update_head:
			Intent photoPick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(photoPick, 6);
			break;
		case R.id.update_rq:
			Intent photoPickrq = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickrq.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(photoPickrq, 0);
			break;
		case R.id.update_put_group:
			// The dialog appears before any checks run, which is why each failed check below
			// dismisses it before returning.
			progressDialog.show();
			final String title = update_groupname.getText().toString().trim();
			final String group_about1 = update_groupinfo_tv.getText().toString()
					.trim();

			StringBuilder sb = new StringBuilder();
			// Joins the labels in list order, e.g. ["x","y"] gives "x,y". An empty list gives "",
			// which fails the keyword check below.
			for (int i = 0; i < curFlags.size(); i++) {
				if (i == curFlags.size() - 1) {
					sb.append(curFlags.get(i));
				} else {
					sb.append(curFlags.get(i) + ",");
				}
			}
			final String flags = sb.toString();
			final String firends = update_representative_friends_tv.getText()
					.toString().trim();
			final String address = this.locationCode;
			final String weixincode = update_groupowner_wx_et.getText()
					.toString().trim();
			String is_recommend;
			if (update_radio_yes.isChecked()) {
				is_recommend = "1";
			} else {
				is_recommend = "0";
			}
			// updatetime is the current local time as "yyyy-MM-dd HH:mm:ss". createtime is copied
			// from the listing so the edit keeps the original value.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String updatetime = sdf.format(date);
			String createtime;
			if(info==null){
				createtime = "";
			}else{
				createtime=info.getCreatetime();
			}
			final String qrtemp;
			final String headtemp;

			// a newly picked image is sent by its file name, otherwise the stored name is kept
			if (!TextUtils.isEmpty(uploadRqPath)) {
				// Keeps only the last path segment, e.g. "/cache/123.JPEG" becomes "123.JPEG", so
				// only the file name is sent as barcodeQR.
				String[] temp = uploadRqPath.split("/");
				qrtemp = temp[temp.length - 1];
			} else {
				qrtemp = info.getBarcodeQR();
			}
			if (!TextUtils.isEmpty(uploadHeadPath)) {
				String[] temp = uploadHeadPath.split("/");
				headtemp = temp[temp.length - 1];
			} else {
				headtemp = info.getImage();
			}
			final String leader_des = update_groupowner_about_tv.getText()
					.toString().trim();
			// The checks run in a fixed order. The first empty field shows its toast, dismisses
			// the dialog and returns before any upload starts.
			if (TextUtils.isEmpty(headtemp)) {
				showToast("请上传群头像！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(qrtemp)) {
				showToast("请上传二维码！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(title)) {
				showToast("请输入群名称！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(group_about1)) {
				showToast("请输入群简介！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(address)) {
				showToast("请选择地区！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(firends)) {
				showToast("请输入代表性群友！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(weixincode)) {
				showToast("请输入微信号！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(leader_des)) {
				showToast("请输入群主简介！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			if (TextUtils.isEmpty(flags)) {
				showToast("请选择关键词！");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			// Uploads start only for newly picked images. An unchanged image leaves its Future
			// null.
			Future<Boolean> rqUpload = null;
			Future<Boolean> headUpload = null;
			if (!TextUtils.isEmpty(uploadRqPath)) {
				rqUpload = OSSHelper.uploadFile(handler, uploadRqPath, this);
			}
			if (!TextUtils.isEmpty(uploadHeadPath)) {
				headUpload = OSSHelper.uploadFile(handler, uploadHeadPath, this);
			}
			Log.d("tag", "RQName=" + qrtemp);
			Log.d("tag", "HeadName=" + headtemp);
			// Final copies are needed so the anonymous Thread below can capture them.
			final Future<Boolean> rqUploadfinal = rqUpload;
			final Future<Boolean> headUploadfinal = headUpload;
			new Thread() {
				@Override
				public void run() {
					// 新图片上传成功后才更新
					if (!OSSHelper.uploaded(rqUploadfinal) || !OSSHelper.uploaded(headUploadfinal)) {
						handler.sendEmptyMessage(PUT_FAILED);
						return;
					}
					HttpPost p = new HttpPost(
							"http://server.example:7001/thinkphp/index.php/Home/QunService/edit");
					List<NameValuePair> nvlps = new ArrayList<NameValuePair>();
					// The auth token is read from the JSON saved under PersonalInfo/info.
					String perData = SharedPreferencesUtil.getStirng(
							UpdateMyGroupAct.this, "PersonalInfo", "info");
					String token = JSONHelper.getString(perData, "token");
					nvlps.add(new BasicNameValuePair("token", token));
					nvlps.add(new BasicNameValuePair("id", info.getId()));
					nvlps.add(new BasicNameValuePair("title", title));
					nvlps.add(new BasicNameValuePair("image", headtemp));
					nvlps.add(new BasicNameValuePair("content", group_about1));
					nvlps.add(new BasicNameValuePair("flags", flags));
					// The form key is spelled "firends" and is sent under exactly that name.
					nvlps.add(new BasicNameValuePair("firends", firends));
					nvlps.add(new BasicNameValuePair("barcodeQR", qrtemp));
					nvlps.add(new BasicNameValuePair("address", address));
					nvlps.add(new BasicNameValuePair("weixincode", weixincode));
					nvlps.add(new BasicNameValuePair("is_recommend",
							is_recommend));
					nvlps.add(new BasicNameValuePair("leader_des", leader_des));
					nvlps.add(new BasicNameValuePair("updatetime", updatetime));
					nvlps.add(new BasicNameValuePair("createtime", createtime));
					String jsonStr = HttpHelper.getJSONString(p, nvlps);
					Log.d("tag", jsonStr);
					// Only a return code of 1 counts as success; any other value sends PUT_FAILED.
					int retCode = JSONHelper.getRetCode(jsonStr);
					if (retCode == 1) {
						handler.sendEmptyMessage(PUT_SUCCESS);
					} else {
						handler.sendEmptyMessage(PUT_FAILED);
					}
				}
			}.start();

			break;
		case R.id.update_flag_tongcheng:
		case R.id.update_flag_xuesheng:
		case R.id.update_flag_shequn:
		case R.id.update_flag_xuexi:
		case R.id.update_flag_ziyuan:
		case R.id.update_flag_huodong:
		case R.id.update_flag_danshen:
		case R.id.update_flag_fensi:
		case R.id.update_flag_xingqu:
			// Tapping a tag toggles it. Selecting it inserts its label at the front of curFlags,
			// and deselecting it removes the label from curFlags.
			if (!v.isSelected()) {
				v.setSelected(true);
				curFlags.add(0, ((TextView) v).getText().toString());
			} else {
				v.setSelected(false);
				String flagName = ((TextView) v).getText().toString();
				for (int i = 0; i < curFlags.size(); i++) {
					if (curFlags.get(i).equals(flagName)) {
						curFlags.remove(i);
					}
				}
			}
			Log.d("tag", curFlags.toString());
			break;
		}
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there
	 * even when the posting thread sends the message.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUT_SUCCESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On success the screen closes and returns to the caller.
				finish();
				break;
			case PUT_FAILED:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(UpdateMyGroupAct.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Code 1000 carries arg1: 1 shows the upload-success toast, and any other value shows
			// the failure toast.
			case 1000:
				if (msg.arg1 == 1) {
					Toast.makeText(UpdateMyGroupAct.this, "图片上传成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UpdateMyGroupAct.this, "上传图片失败",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String strPath = "";
		// A null intent, for example from a cancelled pick, is ignored; resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
			case 0:
				Uri uri = data.getData();
				// For the QR pick, the file path and display name are read from MediaStore, the
				// image is scaled through PicUtil.picScale, and it is decoded with RQUtil. The new
				// image is kept only if a QR code is found.
				Cursor cursor = getContentResolver().query(uri, null, null, null,
						null);
				if (cursor == null) {
					break;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					break;
				}
				strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String picName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				cursor.close();
				uploadRqPath = PicUtil.picScale(this, strPath, picName);
				Result result = RQUtil
						.parseQRcodeBitmap(uploadRqPath);
				if (result == null) {
					Toast.makeText(this, "未发现二维码", Toast.LENGTH_LONG).show();
					// With the path cleared, submit falls back to the listing's stored QR name.
					uploadRqPath = "";
				} else {
					update_rq.setImageURI(uri);
				}
				break;
				case 1:
					String groupInfo = data.getStringExtra("content");
					update_groupinfo_tv.setText(groupInfo);
					break;
					case 2:
						locationCode = data.getStringExtra("location");
						// The code is kept for submit, and its label is looked up for display.
						String name = Consts.LOCATION_MAP.get(locationCode);
						update_location_tv.setText(name);
						break;
						case 3:
							String friends = data.getStringExtra("content");
							update_representative_friends_tv.setText(friends);
							break;
							case 5:
								final String groupowner_about = data.getStringExtra("content");
								update_groupowner_about_tv.setText(groupowner_about);
								break;
								case 6:
									// The gallery pick only previews the image and hands its uri
									// to the 150-pixel crop. uploadHeadPath is set later, when the
									// crop result arrives under code 7.
									Uri uri1 = data.getData();
									update_head.setImageURI(uri1);
									Cursor cursor1 = getContentResolver().query(uri1, null,
											null, null, null);
									if (cursor1 == null) {
										break;
									}
									if (!cursor1.moveToFirst()) {
										cursor1.close();
										break;
									}
									String strPath1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
									cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
									cursor1.close();
									Uri.parse(strPath1);
									startPhotoZoom(uri1, 150);
									break;
									case 7:
										if (data != null) {
											Bundle bundle = data.getExtras();
											if (bundle != null) {
												// Because the crop requested return-data, the
												// cropped bitmap comes back in the "data" extra. It
												// is saved to the cache, and that path becomes the
												// new head upload.
												Bitmap photo = bundle.getParcelable("data");
												final String picPath = saveBitmap(photo);
												Uri picuri1 = Uri.parse(picPath);
												update_head.setImageURI(picuri1);
												uploadHeadPath = picPath;
											}
										}
										break;
			}
		}

	}
	/**
	 * Asks the system crop activity for a square 1:1 crop of size by size pixels, returned inline
	 * as a bitmap under request code 7.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 7);
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG into the cache directory, named by the current time
	 * in milliseconds, and deletes any file with that name first. The path is returned even if the
	 * write threw, since the exceptions are only logged.
	 */
	public String saveBitmap(Bitmap bm) {
		// 指定我们想要存储文件的名字
		Date date = new Date();
		long l = date.getTime();
		File f = new File(getCacheDir(), l + ".JPEG");
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			Log.i("tag", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getPath();
	}
	/**
	 * Shows a short toast; used by the submit checks.
	 */
	private void showToast(String tStr) {
		Toast.makeText(this, tStr, Toast.LENGTH_SHORT).show();
	}
}
