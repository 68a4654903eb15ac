/*
 * ListView with a pull-down refresh header and a load-more footer. Touch moves drive a state
 * machine (DONE, PULL, RELEASE, REFRESHING) that slides the header in by changing its top padding.
 * Releasing past the header height calls OnRefreshListener, and the owner ends the refresh with
 * onRefreshComplete. Loading more starts from a footer tap or when the list comes to rest at its
 * last row, and the owner ends it with onLoadComplete.
 */
package com.melnodex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.weichatgroupsearch.R;

/**
 * 下拉刷新、底部加载更多的ListView
 */
public class ListViewExt extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View header;
	private TextView refreshTip, loaderTips;
	private ProgressBar pbWaiting, pbLoaderWaiting;
	private int headerHeight;
	private int state = DONE;
	private int startY = -1;
	private boolean loading;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public ListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_header, this, false);
		refreshTip = (TextView) header.findViewById(R.id.refresh_tip);
		pbWaiting = (ProgressBar) header.findViewById(R.id.pbWaiting);
		// measure(0, 0) passes unspecified specs, so the header reports its natural height before
		// layout; a negative top padding of that height then hides it.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.loader_footer, this, false);
		loaderTips = (TextView) footer.findViewById(R.id.loader_tips);
		pbLoaderWaiting = (ProgressBar) footer.findViewById(R.id.pbLoaderWaiting);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadComplete() {
		loading = false;
		loaderTips.setText(R.string.click_for_more);
		pbLoaderWaiting.setVisibility(View.GONE);
	}

	private void load() {
		// A load is refused while one is running, while a pull or refresh is in progress, or when
		// no listener is set, so a page request never overlaps a refresh.
		if (loading || state != DONE || loadListener == null) {
			return;
		}
		loading = true;
		loaderTips.setText(R.string.loading);
		pbLoaderWaiting.setVisibility(View.VISIBLE);
		loadListener.onLoad();
	}

	private void setState(int s) {
		state = s;
		refreshTip.setText(s == REFRESHING ? R.string.refreshing
				: s == RELEASE ? R.string.release_for_refresh : R.string.pull_down_for_refresh);
		pbWaiting.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		// PULL and RELEASE leave the padding alone because onTouchEvent sets it from the finger
		// position.
		if (s == REFRESHING) {
			header.setPadding(0, 0, 0, 0);
		} else if (s == DONE) {
			header.setPadding(0, -headerHeight, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when position 0, the header, is visible, meaning the list is at
			// the top; -1 means no tracking.
			startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = (int) ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// 下拉距离减半，把header拉出来
				int dy = ((int) ev.getY() - startY) / 2;
				header.setPadding(0, Math.max(dy, 0) - headerHeight, 0, 0);
				setState(dy > headerHeight ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go in PULL snaps the header back; in RELEASE it stays fully shown until
			// onRefreshComplete.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		// The event still goes to ListView, so normal scrolling works alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
