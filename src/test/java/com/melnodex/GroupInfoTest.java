/*
 * Checks the group details screen reached from the home list: its fields, the icon and QR loaded
 * from the stub server, the add-group dialog, saving the QR by long press, and sharing.
 * openFirstGroup waits for the first page of ten rows, taps the first data row, and passes the
 * intent that the main activity started to openDetails, which builds the details activity and
 * waits until the QR image is set. The share test changes the static OnekeyShare.result, so
 * resetShare puts it back to COMPLETE after every test and keeps later tests on the success path.
 */
package com.melnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.melnodex.activitiys.GroupInfoAct;
import com.melnodex.dialogs.AddGroupDialog;
import com.melnodex.utils.RQUtil;
import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group details, how to add, save the QR, share. */
public class GroupInfoTest extends AppTestCase {

	/** Taps the first group of the home list and opens its details as the app does. */
	private static GroupInfoAct openFirstGroup() throws Exception {
		MainActivity main = startApp();
		ListView lv = (ListView) main.findViewById(R.id.viewlist_lv);
		waitUntil(() -> rows(lv) == 10);
		// Positions count header rows too, so getHeaderViewsCount is the index of the first data
		// row.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		// Replaying the intent that the tap launched keeps the extras exactly as the app passes
		// them to the details screen.
		return openDetails(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the details screen for the intent and waits for its QR from the server. */
	static GroupInfoAct openDetails(Intent intent) throws Exception {
		GroupInfoAct act = Robolectric.buildActivity(GroupInfoAct.class, intent).setup().get();
		ImageView qr = (ImageView) act.findViewById(R.id.groupinfo_rq);
		// The QR arrives asynchronously; reading the screen before this wait could find an empty
		// image view.
		waitUntil(() -> qr.getDrawable() != null);
		return act;
	}

	private static String text(GroupInfoAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@After
	public void resetShare() {
		OnekeyShare.result = OnekeyShare.COMPLETE;
	}

	@Test
	public void showsEveryFieldAndLoadsImagesFromServer() throws Exception {
		GroupInfoAct act = openFirstGroup();
		assertEquals("南京大学生交流群", text(act, R.id.groupinfo_groupname));
		assertEquals("南京市", text(act, R.id.groupinfo_location));
		assertEquals("南京各高校同学交流学习、考研和实习信息。", text(act, R.id.groupinfo_content));
		assertEquals("nju_helper", text(act, R.id.groupinfo_groupowner_wx));
		assertEquals("2024-05-20 10:15:00", text(act, R.id.groupinfo_updatetime));
		// Each friend's name is followed by a space, so the expected text ends with a trailing
		// space.
		assertEquals("小王 小李 阿杰 ", text(act, R.id.groupinfo_representative_friends));
		assertEquals("南大研究生，热心解答新生问题。", text(act, R.id.groupinfo_groupowner_content));
		ImageView icon = (ImageView) act.findViewById(R.id.groupinfo_icon_iv);
		// The icon loads separately from the QR, so the test keeps redrawing it until the centre
		// pixel is the blue sample icon's colour instead of checking once.
		waitUntil(() -> HomeListTest.centerPixel(icon) == 0xFF1E88E5);
	}

	@Test
	public void addTipOpensDialogThatConfirmCloses() throws Exception {
		GroupInfoAct act = openFirstGroup();
		act.findViewById(R.id.groupinfo_add_tip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddGroupDialog && dialog.isShowing());
		dialog.findViewById(R.id.add_group_dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void longPressSavesTheQrAsJpeg() throws Exception {
		GroupInfoAct act = openFirstGroup();
		act.findViewById(R.id.groupinfo_rq).performLongClick();
		// The long press opens a list dialog, and item 0 is the save action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		// Saving happens asynchronously; the toast naming the Download folder is the sign that the
		// file has been written.
		waitUntil(() -> ("图片成功保存到" + dir.getAbsolutePath() + "目录").equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = dir.listFiles();
		// Exactly one file is expected, so the Download folder has to hold nothing else when this
		// test runs.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// Decoding the saved JPEG back to the sample payload shows that the QR is still readable
		// after JPEG compression.
		assertEquals("group:sample", RQUtil.parseQRcodeBitmap(saved[0].getPath()).getText());
	}

	@Test
	public void shareHandsTheGroupOnAndToastsTheOutcome() throws Exception {
		GroupInfoAct act = openFirstGroup();
		act.findViewById(R.id.groupinfo_share).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("南京大学生交流群", Platform.lastShare.get("title"));
		assertEquals("南京各高校同学交流学习、考研和实习信息。", Platform.lastShare.get("text"));
		assertEquals("http://server.example:7001/melnodex-weixin/groupdetails.html?id=1", Platform.lastShare.get("url"));
		assertEquals("http://server.example:7001/oss_php_sdk/test3.php?image=sample_icon_blue.png",
				Platform.lastShare.get("imageUrl"));
		// Each outcome is forced through the static result field, and the toast after each click
		// has to name that outcome.
		OnekeyShare.result = OnekeyShare.ERROR;
		act.findViewById(R.id.groupinfo_share).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		OnekeyShare.result = OnekeyShare.CANCEL;
		act.findViewById(R.id.groupinfo_share).performClick();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
	}
}
