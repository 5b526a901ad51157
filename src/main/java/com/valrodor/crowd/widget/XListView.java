/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom, both built from plain
 * views in code. onTouchEvent grows the header while the list is at its top, starts a refresh if
 * it is released past mHeaderHeight, and otherwise collapses it. Load-more starts from a footer
 * tap or, if enabled, when scrolling stops with the last row showing. Two flags block repeats
 * until the caller calls stopRefresh or stopLoadMore after its listener work ends, and load-more
 * is refused while a refresh runs.
 */
package com.valrodor.crowd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。头部和底部都是在代码里建的普通View。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新和加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * Runs when a pull is released past the threshold or autoRefresh is called, with the
		 * header held open.
		 */
		void onRefresh();

		/**
		 * Runs on a footer tap or auto-load, only when load-more is enabled and neither load-more
		 * nor a refresh is running.
		 */
		void onLoadMore();
	}

	/**
	 * May be null, and then the states still change but no callback runs.
	 */
	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;// 高度随下拉变化
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;
	/**
	 * For example, at a density of 2 this is 120 px.
	 */
	private int mHeaderHeight;// 超过这个高度松手就刷新
	/**
	 * -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	/**
	 * While true, the header stays open and pulling, another refresh and load-more are all
	 * refused.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	/**
	 * While true, further load-more requests are refused.
	 */
	private boolean mPullLoading = false;
	private boolean mEnableAutoLoad = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp converted to pixels for this screen.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		// With bottom gravity, the texts stay at the bottom edge of the area being pulled open.
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		// 高度为0时内容被裁掉，头部不可见
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable and occupies adapter position 0.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// The footer's vertical padding is a quarter of the header height, for example 30 px at a
		// density of 2.
		mFooterView.setPadding(0, mHeaderHeight / 4, 0, mHeaderHeight / 4);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// Starts with the footer hidden, so load-more stays off until the caller enables it.
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning refresh off also collapses any open header.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The loading flag is cleared here as well, so enabling or disabling drops a load that is
		// still pending.
		mPullLoading = false;
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 滑到最后一行时自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新: " + time);
	}

	/**
	 * The caller must call this when its refresh ends, otherwise the header stays open and no
	 * further pull or load-more can start.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * The caller must call this when loading ends, or the footer ignores any further taps.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	/** 不用手势，直接显示刷新状态并刷新 */
	public void autoRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Scrolls to the top so the opened header can be seen.
			setSelection(0);
			startRefresh();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Load-more is refused while a refresh is running, so both never run at once.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterView.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights from pushing the header back up are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header height is read before this event changes it, and the UP branch decides from
		// it.
		int visible = mHeaderContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used because changing the header height moves the list's own
			// coordinates.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE can come without a DOWN, for example when a child consumed it, so tracking
			// starts here.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉（或已拉出头部后回推）时改变头部高度
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// The finger's movement is divided by 1.8; from 0, a 90 px drag opens 50 px, and a
				// 120 px threshold needs a 216 px drag.
				int height = (int) (visible + deltaY / 1.8f);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				// The list is kept at its top, and returning true keeps the list from scrolling on
				// this move.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && visible > 0) {
				// Only a real UP past the threshold refreshes; a CANCEL just collapses the header.
				if (mEnablePullRefresh && visible > mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 这次是下拉而不是点击，不让ListView把它当成点击行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			// After the ACTION_CANCEL rewrite, the ListView's own handling treats the gesture as
			// cancelled.
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停下时最后一行（底部）可见就加载更多
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and the footer, so the last position is the footer row;
			// with 10 items, count is 12 and position 11 must be visible.
			startLoadMore();
		}
	}

	/**
	 * Nothing is needed per scroll; the interface requires this method.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
