/*
 * Shows the add-group tip layout and closes itself when its confirm button is tapped.
 */
package com.melnodex.dialogs;

import android.content.Context;
import android.view.View;

import com.melnodex.weichatgroupsearch.R;

/**
 * 如何加群的提示对话框，点确认关闭
 */
public class AddGroupDialog extends UserDefindDialog {

	public AddGroupDialog(Context context) {
		super(context);
		// The layout must be set before findViewById, or the confirm button lookup finds nothing.
		setContentView(getLayout());
		findViewById(R.id.add_group_dialog_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	@Override
	public int getLayout() {
		return R.layout.add_group_tip_dialog;
	}
}
