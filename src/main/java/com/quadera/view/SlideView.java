package com.quadera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quadera.R;

/**
 * 自选股列表的一行：内容在左，右侧隐藏着买入/卖出按钮，横向滑动可露出按钮。
 * The list forwards its touch events through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {
	private FrameLayout mViewContent;
	private LinearLayout mHolder;
	private ObjectAnimator mAnimator;
	private OnSlideListener mOnSlideListener;

	// 按钮区宽度(px)，0表示不可滑动
	private int mHolderWidth;
	private int mTouchSlop;
	private int mDownX;
	private int mDownY;
	private int mLastX;
	private boolean mDragging = false;
	private boolean mCancellingList = false;

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		/**
		 * @param view the SlideView
		 * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
		 */
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = (LinearLayout) findViewById(R.id.holder);
		setHolderWidth(88);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mOnSlideListener = listener;
	}

	/**
	 * @param dp width of the button holder in dp; 0 leaves the row unable to slide
	 */
	public void setHolderWidth(int dp) {
		mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
		mHolder.getLayoutParams().width = mHolderWidth;
		mHolder.requestLayout();
	}

	/**
	 * 收起按钮区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Handles a touch event the list passes on. Returns true while the row is being slid (and
	 * for a tap that closes an open row), so the list neither scrolls nor clicks for it.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		if (mCancellingList) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mDownX = mLastX = x;
			mDownY = y;
			mDragging = false;
			notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mHolderWidth > 0 && Math.abs(x - mDownX) > mTouchSlop
					&& Math.abs(x - mDownX) > Math.abs(y - mDownY)) {
				mDragging = true;
				mLastX = x;
				cancelListTouch();
			}
			if (mDragging) {
				int scrollX = getScrollX() - (x - mLastX);
				scrollTo(Math.max(0, Math.min(scrollX, mHolderWidth)), 0);
				mLastX = x;
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// 过半则展开，否则收起
				boolean open = getScrollX() > mHolderWidth / 2;
				smoothScrollTo(open ? mHolderWidth : 0);
				notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP && getScrollX() != 0) {
				cancelListTouch();
				shrink();
				notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
				return true;
			}
			return false;
		default:
			return mDragging;
		}
	}

	/**
	 * The list saw this gesture's ACTION_DOWN; a cancel ends its tap or scroll, as from here on
	 * the row takes the gesture. The list passes the cancel back here, which lets it through.
	 */
	private void cancelListTouch() {
		if (getParent() instanceof View) {
			MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			mCancellingList = true;
			((View) getParent()).onTouchEvent(cancel);
			mCancellingList = false;
			cancel.recycle();
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofInt(this, "scrollX", destX);
		mAnimator.setDuration(Math.abs(destX - getScrollX()) * 3);
		mAnimator.start();
	}
}
