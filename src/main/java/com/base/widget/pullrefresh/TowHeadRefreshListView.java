/*
 * Adds a header whose inner content starts at height 0, and a footer text, both built in code, and
 * drives them from onTouchEvent and the scroll callback. While a drag is at the top, each move
 * changes the header's height by the move divided by PULL_RATIO; on release that height decides
 * between startRefresh and collapsing. Upward drag at the end of the list adds up in pulledUp.
 * Release past pullUpThreshold, stopping at the end, or tapping the foot all run startLoadMore,
 * which the loading and refreshing flags keep to one at a time and out of a refresh. The owner
 * clears those flags with stopRefresh and stopLoadMore.
 */
package com.base.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh head and a load-more foot. Pulling the top of the list down
 * past the head's height and letting go calls RefreshListener.onRefresh; reaching the end of the
 * list (scrolling to it, pulling it up, or tapping the foot) calls onLoadMore. The owner ends
 * either with stopRefresh/stopLoadMore.
 */
public class TowHeadRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The head grows by the drag distance divided by this. */
	private static final float PULL_RATIO = 1.8f;

	/**
	 * Its layout-params height is the header's visible height, read and written only through
	 * get/setHeadVisibleHeight.
	 */
	private final LinearLayout headContent;
	private final ProgressBar headProgress;
	private final TextView headHint;
	private final TextView headTime;
	private final int headHeight;
	private final TextView footView;
	private final int pullUpThreshold;

	private RefreshListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing;
	private boolean loading;
	private String pullHint = "下拉刷新";
	/**
	 * -1 means no drag is being tracked; a MOVE that arrives without a DOWN starts measuring from
	 * its own Y.
	 */
	private float lastY = -1;
	/**
	 * Upward distance in px dragged while the end was visible, summed over one gesture and cleared
	 * on DOWN, UP and CANCEL.
	 */
	private float pulledUp;

	public TowHeadRefreshListView(Context context) {
		this(context, null);
	}

	public TowHeadRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		// At density 3 the header height is 180px and the pull-up threshold is 150px.
		headHeight = (int) (60 * dp);
		pullUpThreshold = (int) (50 * dp);

		LinearLayout head = new LinearLayout(context);
		headContent = new LinearLayout(context);
		headContent.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context);
		headProgress.setVisibility(View.GONE);
		headContent.addView(headProgress, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		headHint = newText(context, 14);
		headHint.setText(pullHint);
		texts.addView(headHint);
		headTime = newText(context, 12);
		headTime.setVisibility(View.GONE);
		texts.addView(headTime);
		headContent.addView(texts);
		// Height 0 keeps the header collapsed until it is pulled.
		head.addView(headContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the header is not clickable as a list item.
		addHeaderView(head, null, false);

		LinearLayout foot = new LinearLayout(context);
		footView = newText(context, 14);
		footView.setGravity(Gravity.CENTER);
		footView.setMinHeight((int) (48 * dp));
		footView.setVisibility(View.GONE);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		foot.addView(footView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The foot stays GONE until setPullLoadEnable(true).
		addFooterView(foot, null, false);
		setOnScrollListener(this);
	}

	private static TextView newText(Context context, int sp) {
		TextView text = new TextView(context);
		text.setTextColor(0xFF888888);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return text;
	}

	public void setXListViewListener(RefreshListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// A running refresh keeps the header open; stopRefresh collapses it later.
		if (!enable && !refreshing) {
			setHeadVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			// The text shows whether a load is already running.
			footView.setText(loading ? "正在加载..." : "查看更多");
			footView.setVisibility(View.VISIBLE);
		} else {
			footView.setVisibility(View.GONE);
		}
	}

	/** The head's text while it is pulled (before it is far enough to refresh). */
	public void setPullRefreshHintText(String hint) {
		pullHint = hint;
		// During a refresh the header shows the refreshing text; stopRefresh puts pullHint back.
		if (!refreshing) {
			headHint.setText(hint);
		}
	}

	public void setRefreshTime(String time) {
		headTime.setText("最后更新：" + time);
		headTime.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		refreshing = false;
		headProgress.setVisibility(View.GONE);
		headHint.setText(pullHint);
		setHeadVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footView.setText("查看更多");
	}

	private int getHeadVisibleHeight() {
		return headContent.getLayoutParams().height;
	}

	private void setHeadVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headContent.getLayoutParams();
		// Clamps at 0, so dragging back up past the start cannot give a negative height.
		lp.height = Math.max(0, height);
		headContent.setLayoutParams(lp);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtEnd() {
		// getCount includes the header and foot rows, so this means the foot row is at least
		// partly visible.
		return getLastVisiblePosition() >= getCount() - 1;
	}

	private void startRefresh() {
		refreshing = true;
		setHeadVisibleHeight(headHeight);
		headProgress.setVisibility(View.VISIBLE);
		headHint.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// All three triggers come through here. A second load, a load during a refresh, or a load
		// with loading disabled does nothing.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footView.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// Raw screen Y, so dy is positive for a downward move.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Besides pulling down, this also catches an upward move while the header is open, so
			// the header can be pushed closed again.
			if (pullRefreshEnable && !refreshing && isAtTop() && (dy > 0 || getHeadVisibleHeight() > 0)) {
				// Example: from height 0, a 90px downward move adds 50px. At density 2 (header
				// 120px) it takes 216px of drag to reach refresh height.
				setHeadVisibleHeight((int) (getHeadVisibleHeight() + dy / PULL_RATIO));
				headHint.setText(getHeadVisibleHeight() >= headHeight ? "松开刷新数据" : pullHint);
				// Skipping super stops the list itself from scrolling while the header is being
				// pulled.
				return true;
			}
			if (dy < 0 && isAtEnd()) {
				// dy is negative here, so subtracting it grows pulledUp.
				pulledUp -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Reaching headHeight starts a refresh and keeps the header open at headHeight;
			// anything shorter snaps back to 0.
			if (pullRefreshEnable && !refreshing && getHeadVisibleHeight() > 0) {
				if (getHeadVisibleHeight() >= headHeight) {
					startRefresh();
				} else {
					setHeadVisibleHeight(0);
					headHint.setText(pullHint);
				}
			}
			// This runs even right after startRefresh; startLoadMore then returns at once because
			// refreshing is set.
			if (pulledUp >= pullUpThreshold) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Requires at least one row besides the header and foot, so an empty list stopping at its
		// end does not ask for more.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& isAtEnd()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
