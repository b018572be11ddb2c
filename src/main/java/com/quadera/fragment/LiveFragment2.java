/*
 * Shows a paged live feed in a pull-to-refresh list that accepts both directions: pulling down
 * reloads everything shown so far from page 1, and pulling up requests the next page. Fetches run
 * on background threads and post Messages to mHandler, which ends the spinner and then either
 * replaces the list (what 1) or appends to it (what 2). The replace path derives the page count
 * from the total carried by the first item, and the append path advances mPages. The pull handlers
 * read that page state. onStart loads page mPages, and onStop resets mPages to 1.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.LiveAdapter;
import com.quadera.bean.ZhLiveBean;
import com.quadera.dao.impl.LiveDao;
import com.quadera.dao.impl.LiveImpl;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用自定义的PullToRefreshListView
 * 
 * 直播Fragment
 * 
 */
public class LiveFragment2 extends BaseFragment {
	/*
	 * 类成员变量
	 */
	private ProgressBar mBar;

	/**
	 * Created in getLives; upLoadData uses it without creating it, so a first load must have run
	 * before a pull-up.
	 */
	private LiveDao liveDao;
	private LiveAdapter liveAdapter;
	private List<ZhLiveBean> mList;
	private Context mContext;

	private PullToRefreshListView ptrLv;

	/**
	 * Page counts below assume this size.
	 */
	private final int PERPAGE = 20;// 每页显示数量
	private int mPages = 1;// 当前显示页数
	/**
	 * Number of items on the last, partial page; 0 when the total divides evenly by PERPAGE.
	 */
	private int mLastPage = 0;// 余数
	private int mTotalPage = 0;// 总页数

	/**
	 * handler中的what：0:网络连接错误； 1：填充原始数据； 2：加载更多数据；
	 */
	Handler mHandler = new Handler() {
		// The spinner is ended before the switch, so every reply, including errors and unlisted
		// codes, stops a running pull.
		public void handleMessage(Message msg) {
			// 刷新完成，恢复正常状态
			if (ptrLv.isRefreshing()) {
				ptrLv.onRefreshComplete();
			}

			switch (msg.what) {
			case 0: {
				Toast.makeText(mContext, R.string.connection_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 1: {
				// The progress bar shown by onStart is hidden once the first data arrives.
				if (mBar.getVisibility() == View.VISIBLE) {
					mBar.setVisibility(View.GONE);
				}
				@SuppressWarnings("unchecked")
				List<ZhLiveBean> datas = (List<ZhLiveBean>) msg.obj;
				if (datas != null) {
					if (mList == null) {
						mList = new ArrayList<ZhLiveBean>();
					} else {
						mList.clear();
					}
					mList.addAll(datas);
					liveAdapter = new LiveAdapter(mContext, mList);
					ptrLv.setAdapter(liveAdapter);
					// An empty result keeps the previous page counts.
					if (!mList.isEmpty()) {
						// For example, a total of 45 gives 45 / 20 = 2 with a remainder of 5, so
						// there are 3 pages; a total of 40 gives 2 pages with a remainder of 0.
						mTotalPage = mList.get(0).getTotal() / PERPAGE;
						mLastPage = mList.get(0).getTotal() % PERPAGE;// 直播总数量与每页最大量求余数
						if (mLastPage > 0) {
							mTotalPage += 1;
						}
					}
				}
				break;
			}
			case 2: {// 更多数据
				@SuppressWarnings("unchecked")
				List<ZhLiveBean> loadDatas = (List<ZhLiveBean>) msg.obj;
				if (loadDatas != null) {
					if (mList == null) {
						mList = new ArrayList<ZhLiveBean>();
						mList.addAll(loadDatas);
						liveAdapter = new LiveAdapter(mContext, mList);
						ptrLv.setAdapter(liveAdapter);
					} else {
						mList.addAll(loadDatas);
						liveAdapter.notifyDataSetChanged();
					}
					// mPages advances only when a non-null page arrives, and never past
					// mTotalPage.
					if (mPages < mTotalPage) {
						mPages += 1;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_live_2, null);
		initPtrLv(view);
		return view;
	}

	/**
	 * 初始化自定义的PullToRefreshListView控件
	 * 
	 * @param view
	 */
	private void initPtrLv(View view) {
		ptrLv = (PullToRefreshListView) view
				.findViewById(R.id.live_ptrlv);
		// BOTH enables pull-down refresh and pull-up loading, which feed the two callbacks below.
		ptrLv.setMode(PullToRefreshBase.Mode.BOTH);
		ptrLv.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);// 设置文字样式
		// 设置listview的下拉刷新和上拉加载更多监听接口
		ptrLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Asks page 1 for every item shown so far: on the last page with a remainder, e.g.
				// mPages 3 and mLastPage 5, 45 items; otherwise, e.g. 2 pages give 40.
				if(mPages == mTotalPage && mLastPage > 0) {
					getLives(1, (mPages-1) * PERPAGE + mLastPage);
				} else {
					getLives(1, mPages * PERPAGE);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// On the last page, what 5 is sent; the handler's default branch only ends the
				// spinner.
				if (mPages < mTotalPage) {
					upLoadData(mPages + 1, PERPAGE);
				} else {
					mHandler.sendEmptyMessage(5);
				}
			}
		});

		mBar = (ProgressBar) view.findViewById(R.id.live_progressbar);
	}

	/**
	 * 获取直播数据
	 * 
	 * @param page
	 *            页码
	 * @param cnt
	 *            获取的条目数量
	 */
	private void getLives(final int page, final int cnt) {
		if (!UtilTool.checkNetworkState(mContext)) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (liveDao == null) {
				liveDao = new LiveImpl(mContext);
			}
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					// Sent as what 1, so the reply replaces the whole list instead of appending to
					// it.
					msg.obj = liveDao.getLives(page, cnt);
					mHandler.sendMessage(msg);
				};
			}.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// MainActivity.onStop cleared the shown tab: this tab names itself again.
		if (UtilTool.isNull(MainActivity.currFragTag))
			MainActivity.currFragTag = "live";
		mBar.setVisibility(View.VISIBLE);
		// Uses mPages, which onStop has reset to 1, so the feed always restarts at the first page.
		getLives(mPages, PERPAGE);
	}

	@Override
	public void onStop() {
		// Reset on stop so that the page count matches the single page reloaded by the next
		// onStart.
		mPages = 1;// 复原当前页数
		super.onStop();
	}

	/**
	 * 动态加载更多直播内容
	 * 
	 * @param currentPage
	 *            当前刷新的页码
	 * @param cnt
	 *            每页显示条目
	 */
	private void upLoadData(final int currentPage, final int cnt) {
		if (!UtilTool.checkNetworkState(mContext)) {
			mHandler.sendEmptyMessage(0);
		} else {
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					// Sent as what 2, so the page is appended and mPages advances in the handler.
					msg.obj = liveDao.getLives(currentPage, cnt);
					mHandler.sendMessage(msg);
				};
			}.start();
		}
	}
}
