/*
 * Tests publishing a group, listing the user's own groups and updating one, all against the stub
 * server. Gallery is a content provider under the authority "gallery" that answers every query
 * with a one-row cursor of name, id and path and serves the file read-only; picked copies a sample
 * image into the cache under the requested name and returns an intent that points at it, as a
 * gallery pick would. answer, type and pickSuzhou click a field, capture the intent it started and
 * hand a result back through receiveResult. type and pickSuzhou build the real InputAct or
 * LocationSelectActivity, so the result's extras come from that screen itself. detailsQr opens the
 * details screen for a group and decodes the QR it shows, proving the uploaded image survived the
 * round trip.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.activitiys.GroupInfoAct;
import com.melnodex.activitiys.InputAct;
import com.melnodex.activitiys.LocationSelectActivity;
import com.melnodex.activitiys.PutWechatGroupEditAct;
import com.melnodex.activitiys.UpdateMyGroupAct;
import com.melnodex.entity.WechatItemInfo;
import com.melnodex.utils.JSONHelper;
import com.melnodex.utils.RQUtil;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;
import com.melnodex.weichatgroupsearch.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Publish, my groups, update; the gallery and crop results are handed in as the device would. */
public class PublishTest extends AppTestCase {

	/** The device's gallery: content://gallery/NAME is a copy of stubs/images/NAME, with name and path columns. */
	public static class Gallery extends ContentProvider {
		/**
		 * Only the last path segment is used, and it comes back decoded, so an encoded name with
		 * spaces maps to the cached file exactly as it was named.
		 */
		private File file(Uri uri) {
			return new File(getContext().getCacheDir(), uri.getLastPathSegment());
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The column names follow the platform's display-name, id and data columns, so code
			// that reads either the name or the file path finds it.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name", "_id", "_data" });
			// Every query returns exactly one row with id 1, whatever the projection or selection.
			cursor.addRow(new Object[] { uri.getLastPathSegment(), 1, file(uri).getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Opens the file read-only; a missing file gives null instead of an exception.
				return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				return null;
			}
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Uses the image's own file name as its gallery name.
	 */
	private static Intent picked(String image) throws Exception {
		return picked(image, image);
	}

	/** The gallery's answer for stubs/images/IMAGE stored under NAME. */
	private static Intent picked(String image, String name) throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// REPLACE_EXISTING lets a name be reused when a file with that name is already in the
		// cache.
		Files.copy(new File("stubs/images/" + image).toPath(), new File(context().getCacheDir(), name).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Uri.encode escapes spaces, so a name like "image (1).png" stays one path segment and is
		// decoded back in the provider.
		return new Intent().setData(Uri.parse("content://gallery/" + Uri.encode(name)));
	}

	/** Opens the group's details as the lists do and decodes the QR that they show. */
	private static String detailsQr(WechatItemInfo info) throws Exception {
		// Going through openDetails waits for the QR to load before its drawable is read.
		GroupInfoAct act = GroupInfoTest.openDetails(new Intent(context(), GroupInfoAct.class).putExtra("info", info));
		ImageView qr = (ImageView) act.findViewById(R.id.groupinfo_rq);
		File shown = new File(context().getCacheDir(), "shown.png");
		// The shown bitmap is written to a PNG file because the QR decoder reads from a path.
		try (FileOutputStream out = new FileOutputStream(shown)) {
			((BitmapDrawable) qr.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return RQUtil.parseQRcodeBitmap(shown.getPath()).getText();
	}

	/** Clicks a field, lets the screen it opens answer, and hands the answer back. */
	private static void answer(Activity act, int field, Intent result) {
		act.findViewById(field).performClick();
		// The started intent is the request key, so receiveResult hands the result to the matching
		// onActivityResult.
		Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, result);
	}

	private static void type(Activity act, int field, String text) {
		act.findViewById(field).performClick();
		Intent request = shadowOf(act).getNextStartedActivity();
		InputAct input = Robolectric.buildActivity(InputAct.class, request).setup().get();
		((EditText) input.findViewById(R.id.input_et)).setText(text);
		input.findViewById(R.id.title_bar_righttext).performClick();
		// The InputAct's own result intent is handed back, so trimming and the extra's name come
		// from the real screen.
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
	}

	/**
	 * Picks province position 3 and then city position 2, the choice FormsTest shows returning
	 * 320500, and hands the picker's result back.
	 */
	private static void pickSuzhou(Activity act, int field) {
		act.findViewById(field).performClick();
		Intent request = shadowOf(act).getNextStartedActivity();
		LocationSelectActivity select = Robolectric.buildActivity(LocationSelectActivity.class, request).setup().get();
		((ListView) select.findViewById(R.id.list_province)).performItemClick(null, 3, 3);
		((ListView) select.findViewById(R.id.list_city)).performItemClick(null, 2, 2);
		select.findViewById(R.id.location_select_btn).performClick();
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	/**
	 * Clicks publish and checks that the latest toast names the first missing input.
	 */
	private static void expectToast(Activity act, int publish, String toast) {
		act.findViewById(publish).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publishNeedsLoginQrAndEveryFieldThenCreatesTheGroup() throws Exception {
		MainActivity main = startApp();
		// Signed out, the publish screen starts WXEntryActivity with islogin set and closes
		// itself.
		main.findViewById(R.id.viewlist_put_btn).performClick();
		PutWechatGroupEditAct out = Robolectric.buildActivity(PutWechatGroupEditAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(WXEntryActivity.islogin && out.isFinishing());
		// islogin is static, so it is cleared here and the later steps start from a clean flag.
		WXEntryActivity.islogin = false;

		login("13900000010");
		PutWechatGroupEditAct act = Robolectric.buildActivity(PutWechatGroupEditAct.class).setup().get();
		// An image with no QR in it is rejected with a toast and not kept, so publishing still
		// asks for a QR.
		answer(act, R.id.edit_upload_rq_iv, picked("avatar.png"));
		assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
		expectToast(act, R.id.edit_put_group, "请上传二维码！");
		answer(act, R.id.edit_upload_rq_iv, picked("sample_qr.png", "Screenshot 2026-12-01.png"));
		assertNotNull(((ImageView) act.findViewById(R.id.edit_upload_rq_iv)).getDrawable());
		// The toasts show the check order: QR, name, intro, location, friends, WeChat id, owner
		// intro, keywords; each publish click stops at the first missing one.
		expectToast(act, R.id.edit_put_group, "请输入群名称！");
		((EditText) act.findViewById(R.id.edit_groupname)).setText("新发布的群");
		expectToast(act, R.id.edit_put_group, "请输入群简介！");
		// Typed with spaces around it; the stored intro comes back trimmed.
		type(act, R.id.edit_groupinfo, " 群简介内容 ");
		expectToast(act, R.id.edit_put_group, "请选择地区！");
		pickSuzhou(act, R.id.edit_location);
		assertEquals("苏州市", ((TextView) act.findViewById(R.id.edit_location_tv)).getText().toString());
		expectToast(act, R.id.edit_put_group, "请输入代表性群友！");
		type(act, R.id.edit_representative_friends, "张三,李四");
		expectToast(act, R.id.edit_put_group, "请输入微信号！");
		((EditText) act.findViewById(R.id.edit_groupowner_wx_et)).setText("owner_1");
		expectToast(act, R.id.edit_put_group, "请输入群主简介！");
		type(act, R.id.edit_groupowner_about, "群主介绍");
		expectToast(act, R.id.edit_put_group, "请选择关键词！");
		// The flags are stored as 同城 then 学习 even though they were tapped in the other order.
		act.findViewById(R.id.edit_flag_xuexi).performClick();
		act.findViewById(R.id.edit_flag_tongcheng).performClick();

		act.findViewById(R.id.edit_put_group).performClick();
		// Both a finished screen and the upload toast are needed, showing that the image upload
		// and the group creation both succeeded.
		waitUntil(() -> act.isFinishing() && ShadowToast.showedToast("图片上传成功"));
		List<WechatItemInfo> found = new ArrayList<WechatItemInfo>();
		// The new group is found by searching its name through the qunlist endpoint, page 1.
		JSONHelper.parseQunList(post("qunlist", "search", "新发布的群", "page", "1"), found);
		WechatItemInfo info = found.get(0);
		// The address is the code from the Suzhou pick, and the friends split on the comma come
		// back joined with one.
		assertEquals("群简介内容|320500|张三,李四|owner_1|群主介绍|[同城, 学习]", info.getContent() + "|" + info.getAddress()
				+ "|" + String.join(",", info.getFriends()) + "|" + info.getWeixincode() + "|" + info.getLeader_des()
				+ "|" + info.getFlags());
		// The stored QR name ends with the picked file name, its space turned into an underscore,
		// after a leading underscore.
		assertTrue(info.getBarcodeQR().endsWith("_Screenshot_2026-12-01.png"));
		assertEquals("group:sample", detailsQr(info));

		// a group handed in keeps its place: publishing it asks for the friends, not for the place
		PutWechatGroupEditAct again = Robolectric.buildActivity(PutWechatGroupEditAct.class,
				new Intent(context(), PutWechatGroupEditAct.class).putExtra("info", info)).setup().get();
		// Only a QR is supplied; since the name and intro checks come before friends and pass,
		// those values also come from the handed-in group.
		answer(again, R.id.edit_upload_rq_iv, picked("sample_qr.png"));
		expectToast(again, R.id.edit_put_group, "请输入代表性群友！");
	}

	@Test
	public void publishFailureKeepsTheScreen() throws Exception {
		login("13900000011");
		PutWechatGroupEditAct act = Robolectric.buildActivity(PutWechatGroupEditAct.class).setup().get();
		answer(act, R.id.edit_upload_rq_iv, picked("sample_qr.png"));
		((EditText) act.findViewById(R.id.edit_groupname)).setText("t");
		type(act, R.id.edit_groupinfo, "c");
		startApp();
		pickSuzhou(act, R.id.edit_location);
		type(act, R.id.edit_representative_friends, "f");
		((EditText) act.findViewById(R.id.edit_groupowner_wx_et)).setText("w");
		type(act, R.id.edit_groupowner_about, "l");
		act.findViewById(R.id.edit_flag_fensi).performClick();
		// The stored token is swapped for one the server rejects, so the create call fails and the
		// screen stays open.
		context().getSharedPreferences("PersonalInfo", 0).edit().putString("info", "{\"token\":\"gone\"}").commit();
		act.findViewById(R.id.edit_put_group).performClick();
		waitUntil(() -> ShadowToast.showedToast("发布群失败"));
		assertFalse(act.isFinishing());

		// Logging in again gives a valid token for the retry and for listing this user's groups
		// afterwards.
		String token = JSONHelper.getString(login("13900000011"), "token");
		for (File f : context().getFilesDir().listFiles()) {
			f.delete(); // the scaled QR is gone, so its upload fails: no group is created
		}
		// Clearing toasts removes the earlier 发布群失败, so the next wait sees only the retry's
		// toasts.
		ShadowToast.reset();
		act.findViewById(R.id.edit_put_group).performClick();
		waitUntil(() -> ShadowToast.showedToast("上传图片失败") && ShadowToast.showedToast("发布群失败"));
		assertFalse(act.isFinishing());
		// The empty list confirms that neither failed attempt created a group for this user.
		assertEquals("{\"retcode\":1,\"list\":[]}", post("myqunlist", "token", token, "page", "1"));
	}

	@Test
	public void myGroupsListsOnlyMineAndUpdatesOne() throws Exception {
		String token = JSONHelper.getString(login("13900000012"), "token");
		// Twelve groups fill one page of ten with two left for page 2; 我的群11 is created last and
		// comes first after a refresh.
		for (int i = 0; i < 12; i++) {
			create(token, "我的群" + i, "内容", "320100", "同城,学习");
		}
		MainActivity main = startApp();
		main.selectItem(1);
		idle();
		ListView lv = (ListView) main.findViewById(R.id.mine_put_lv);
		waitUntil(() -> rows(lv) == 10);
		loadMore(lv);
		waitUntil(() -> rows(lv) == 12);
		pullToRefresh(lv);
		// The refresh waits for the newest group at the top, not just for the count.
		waitUntil(() -> rows(lv) == 10 && "我的群11".equals(row(lv, 0).getTitle()));
		loadMore(lv);
		pullToRefresh(lv); // the refresh overtakes the load: page 2 is not added to the new page 1
		waitForSettledRows(lv, 10);

		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		UpdateMyGroupAct act = Robolectric.buildActivity(UpdateMyGroupAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The update screen is prefilled from the tapped group and shows the city name rather than
		// the stored code.
		assertEquals("我的群11|南京市|甲,乙", ((TextView) act.findViewById(R.id.update_groupname)).getText() + "|"
				+ ((TextView) act.findViewById(R.id.update_location_tv)).getText() + "|"
				+ ((TextView) act.findViewById(R.id.update_representative_friends_tv)).getText());
		assertTrue(act.findViewById(R.id.update_flag_xuexi).isSelected());

		// Picking a head image starts a crop request; the crop's result, a 150 by 150 red bitmap
		// in the data extra, replaces the purple picked image.
		answer(act, R.id.update_head, picked("sample_icon_purple.png"));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		Intent crop = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// A name with a space and parentheses checks the upload naming once more.
		answer(act, R.id.update_rq, picked("sample_qr.png", "image (1).png"));
		((EditText) act.findViewById(R.id.update_groupname)).setText("改过的群");
		pickSuzhou(act, R.id.update_location);
		act.findViewById(R.id.update_put_group).performClick();
		waitUntil(() -> act.isFinishing() && ShadowToast.showedToast("图片上传成功"));

		// After the update, the refreshed list shows the new name and the Suzhou code at the top.
		pullToRefresh(lv);
		waitUntil(() -> rows(lv) == 10 && "改过的群".equals(row(lv, 0).getTitle()));
		assertEquals("320500", row(lv, 0).getAddress());
		assertEquals("group:sample", detailsQr(row(lv, 0)));
		ImageView icon = (ImageView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
				.findViewById(R.id.group_item_headicon);
		// A red channel above 200 and a blue channel below 50 allow for scaling while still
		// telling the red crop apart from the purple picked image.
		waitUntil(() -> Color.red(HomeListTest.centerPixel(icon)) > 200 && Color.blue(HomeListTest.centerPixel(icon)) < 50);
	}

	@Test
	public void updatingSomeoneElsesGroupFails() throws Exception {
		login("13900000013");
		MainActivity main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.viewlist_lv);
		waitUntil(() -> rows(lv) == 10);
		// The first home-list row is not owned by the signed-in user, so the server refuses the
		// update and the screen stays open.
		Intent intent = new Intent(context(), UpdateMyGroupAct.class).putExtra("info", row(lv, 0));
		UpdateMyGroupAct act = Robolectric.buildActivity(UpdateMyGroupAct.class, intent).setup().get();
		act.findViewById(R.id.update_put_group).performClick();
		waitUntil(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
	}
}
