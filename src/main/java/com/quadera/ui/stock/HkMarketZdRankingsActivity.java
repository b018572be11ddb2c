/*
 * Shows a ranked list of quotes for one of two sort types, 0 or 1, switched by tapping the sort
 * arrow or the column header, and refreshed by pull or by the refresh icon. initData checks the
 * network. When offline it posts message 0 to mHandler; when online it shows progress and starts a
 * worker thread that posts message 1 with the fetched list and the sort type it asked for.
 * mHandler runs on the main thread and is the only code that changes mStocks. Tapping a row opens
 * StockQuoteActivity for a result, and one result code is passed back up and closes this screen
 * too.
 */
package com.quadera.ui.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.R;
import com.quadera.adapter.ZdRankingsAdapter;
import com.quadera.bean.QuoteBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.util.UtilTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能：港股涨跌幅排名 功能完成：上涨、下跌排名切换
 */
public class HkMarketZdRankingsActivity extends Activity implements
		View.OnClickListener {

	private ImageView imgBack, imgRefresh, imgZdfSort;
	private ProgressBar mBar;
	private ListView actualLv;
	private PullToRefreshListView mPrlv;

	private Context mContext;
	private TextView txtSortType, txtTitle;
	private TextView txtDataHint;
	private MarketQuoteDao mDao;
	private ZdRankingsAdapter mAdapter;
	/**
	 * Cleared and refilled by the handler on each non-empty result.
	 */
	private List<QuoteBean> mStocks = new ArrayList<QuoteBean>();
	
	/**
	 * 排序方式：0 涨幅排名，1 跌幅排名
	 */
	private int sortType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_zd_rankings_all);
		mContext = this;
		
		// Callers that pass no sortType get 0.
		sortType = getIntent().getIntExtra("sortType", 0);
		initView();
		// initView has already started the fetch; the title is set again when data for the current
		// sort arrives.
		setViewTitle(sortType);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.title_market_rankings_sortType);
		imgBack = (ImageView) findViewById(R.id.img_market_rankings_back);
		imgRefresh = (ImageView) findViewById(R.id.img_market_rankings_refresh);
		imgZdfSort = (ImageView) findViewById(R.id.img_zdf_desc_market_rankings);
		mBar = (ProgressBar) findViewById(R.id.bar_market_rankings);
		txtSortType = (TextView) findViewById(R.id.header_net_change_market_rankings);
		txtDataHint = (TextView) findViewById(R.id.market_zd_rankings_data_hint);
		imgBack.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		imgZdfSort.setOnClickListener(this);
		txtSortType.setOnClickListener(this);

		initListView();
		initData(sortType);
	}

	private void initListView() {
		mPrlv = (PullToRefreshListView) findViewById(R.id.prlv_market_zd_rankings_all);
		// Final so the refresh listener below can update its last-updated label.
		final ILoadingLayout layout = mPrlv.getLoadingLayoutProxy();
		layout.setTextTypeface(Typeface.DEFAULT);
		mPrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Time saved by the handler after the last non-empty load; when blank, the label
				// is left as it is.
				String label = mDao.getIndexesRefreshTime();
				if (!UtilTool.isNull(label)) {
					layout.setLastUpdatedLabel("\u6700\u540e\u66f4\u65b0 " + label);
				}
				initData(sortType);
			}
		});
		
		mPrlv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Any pull hides the empty-data hint until the next result decides whether to show
				// it.
				if(txtDataHint.getVisibility()==View.VISIBLE){
					txtDataHint.setVisibility(View.GONE);
				}
			}
		});

		actualLv = mPrlv.getRefreshableView();
		actualLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The quote is taken from mStocks by the adapter-reported id, and its code, name
				// and type code go to the quote screen with this class's name as caller.
				QuoteBean qb = mStocks.get((int) id);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("caller", "HkMarketZdRankingsActivity");
				b.putString("code", qb.getCode());
				b.putString("name", qb.getName());
				b.putString("type", qb.getTypeCode());
				i.putExtras(b);
				i.setClass(mContext, StockQuoteActivity.class);
				startActivityForResult(i, Constant.RC_HK_MARKET_RANKINGS);
			}
		});
		registerForContextMenu(actualLv);
	}

	private void initData(int type) {
		// Created lazily on the first call; later calls and the refresh listener reuse it.
		if (mDao == null) {
			mDao = new MarketQuoteImpl(mContext);
		}
		if (!UtilTool.checkNetworkState(mContext)) {
			// 无网络
			mHandler.sendEmptyMessage(0);
		} else {
			mBar.setVisibility(View.VISIBLE);
			imgRefresh.setVisibility(View.GONE);
			
			// Fixed request arguments; the sort type is read from the field inside
			// getMarketZdRankings.
			getMarketZdRankings("8888", "E", 50, "A");
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// A list of the other sort, asked for before the last toggle, is dropped.
				if (msg.arg1 != sortType) {
					break;
				}
				// 隐藏加载图标
				mBar.setVisibility(View.GONE);
				imgRefresh.setVisibility(View.VISIBLE);
				if (mPrlv.isRefreshing()) {
					mPrlv.onRefreshComplete();
				}

				List<QuoteBean> quotes = (List<QuoteBean>) msg.obj;
				
				// An empty or null result keeps a list already on screen and stops, so a failed
				// refresh neither wipes the rows nor stamps a new refresh time.
				if (quotes == null || quotes.size() == 0) {
					if (mStocks.size() > 0) {
						break;
					}
				} else {
					// 下拉刷新刷新数据时，清理原有数据
					if(mStocks.size()>0){
						mStocks.clear();
					}
					mStocks.addAll(quotes);
				}
				
				// Reached only with nothing to show: display the retry hint and toast any error
				// message the DAO kept.
				if (mStocks.size() == 0) {
					if (txtDataHint.getVisibility() == View.GONE) {
						txtDataHint.setVisibility(View.VISIBLE);
					}
					txtDataHint.setText(getResources().getString(R.string.refresh_data));
					if (!UtilTool.isNull(mDao.getErrorMsg())) {
						Toast.makeText(mContext, mDao.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					break;
				}else{
					mAdapter = new ZdRankingsAdapter(mContext, mStocks);
					actualLv.setAdapter(mAdapter);
					// The title follows the sort type of the data just shown, so after a toggle it
					// changes together with the list.
					setViewTitle(sortType);
				}
				
				if (txtDataHint.getVisibility() == View.VISIBLE) {
					txtDataHint.setVisibility(View.GONE);
				}
				
				mAdapter = new ZdRankingsAdapter(mContext, mStocks);
				actualLv.setAdapter(mAdapter);
				
				// Stamps this load as day/month and 24-hour time, which the pull-to-refresh label
				// shows later.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM HH:mm");
				mDao.updateIndexesRefreshTime(sdf.format(date));
				break;
			}
			case 0: {
				// 无网络时，停止刷新提示
				if (mBar.getVisibility() == View.VISIBLE) {
					mBar.setVisibility(View.GONE);
				}
				if (imgRefresh.getVisibility() == View.GONE) {
					imgRefresh.setVisibility(View.VISIBLE);
				}
				if (mPrlv.isRefreshing()) {
					mPrlv.onRefreshComplete();
				}
				if (txtDataHint.getVisibility() == View.GONE) {
					txtDataHint.setVisibility(View.VISIBLE);
				}
				if (mStocks.size() == 0) {
					txtDataHint.setText(getResources().getString(R.string.refresh_data));
				}
				
				Toast.makeText(mContext,getResources().getString(R.string.connection_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};
	
	private void getMarketZdRankings(final String token, final String mCode, final int num, final String block){
		// Captured before the thread starts so the reply carries the sort it was fetched for. If
		// the user toggles from 0 to 1 meanwhile, a reply with arg1 0 is dropped by the handler.
		final int type = sortType;
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = type;
				// The DAO call runs on the worker thread; its list is posted to mHandler because
				// views may only be touched on the main thread.
				msg.obj = mDao.getMarketZdRankings(token, type,
						mCode, num, block);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_market_rankings_back) {
			finish();
		}
		if (id == R.id.img_market_rankings_refresh) {
			initData(sortType);
		}
		// Toggle: 0 becomes 1, and any other value, including the initial -1, becomes 0; the new
		// sort is then fetched.
		if (id == R.id.img_zdf_desc_market_rankings
				|| id == R.id.header_net_change_market_rankings) {
			// 涨幅、跌幅排名切换
			if(sortType==0){
				sortType = 1;
			}else{
				sortType = 0;
			}
			initData(sortType);
		}
	}
	
	private void setViewTitle(int sortType){
		// Values other than 0 and 1 leave the title and icon unchanged.
		if (sortType == 1) {
			txtTitle.setText(getResources().getString(R.string.zf_down_rankings));
			imgZdfSort.setImageResource(R.drawable.arrow_up_blue);
		}
		if (sortType == 0) {
			txtTitle.setText(getResources().getString(R.string.zf_up_rankings));
			imgZdfSort.setImageResource(R.drawable.arrow_down_blue);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code is passed on to this screen's caller with the same data, and it
		// closes this screen as well; other results keep it open.
		if (resultCode == Constant.RC_STOCK_QUOTE_3) {

			setResult(resultCode, data);
			finish();
		}
	}
}
