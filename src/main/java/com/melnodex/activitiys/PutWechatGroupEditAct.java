/*
 * Collects a WeChat group listing (QR image, name, intro, region, representative members, owner
 * WeChat id, owner intro, recommend choice and tags) and publishes it to the server. onCreate
 * checks the stored login status, then initUi binds the views and initData prefills them from an
 * optional "info" parcelable. onClick opens the gallery or editor screens with request codes 0, 1,
 * 2, 3 and 5, and onActivityResult writes each result back into the matching field. Publishing
 * validates the fields, starts the QR upload through OSSHelper, and then a worker thread posts the
 * form; the handler reports the outcome on the UI thread. uploadPath, locationCode and curFlags
 * carry state between these steps.
 */
package com.melnodex.activitiys;

import android.content.Intent;
import android.database.Cursor;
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
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;
import com.melnodex.widgets.Consts;
import com.google.zxing.Result;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/*
 *任务：1、显示群项目、2、获取输入,3、返回
 */
public class PutWechatGroupEditAct extends BaseNorAct implements View.OnClickListener{
	/**
	 * Shows the chosen QR code; tapping it opens the gallery picker with request code 0.
	 */
	private ImageView rq;
	private RadioButton yes;
	private RadioButton no;
	private EditText group_name;
	private View group_about;
	private TextView group_about_tv;
	private View location;
	private TextView edit_location_tv;
	private View representative_friends;
	private TextView edit_representative_friends_tv;
	private View groupowner_about;
	private TextView edit_groupowner_about_tv;
	/**
	 * Text of each selected tag, joined with commas at publish time; an empty list blocks
	 * publishing.
	 */
	private List<String> curFlags;
	private View tongcheng;
	private View xuesheng;
	private View shequn;
	private View xuexi;
	private View ziyuan;
	private View huodong;
	private View danshen;
	private View fensi;
	private View xingqu;
	private Button put_group;
	/**
	 * Path returned by PicUtil.picScale for the picked image, or "" when no QR code was decoded
	 * from it; its last path segment is sent as barcodeQR.
	 */
	private String uploadPath;
	private EditText edit_groupowner_wx_et;
	private SimpleProgressDialog progressDialog;
	/**
	 * Result codes the worker thread posts to the handler after the create request or a failed
	 * upload.
	 */
	static final private int PUT_SUCCESS=0x01;
	static final private int PUT_FAILED=0x02;
	/**
	 * Built during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and messages from the worker thread run where dismiss, finish and Toast are allowed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUT_SUCCESS:
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;
			case PUT_FAILED:
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(PutWechatGroupEditAct.this, "发布群失败", Toast.LENGTH_SHORT).show();
				break;
			// The handler is passed to OSSHelper.uploadFile; code 1000 reports an image upload
			// outcome, with arg1 of 1 meaning success.
			case 1000:
				if(msg.arg1==1){
					Toast.makeText(PutWechatGroupEditAct.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PutWechatGroupEditAct.this, "上传图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//登录判断
		int lg=SharedPreferencesUtil.getInt(this, "PersonalInfo", "loginStatus");
		if (lg!=1&&lg!=2) {
			Intent intent =new Intent(this, WXEntryActivity.class);
			WXEntryActivity.islogin=true;
			startActivity(intent);
			finish();
		}
		initUi();
		initData();

	}
	/**
	 * Binds views and registers this activity as the click listener. The tag views have no case of
	 * their own in onClick, so they fall into its default branch. Must run before initData, which
	 * writes into these views and into curFlags.
	 */
	private void initUi() {
		this.rq=(ImageView) this.findViewById(R.id.edit_upload_rq_iv);
		this.rq.setOnClickListener(this);
		this.group_name=(EditText) this.findViewById(R.id.edit_groupname);
		this.group_about=this.findViewById(R.id.edit_groupinfo);
		this.group_about.setOnClickListener(this);
		this.group_about_tv=(TextView) this.findViewById(R.id.edit_groupinfo_tv);
		this.location=this.findViewById(R.id.edit_location);
		this.location.setOnClickListener(this);
		this.edit_location_tv=(TextView) this.findViewById(R.id.edit_location_tv);
		this.representative_friends=this.findViewById(R.id.edit_representative_friends);
		this.representative_friends.setOnClickListener(this);
		this.edit_representative_friends_tv=(TextView) this.findViewById(R.id.edit_representative_friends_tv);
		this.yes=(RadioButton) this.findViewById(R.id.edit_radio_yes);
		this.no=(RadioButton) this.findViewById(R.id.edit_radio_no);
		this.edit_groupowner_wx_et=(EditText) findViewById(R.id.edit_groupowner_wx_et);
		this.groupowner_about=this.findViewById(R.id.edit_groupowner_about);
		this.groupowner_about.setOnClickListener(this);
		this.edit_groupowner_about_tv=(TextView) this.findViewById(R.id.edit_groupowner_about_tv);
		this.tongcheng=this.findViewById(R.id.edit_flag_tongcheng);
		this.tongcheng.setOnClickListener(this);
		this.xuesheng=this.findViewById(R.id.edit_flag_xuesheng);
		this.xuesheng.setOnClickListener(this);
		this.shequn=this.findViewById(R.id.edit_flag_shequn);
		this.shequn.setOnClickListener(this);
		this.xuexi=this.findViewById(R.id.edit_flag_xuexi);
		this.xuexi.setOnClickListener(this);
		this.ziyuan=this.findViewById(R.id.edit_flag_ziyuan);
		this.ziyuan.setOnClickListener(this);
		this.huodong=this.findViewById(R.id.edit_flag_huodong);
		this.huodong.setOnClickListener(this);
		this.danshen=this.findViewById(R.id.edit_flag_danshen);
		this.danshen.setOnClickListener(this);
		this.fensi=this.findViewById(R.id.edit_flag_fensi);
		this.fensi.setOnClickListener(this);
		this.xingqu=this.findViewById(R.id.edit_flag_xingqu);
		this.xingqu.setOnClickListener(this);
		this.put_group=(Button) findViewById(R.id.edit_put_group);
		this.put_group.setOnClickListener(this);
		// A LinkedList, because newly selected tags are inserted at index 0.
		this.curFlags=new LinkedList<String>();
		progressDialog=new SimpleProgressDialog(this);
		// Not cancelable, so the dialog stays until the handler or a failed validation dismisses
		// it.
		progressDialog.setCancelable(false);
	}
	private void initData() {
		// The owner WeChat id defaults to the one stored in preferences and is replaced below only
		// when the passed item has one.
		String weixin=SharedPreferencesUtil.getStirng(this, "PersonalInfo", "personalWX");
		this.edit_groupowner_wx_et.setText(weixin);
		//获取上一个页面传递的数据
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		if (bundle!=null) {
			WechatItemInfo info=bundle.getParcelable("info");
			if (info==null) {
				return;
			}
			//显示数据信息到控件
			Parcel p = Parcel.obtain();
			WechatItemInfo.CREATOR.createFromParcel(p);
			p.recycle();
			// The QR image is fetched from the service URL with getBarcodeQR appended as the last
			// path part.
			Picasso.with(this).load("http://server.example:7001/thinkphp/index.php/Home/QunService/"+info.getBarcodeQR()).into(rq);
			this.group_name.setText(info.getTitle());
			this.group_about_tv.setText(info.getContent());
			// The region code is kept for submission; the label comes from Consts.LOCATION_MAP and
			// is blank when that map is null.
			this.locationCode=info.getAddress();
			this.edit_location_tv.setText(Consts.LOCATION_MAP==null?"":Consts.LOCATION_MAP.get(info.getAddress()));
			// The recommend choice is checked only when the item's value is exactly "1".
			this.yes.setChecked(info.getIs_recommend().equals("1"));
			//未设置认证微信号为当前用户微信号
			if (!TextUtils.isEmpty(info.getWeixincode())) {
				this.edit_groupowner_wx_et.setText(info.getWeixincode());
			}
			// The representative-members text is not prefilled, so it must be entered again before
			// publishing.
			this.edit_groupowner_about_tv.setText(info.getLeader_des());
			List<String> flags=info.getFlags();
			// Each known tag text selects its view and is appended to curFlags in the item's
			// order; unknown tag texts are ignored.
			for (int i = 0; i < flags.size(); i++) {
				if (flags.get(i).equals("同城")) {
					this.tongcheng.setSelected(true);
					curFlags.add("同城");
				}
				if (flags.get(i).equals("学生")) {
					this.xuesheng.setSelected(true);
					curFlags.add("学生");
				}
				if (flags.get(i).equals("社群")) {
					this.shequn.setSelected(true);
					curFlags.add("社群");
				}
				if (flags.get(i).equals("学习")) {
					this.xuexi.setSelected(true);
					curFlags.add("学习");
				}
				if (flags.get(i).equals("资源")) {
					this.ziyuan.setSelected(true);
					curFlags.add("资源");
				}
				if (flags.get(i).equals("活动")) {
					this.huodong.setSelected(true);
					curFlags.add("活动");
				}
				if (flags.get(i).equals("单身")) {
					this.danshen.setSelected(true);
					curFlags.add("单身");
				}
				if (flags.get(i).equals("粉丝")) {
					this.fensi.setSelected(true);
					curFlags.add("粉丝");
				}
				if (flags.get(i).equals("兴趣")) {
					this.xingqu.setSelected(true);
					curFlags.add("兴趣");
				}
			}
		}
	}



