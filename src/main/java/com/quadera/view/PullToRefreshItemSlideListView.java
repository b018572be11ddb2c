/*
 * Pull-to-refresh list whose inner list is an ItemSlideListView, in which each row's UserStockBean
 * supplies a SlideView that gets first claim on touch events. createRefreshableView builds that
 * inner list with the id android.R.id.list. The inner list sends empty-view requests back to this
 * outer widget.
 */
package com.quadera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.quadera.bean.UserStockBean;

public class PullToRefreshItemSlideListView extends PullToRefreshListView {

	public PullToRefreshItemSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshItemSlideListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public PullToRefreshItemSlideListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullToRefreshItemSlideListView(Context context) {
		super(context);
	}

	@Override
	protected ItemSlideListView createListView(Context context, AttributeSet attrs) {
		return new ItemSlideListView(context,attrs);
	
	}
	@Override
	protected ItemSlideListView createRefreshableView(Context context, AttributeSet attrs) {
		ItemSlideListView lv = createListView(context,attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
	
	public class ItemSlideListView extends ListView implements
			EmptyViewMethodAccessor {

		private static final String TAG = "ItemSlideListView";

		private SlideView mFocusedItemView;

		public ItemSlideListView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		public ItemSlideListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ItemSlideListView(Context context) {
			super(context);
		}

		/**
		 * position is an index among the currently attached child views, so 0 is the first visible
		 * row, not adapter item 0; a child that is not a SlideView only prints a stack trace.
		 */
		public void shrinkListItem(int position) {
			View item = getChildAt(position);

			if (item != null) {
				try {
					((SlideView) item).shrink();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The row under the finger is chosen only on ACTION_DOWN; later moves and the up event
			// go to that same SlideView.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int position = pointToPosition(x, y);
				Log.e(TAG, "postion=" + position);
				// A touch off the rows (header, footer, blank) leaves no row focused.
				mFocusedItemView = null;
				if (position != INVALID_POSITION) {
					UserStockBean data = null;
					if (position < getCount()) {
						// getItemAtPosition counts header rows too, so the cast needs the item at
						// that position to be a UserStockBean.
						data = (UserStockBean) getItemAtPosition(position);
					}

					if (data != null) {
						mFocusedItemView = data.getSlideView();
					}
					Log.e(TAG, "FocusedItemView=" + mFocusedItemView);
				}
				break;
			default:
				break;
			}

			boolean isHandled = false;

			// The focused SlideView sees each event first; the ListView scrolls or clicks normally
			// only when the SlideView does not consume it.
			if (mFocusedItemView != null) {
				isHandled = mFocusedItemView.onRequireTouchEvent(ev);
			}

			return isHandled ? true : super.onTouchEvent(ev);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshItemSlideListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
		}
	}
}
