package com.telvorio.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvorio.rjxz.R;

/**
 * 下拉刷新、上拉加载更多的列表，列表头占位置0
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;// 松开即刷新的高度
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true, mEnablePullLoad;
	private boolean mRefreshing, mLoading;
	private float mLastY = -1;
	private boolean mDragUp;// 最后一次拖动是向上

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setVisibleHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setVisibleHeight(0);
			mHeaderTime.setText(DateFormat.format("MM-dd HH:mm", System.currentTimeMillis()));
			setHeaderState(false);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.load_more);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading || mRefreshing)
			return;
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.loading);
		if (mListener != null)
			mListener.onLoadMore();
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	/** ready: 已拉过头部高度，松开即刷新 */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.release_to_refresh : R.string.pull_refresh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1)
			mLastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (dy != 0)
				mDragUp = dy < 0;
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || dy > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (dy / 1.8f));
				setHeaderState(getVisibleHeight() > mHeaderHeight);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing) {
				if (mEnablePullRefresh && getVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					setVisibleHeight(mHeaderHeight);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.refreshing);
					if (mListener != null)
						mListener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mDragUp && getCount() > 2
				&& getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