	@Override
	protected int getLayout() {
		return R.layout.putgroup_edit_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[]{"发布微信群",""};
	}

	@Override
	public void onClick(View v) {
		// One intent is shared by the editor branches; each branch sets its own target class and
		// extras.
		final Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.edit_upload_rq_iv://上传二维码
			// The gallery pick returns with request code 0 and is handled in onActivityResult.
			Intent picPick=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(picPick, 0);
            break;
		case R.id.edit_groupinfo://编辑群简介
			// InputAct receives a title, req 2 and the current text; request code 1 routes its
			// result to the group intro, 3 to representative members and 5 to the owner intro.
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "群简介");
			intent.putExtra("req", 2);
			final String group_about=this.group_about_tv.getText().toString().trim();
			intent.putExtra("content", group_about);
			startActivityForResult(intent, 1);
			break;
		case R.id.edit_location://编辑位置
			intent.setClass(this, LocationSelectActivity.class);
			// Request code 2 brings back a region code under "location".
			startActivityForResult(intent, 2);
			break;
		case R.id.edit_representative_friends://编辑代表性群友
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "代表性群友");
			intent.putExtra("req", 2);
			final String friends=this.edit_representative_friends_tv.getText().toString().trim();
			intent.putExtra("content",friends);
			startActivityForResult(intent, 3);
			break;
		case R.id.edit_groupowner_about://编辑群主简介
			intent.setClass(this, InputAct.class);
			intent.putExtra("title", "群主简介");
			intent.putExtra("req", 2);
			final String owner_about=this.edit_groupowner_about_tv.getText().toString().trim();
			intent.putExtra("content",owner_about);
			startActivityForResult(intent, 5);
			break;
		case R.id.edit_put_group://发布群
			// The dialog is shown before validation, so each failed check below must dismiss it
			// again.
			progressDialog.show();
			final String title=this.group_name.getText().toString().trim();
			final String group_about1=this.group_about_tv.getText().toString().trim();
			StringBuilder sb=new StringBuilder();
			// Joins with commas and no trailing comma: ["学习","同城"] gives "学习,同城", and an empty
			// list gives "".
			for (int i = 0; i < this.curFlags.size(); i++) {
				if (i==curFlags.size()-1) {
					sb.append(curFlags.get(i));
				}else{
					sb.append(curFlags.get(i)+",");
				}
			}
			final String flags=sb.toString();
			final String firends=this.edit_representative_friends_tv.getText().toString().trim();
			final String address=this.locationCode;
			final String weixincode=this.edit_groupowner_wx_et.getText().toString().trim();
			final String leader_des=this.edit_groupowner_about_tv.getText().toString().trim();
			final String is_recommend=this.yes.isChecked()?"1":"0";
			// Both timestamps use the same pattern, down to the second, and are taken moments
			// apart, so they normally match.
			Date date=new Date();
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String updatetime=format.format(date);
			Date date2=new Date();
			final String createtime=format.format(date2);
			String qrtemp="";
			// Keeps only the file name: "/a/b/qr.jpg" gives "qr.jpg". An empty uploadPath leaves
			// qrtemp empty and fails the first check.
			if (!TextUtils.isEmpty(uploadPath)) {
				qrtemp=uploadPath.split("/")[uploadPath.split("/").length-1];
			}
			// Checks run in this order; the first empty field shows its toast and break leaves the
			// switch before any upload starts.
			if (TextUtils.isEmpty(qrtemp)) {
				showToast("请上传二维码！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(title)) {
				showToast("请输入群名称！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(group_about1)) {
				showToast("请输入群简介！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(address)) {
				showToast("请选择地区！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(firends)) {
				showToast("请输入代表性群友！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(weixincode)) {
				showToast("请输入微信号！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(leader_des)) {
				showToast("请输入群主简介！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			if (TextUtils.isEmpty(flags)) {
				showToast("请选择关键词！");
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			//上传图片
			final Future<Boolean> upload=OSSHelper.uploadFile(handler,uploadPath,this);
			final String barcodeQR=qrtemp;
			Log.d("tag", "barcodeQR="+qrtemp);
			new Thread(){
				@Override
				public void run(){
					//二维码上传成功后才创建群
					if (!OSSHelper.uploaded(upload)) {
						handler.sendEmptyMessage(PUT_FAILED);
						return;
					}
					// The request runs on this worker thread because Android does not allow
					// network calls on the main thread.
					HttpPost post=new HttpPost("http://server.example:7001/thinkphp/index.php/Home/QunService/create");
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					// The token is the "token" field of the JSON string stored under "info" in
					// preferences.
					String uid=SharedPreferencesUtil.getStirng(PutWechatGroupEditAct.this, "PersonalInfo", "info");
					String token=JSONHelper.getString(uid, "token");
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("title", title));
					params.add(new BasicNameValuePair("content", group_about1));
					// The image parameter is sent empty; the QR image is identified only by the
					// barcodeQR file name.
					params.add(new BasicNameValuePair("image", ""));
					params.add(new BasicNameValuePair("flags", flags));
					params.add(new BasicNameValuePair("firends", firends));
					params.add(new BasicNameValuePair("barcodeQR", barcodeQR));
					params.add(new BasicNameValuePair("address", address));
					params.add(new BasicNameValuePair("weixincode", weixincode));
					params.add(new BasicNameValuePair("is_recommend", is_recommend));
					params.add(new BasicNameValuePair("leader_des", leader_des));
					params.add(new BasicNameValuePair("updatetime", updatetime));
					params.add(new BasicNameValuePair("createtime", createtime));
					String result=HttpHelper.getJSONString(post, params);
					Log.d("tag", result);
					// Only a return code of 1 counts as success, which finishes the screen; any
					// other code shows the failure toast.
					int code=JSONHelper.getRetCode(result);
					if (code==1) {
						handler.sendEmptyMessage(PUT_SUCCESS);
					}else {
						handler.sendEmptyMessage(PUT_FAILED);
					}
				}
			}.start();
			break;
		default:
			// Tag views land here. Selecting one puts its text at the front of curFlags, and
			// deselecting it removes entries equal to its text. The cast assumes each tag view is
			// a TextView.
			if (!v.isSelected()) {
				//点击为选中时给tv填充此标签
				v.setSelected(true);
				this.curFlags.add(0, ((TextView)v).getText().toString());
			}else {//点击为未选时，清除此标签
				v.setSelected(false);
				String curflag=((TextView)v).getText().toString();
				for (int i = 0; i < this.curFlags.size(); i++) {
					if (this.curFlags.get(i).equals(curflag)) {
						this.curFlags.remove(i);
					}
				}
			}
			Log.d("tag", this.curFlags.toString());
			break;
		}
	}
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The region code, taken from the prefilled item or from LocationSelectActivity, is submitted
	 * as address. TextUtils.isEmpty treats null as empty, so a missing region blocks publishing.
	 */
	private String locationCode;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored for every request code, and resultCode is not checked.
		if (data==null) {
			return;
		}
		switch (requestCode) {
		case 0:
			Uri originalUri = data.getData();
            // The picked content Uri is resolved through the content resolver into a file path and
            // a display name. A null or empty cursor leaves uploadPath and the preview unchanged.
            Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
            if (cursor==null) {
                break;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                break;
            }
            String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String originalName=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            cursor.close();
            // The scaled copy is decoded for a QR code. If one is found, the preview shows the
            // original image. If not, uploadPath is cleared so publishing is refused until another
            // image is picked.
            uploadPath =PicUtil.picScale(this, originalPath, originalName);
            Result result=RQUtil.parseQRcodeBitmap(uploadPath);
            if (result!=null) {
            	rq.setImageURI(originalUri);
			}else {
				Toast.makeText(this, "未发现二维码", Toast.LENGTH_LONG).show();
				uploadPath="";
			}
			break;
		case 1:
			String groupInfo=data.getStringExtra("content");
			this.group_about_tv.setText(groupInfo);
			break;
		case 2:
			locationCode=data.getStringExtra("location");
			// The label for the returned code is looked up in Consts.LOCATION_MAP; an unknown code
			// returns null and shows no text.
			String name=Consts.LOCATION_MAP.get(locationCode);
			this.edit_location_tv.setText(name);
			break;
		case 3:
			String friends=data.getStringExtra("content");
			this.edit_representative_friends_tv.setText(friends);
			break;
		case 5:
			String groupowner_about=data.getStringExtra("content");
			this.edit_groupowner_about_tv.setText(groupowner_about);
			break;
		default:
			break;
		}
	}
}
