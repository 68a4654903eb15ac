/*
 * Base for custom dialogs whose layout a subclass supplies through getLayout. setContentView
 * ignores its argument: it drops the title bar, installs getLayout() and then looks up the title,
 * content, two buttons and a divider view by id. So the layout must contain those ids, and
 * setContentView must run before any get*Dialog method, or the fields are still null. Each
 * get*Dialog method fills texts, changes visibility and returns this. The visibility changes
 * persist on the instance, and only getTwoButtonUniversalDialog sets them back to VISIBLE.
 */
package com.melnodex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.weichatgroupsearch.R;

public abstract class UserDefindDialog extends Dialog {
	private TextView title, content;
	private Button cancel, confirm;
	private View universal_v;
	public UserDefindDialog(Context context) {
		super(context);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Android requires window features to be requested before content is set, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(getLayout());
		iniUi();
	}
	
	private void iniUi(){
		title = (TextView)findViewById(R.id.user_defind_dialog_title);
		content = (TextView)findViewById(R.id.user_defind_dialog_content);
		cancel = (Button)findViewById(R.id.user_defind_dialog_cancel);
		confirm = (Button)findViewById(R.id.user_defind_dialog_confirm);
		universal_v = findViewById(R.id.universal_dialog_v);
	}
	
	public abstract int getLayout();
	
	// 只有一个确认按钮的对话框
	public Dialog getOneButtonDialog(String title, String content, String buttonText){
		cancel.setVisibility(View.GONE);
		this.title.setText(title);
		this.content.setText(content);
		confirm.setText(buttonText);
		return this;
	}
	
	// 只有两个按钮的对话框
	public Dialog getTwoButtonDialog(String title, String content, String nButtonText, String pButtonText ){
		this.title.setText(title);
		this.content.setText(content);
		cancel.setText(nButtonText);
		confirm.setText(pButtonText);
		return this;
	}
	
	// 有标题、两个按钮、一个输入框的对话框
	public Dialog getEditDialog(String title, String nButtonText, String pButtonText){
		this.title.setText(title);
		cancel.setText(nButtonText);
		confirm.setText(pButtonText);
		return this;
	}
	
	// 只有一个确认按钮的对话框是标准对话框
	public Dialog getOneButtonUniversalDialog(String title, String content, String buttonText){
		cancel.setVisibility(View.GONE);
		// Also hides universal_v along with cancel, unlike getOneButtonDialog.
		universal_v.setVisibility(View.GONE);
		this.title.setText(title);
		this.content.setText(content);
		confirm.setText(buttonText);
		return this;
	}
	
	// 还有两个按钮的标准对话框
	public Dialog getTwoButtonUniversalDialog(String title, String content, String nButtonText, String pButtonText){
		cancel.setVisibility(View.VISIBLE);
		universal_v.setVisibility(View.VISIBLE);
		this.title.setText(title);
		this.content.setText(content);
		cancel.setText(nButtonText);
		confirm.setText(pButtonText);
		return this;
	}
}
