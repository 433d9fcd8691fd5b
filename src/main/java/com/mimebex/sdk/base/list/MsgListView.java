/*
 * Extends ListView with a pull-to-refresh header added as the first list row and hidden by a
 * negative top padding equal to its measured height. onScroll records the first visible position.
 * onTouchEvent uses it to start tracking a drag only when the list is at its top. The drag
 * distance then drives a four-state machine whose changes go through updateHeaderView to set
 * arrow, spinner, text and padding. Releasing past the header height enters the refreshing state
 * and calls the RefreshListener, and the header stays open until finishRefresh hides it again.
 */
package com.mimebex.sdk.base.list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.Date;

/**
 * 下拉刷新ListView
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "abc";

	private LayoutInflater inflater;

	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean hasRecordedDown; 

	// 下拉刷新 箭头向上的动画
	private RotateAnimation flipUpAnimation;
	// 下拉刷新 箭头向下的动画
	private RotateAnimation flipDownAnimation; 

	/**
	 * The states are compared by value only; state starts at FINISHED_REFRESH, which means the
	 * header is hidden and no drag is in progress.
	 */
	private static final int FINISHED_REFRESH = 3;// 完成刷新
	private static final int RELASED_REFRESH = 0;// 松开刷新
	private static final int PULL_REFRESH = 1;// 下拉刷新
	private static final int STARTED_REFRESHING = 2;// 开始刷新

	private int state = FINISHED_REFRESH;// 当前状态

	/**
	 * Position 0 is the header row itself, so 0 here means the list is scrolled to its top.
	 */
	private int firstVisibleItem; 

	private int startY; // 触摸之前的y坐标

	// 是否由松开刷新状态转回下拉刷新状态，用于播放箭头回转的动画
	private boolean isReleasedAfterPull;

	/**
	 * Measured once in init; used both as the hidden offset and as the drag distance that turns a
	 * pull into a release.
	 */
	private int headHeight; // 头部的高度

	private int headWidth;

	public RefreshListener refreshListener; // 监听是否下拉刷新的接口

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		inflater = LayoutInflater.from(context);
		// The header is inflated without a parent, so measureHeadView has to measure it by hand
		// before its height is known.
		headView = (LinearLayout) inflater.inflate(ResourceUtils.getResourceId("layout", "mimebex_common_listview_head"), null);
		arrowImageView = (ImageView) headView.findViewById(ResourceUtils.getResourceId("id","mimebex_common_listview_head_arrowImageView"));
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView.findViewById(ResourceUtils.getResourceId("id","mimebex_common_listview_head_progressBar"));
		tipsTextView = (TextView) headView.findViewById(ResourceUtils.getResourceId("id","mimebex_common_listview_head_tipsTextView"));
		lastUpdatedTextView = (TextView) headView.findViewById(ResourceUtils.getResourceId("id","mimebex_common_listview_head_lastUpdatedTextView"));
		measureHeadView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();
		// A top padding of minus the height lifts the whole header above the list's top edge.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		Log.v("size", "width:" + headWidth + " height:" + headHeight);
		addHeaderView(headView);
		setOnScrollListener(this);
		
		// 创建动画
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Both arrow animations keep their end angle, so the arrow stays flipped until the
		// opposite animation or clearAnimation runs.
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event away from the top records nothing; the start point may still be taken
			// by a later move once the list reaches the top.
			if (firstVisibleItem == 0) {
				if (!hasRecordedDown) {
					startY = (int) event.getY();
					hasRecordedDown = true;
					Log.v(TAG, "在down时候记录当前位置‘");
				}
			}
			break;
		case MotionEvent.ACTION_UP:   // 状态改变事件
			// Release only matters outside the refreshing state: a partial pull snaps the header
			// back, and a release past the threshold starts refreshing and notifies the listener.
			if (state != STARTED_REFRESHING) {
				if (state == FINISHED_REFRESH) {
					// 什么都不做
				}

				if (state == PULL_REFRESH) {
					state = FINISHED_REFRESH;
					updateHeaderView();
					Log.v(TAG, "由下拉刷新状态，到done状态");
				}
				if (state == RELASED_REFRESH) {
					state = STARTED_REFRESHING;
					updateHeaderView();
					onRefresh();
					Log.v(TAG, "由松开刷新状态，到done状态");
				}
			}

			hasRecordedDown = false;
			isReleasedAfterPull = false;
			break;

		case MotionEvent.ACTION_MOVE:  //向下拉事件
			int tempY = (int) event.getY();
			if (!hasRecordedDown && firstVisibleItem == 0) {
				Log.v(TAG, "在move时候记录下位置");
				hasRecordedDown = true;
				startY = tempY;
			}

			// The checks run in sequence on one move, so a state set by one block is seen by the
			// next; from FINISHED_REFRESH a positive drag enters PULL_REFRESH and gets its padding
			// in the same event.
			if (state != STARTED_REFRESHING && hasRecordedDown) {

				if (state == RELASED_REFRESH) {
					// With headHeight 80, a drag of 50 goes back to pull, a drag of 0 or less
					// hides the header, and 80 or more stays in release.
					if ((tempY - startY) < headHeight && (tempY - startY) > 0) {   //头布局没有完全显示
						state = PULL_REFRESH;
						updateHeaderView();
						Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
					} else if (tempY - startY <= 0) { //往上推动
						state = FINISHED_REFRESH;
						updateHeaderView();
						Log.v(TAG, "由松开刷新状态转变到done状态");
					}
				}

				if (state == PULL_REFRESH) {

					// Crossing the header height arms the release; isReleasedAfterPull lets a
					// later return to pull play the arrow back.
					if (tempY - startY >= headHeight) { 
						state = RELASED_REFRESH;
						isReleasedAfterPull = true;
						updateHeaderView();
						
						Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
					} else if (tempY - startY <= 0) {
						state = FINISHED_REFRESH;
						updateHeaderView();
						Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
					}

				}

				if (state == FINISHED_REFRESH) {
					if (tempY - startY > 0) {
						state = PULL_REFRESH;
						updateHeaderView();
						
					}

				}

				if (state == PULL_REFRESH) {
					// Padding is drag minus header height; with headHeight 80 and drag 30 it is
					// -50, so 30 pixels of header show.
					headView.setPadding(0, -1 * headHeight + (tempY - startY),
							0, 0);
					headView.invalidate();
				}

				if (state == RELASED_REFRESH) {
					// Same formula past the threshold: a drag of 120 gives padding 40, a gap above
					// the fully shown header.
					headView.setPadding(0, tempY - startY - headHeight, 0, 0);
					headView.invalidate();
				}

			}
			break;
		}
		// The event always goes on to ListView, so normal scrolling keeps working alongside the
		// header logic.
		return super.onTouchEvent(event);
	}

	// 当状态改变时候，调用该方法，以更新界面
	private void updateHeaderView() {
		switch (state) {
		case RELASED_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(flipUpAnimation);

			tipsTextView.setText("松开刷新");
			Log.v(TAG, "当前状态，松开刷新");
			break;
		case PULL_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由松开刷新状态转变过来的
			if (isReleasedAfterPull) {
				isReleasedAfterPull = false;

				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipDownAnimation);

				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			Log.v(TAG, "当前状态，下拉刷新");
			break;

		case STARTED_REFRESHING:
			// A fixed padding of 20 above and below keeps the whole header in view while
			// refreshing, whatever the drag was.
			headView.setPadding(0, 20, 0, 20);
			headView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			Log.v(TAG, "当前状态,正在刷新...");
			break;
		case FINISHED_REFRESH:
            //隐藏头部
			headView.setPadding(0, -1 * headHeight, 0, 0);

			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextView.setText("下拉刷新");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			Log.v(TAG, "当前状态，done");
			break;
		}
	}

	public void setonRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Callers must invoke this when refreshing ends; until then moves and releases change nothing
	 * and the header stays open.
	 */
	public void finishRefresh() {
		state = FINISHED_REFRESH;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		updateHeaderView();
	}
    //开始刷新
	
	public void startRefreshing(){
		// Opens the refreshing header without a touch, but does not call the RefreshListener.
		state = STARTED_REFRESHING;
		lastUpdatedTextView.setText("最近更新:" + new Date().toLocaleString());
		updateHeaderView();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 估计headView的width以及height
	private void measureHeadView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// With no parent yet, the width comes from an empty unspecified parent spec. The height is
		// exact only when the layout params give a positive value; otherwise it is unspecified, so
		// the header takes its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
