/*
 * Horizontally scrolling tab row bound to a ViewPager. setViewPager builds one TextView per page
 * in an inner LinearLayout and installs its own page listener. Page events then update two pieces
 * of state: the scrolled position and fraction, used by onDraw to slide the indicator and by
 * scrollToChild to keep the tab centred; and the selected position, used by updateTabStyles for
 * the text colour. A listener set through setOnPageChangeListener receives each event after the
 * strip has handled it.
 */
package com.quadera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签（取自adapter的getPageTitle），点击标签切换页面，
 * 选中标签的文字换色，选中标签下方画指示条。
 * Sizes given to the setters are pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private int mTabCount;

	// 当前滑动的页和偏移，用于画指示条
	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;
	// 选中的页，用于文字颜色
	private int mSelectedPosition = 0;

	private Paint mRectPaint;
	private Paint mDividerPaint;

	private int mIndicatorColor = 0xFF00A2E9;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;
	private int mTabBackgroundResId = 0;
	private boolean mShouldExpand = false;

	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mDividerWidth;
	private int mTabPadding;
	private int mTextSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets expanded tabs stretch across the full width; setWillNotDraw(false)
		// makes sure onDraw runs, which is where the underline, indicator and dividers are
		// painted.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Defaults are converted to pixels: 3dp indicator, 1dp underline and divider, 12dp divider
		// inset, 20dp side padding; text uses sp so it follows the font scale. At density 2.0 the
		// indicator is 6px.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		mUnderlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		mDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		mDividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
		mDividerPaint = new Paint();
		mDividerPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(mDividerWidth);
	}

	/**
	 * 绑定ViewPager，按其adapter的页标题生成标签。adapter须已设置。
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener to keep receiving events.
		pager.setOnPageChangeListener(new PageListener());

		PagerAdapter adapter = pager.getAdapter();
		// Tabs are rebuilt from scratch, so calling this again after the adapter's count or titles
		// change refreshes the strip.
		mTabsContainer.removeAllViews();
		mTabCount = adapter.getCount();
		for (int i = 0; i < mTabCount; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		// Both positions start at the pager's current page so the indicator and the highlighted
		// text match before any scroll event arrives.
		mCurrentPosition = mSelectedPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		// Posted because tab positions and the strip's width are known only after layout; before
		// that, getLeft and getWidth are still 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	/**
	 * The strip listens to the pager itself; this listener gets every page event after it.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegateListener = listener;
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title == null ? "" : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page change comes back through PageListener, which restyles the tabs and
				// moves the indicator.
				mPager.setCurrentItem(position);
			}
		});
		mTabsContainer.addView(tab);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			// With expand on, each tab gets width 0 and weight 1, so all tabs split the container
			// equally; otherwise each is as wide as its text plus padding.
			if (mShouldExpand) {
				tab.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			} else {
				tab.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// The default resource id of 0 leaves the tab without a background.
			tab.setBackgroundResource(mTabBackgroundResId);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
	}

	/**
	 * 滚动标签栏，使第position个标签（加上offset像素）居中。
	 */
	private void scrollToChild(int position, int offset) {
		if (mTabCount == 0) {
			return;
		}
		View tab = mTabsContainer.getChildAt(position);
		// Centres the tab. With a 1000px strip and a 200px tab whose left edge is 1500, offset 0
		// gives 1500 - (1000 - 200) / 2 = 1100; a negative result near the first tabs is clamped
		// to 0.
		int scrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
		scrollTo(Math.max(0, scrollX), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabCount == 0) {
			return;
		}
		int height = getHeight();

		// 底线
		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab container, including tabs scrolled out of view.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// 指示条：在当前标签下，翻页时向下一个标签移动
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between pages 1 and 2 at offset 0.25, with tab 1 at 100–300 and tab 2 at 300–400, left
		// becomes 100 + 200 * 0.25 = 150 and right 300 + 100 * 0.25 = 325. The last tab has no
		// next tab, so the indicator stays under it.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

		// 标签间的分割线
		mDividerPaint.setColor(mDividerColor);
		// One divider at the right edge of each tab except the last, inset vertically by
		// mDividerPadding at both ends.
		for (int i = 0; i < mTabCount - 1; i++) {
			float x = mTabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, mDividerPadding, x, height - mDividerPadding, mDividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			// Skips scrolling for a position that has no tab. The offset turns the fraction into
			// pixels of the current tab's width, so the strip follows the finger smoothly.
			if (position < mTabCount) {
				scrollToChild(position,
						(int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			if (mDelegateListener != null) {
				mDelegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, the state snaps to the pager's current page with zero offset,
			// so the indicator lands exactly under the page even if the last onPageScrolled left a
			// fraction.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = mPager.getCurrentItem();
				mCurrentPositionOffset = 0f;
				scrollToChild(mCurrentPosition, 0);
				invalidate();
			}
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * Setters for what onDraw paints only need invalidate; the setters further down change the tab
	 * TextViews and so go through updateTabStyles.
	 */
	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		mIndicatorHeight = px;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		mUnderlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color) {
		mDividerColor = color;
		invalidate();
	}

	public void setDividerPadding(int px) {
		mDividerPadding = px;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		mTabBackgroundResId = resId;
		updateTabStyles();
	}

	public void setTabPadding(int px) {
		mTabPadding = px;
		updateTabStyles();
	}
}
