/*
 * Static contact screen that puts contact_layout under the shared title bar, with an empty
 * right-hand text.
 */
package com.melnodex.activitiys;

import com.melnodex.weichatgroupsearch.R;

public class ContactAct extends BaseNorAct {
	@Override
	protected int getLayout() {
		return R.layout.contact_layout;
	}

	@Override
	protected String[] getTitleText() {
		return new String[] { "联系我们", "" };
	}
}
