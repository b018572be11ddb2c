/*
 * Shows a list of US-market quotes for one market type, sorted by the order in mOrderType, with
 * pull-to-refresh, a refresh icon and a sort toggle. onCreate reads the market type and title from
 * the launching intent. initView binds the views and starts the first fetch. getData runs the DAO
 * call on a new thread and posts the result to mHandler, which on the UI thread updates the
 * progress bar, empty-data hint, pull state and adapter. Tapping a row opens StockQuoteActivity,
 * and one result code from that screen is passed back to this screen's caller.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.R;
import com.quadera.adapter.ZdRankingsAdapter;
import com.quadera.bean.QuoteBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class UsMarketZdRankingsActivity extends Activity implements
		OnClickListener {

	private Context mContext;
	private String mStockType; // 哪个市场
	private PullToRefreshListView mPrlv;
	private ListView actualLv;
	private TextView txtTitle;
	private ImageView imgBack;
	private ImageView imgRefresh;
	private ImageView imgZdfSort; // 涨跌幅排序图标
	private TextView txtOrderType; // 涨跌幅排序文本
	private ProgressBar mBar;
	private TextView txtDataHint;
	private List<QuoteBean> mStocks = new ArrayList<QuoteBean>();
	private ZdRankingsAdapter mAdapter;
	private MarketQuoteDao mDao;
	/**
	 * Only ever toggles between "desc" and "asc" in onClick; the initial "desc" matches the down
	 * arrow set in initView.
	 */
	private String mOrderType = "desc"; // 排序类型
	/**
	 * Changed only on the UI thread; each background result carries the value it had when that
	 * fetch started, so mHandler can tell which fetch is current.
	 */
	private int mFetches; // 已开始的取数次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_zd_rankings_all);

		mContext = this;
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// Requires the launching intent to carry extras; stockType is passed unchanged to every
		// fetch.
		mStockType = b.getString("stockType");

		initView();

		// Comes after initView because txtTitle is bound there, so the first fetch has already
		// started by this point.
		txtTitle.setText(b.getString("title"));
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
		imgZdfSort.setImageResource(R.drawable.arrow_down_blue);
		mBar = (ProgressBar) findViewById(R.id.bar_market_rankings);
		txtOrderType = (TextView) findViewById(R.id.header_net_change_market_rankings);
		txtDataHint = (TextView) findViewById(R.id.market_zd_rankings_data_hint);

		imgBack.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		imgZdfSort.setOnClickListener(this);
		txtOrderType.setOnClickListener(this);

		initListView();

		getData();
	}

	private void initListView() {
		mPrlv = (PullToRefreshListView) findViewById(R.id.prlv_market_zd_rankings_all);

		ILoadingLayout layout = mPrlv.getLoadingLayoutProxy();
		layout.setTextTypeface(Typeface.DEFAULT);

		mPrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});

		mPrlv.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State arg1, Mode arg2) {
				// Any pull gesture hides the empty-data hint so it does not sit beside the loading
				// header.
				if (txtDataHint.getVisibility() == View.VISIBLE)
					txtDataHint.setVisibility(View.GONE);
			}
		});

		actualLv = mPrlv.getRefreshableView();
		actualLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row id rather than position as the mStocks index, so it relies on the
				// adapter's item ids matching list positions.
				QuoteBean qb = mStocks.get((int) id);

				// 跳转到股票分时界面
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("caller", "UsMarketZdRankingsActivity");
				b.putString("code", qb.getCode());
				b.putString("name", qb.getName());
				b.putString("type", qb.getTypeCode());
				i.putExtras(b);
				i.setClass(mContext, StockQuoteActivity.class);
				// The reply is handled in onActivityResult below.
				startActivityForResult(i, Constant.RC_US_MARKET_RANKINGS);
			}
		});

		registerForContextMenu(actualLv);
	}

	/**
	 * Created in a field initializer on the UI thread, so handleMessage runs there and can touch
	 * the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No-network case, posted directly from getData; it does not check mFetches, so a
			// fetch already running still applies its result later.
			case 0:
				if (mBar.getVisibility() == View.VISIBLE)
					mBar.setVisibility(View.GONE);
				if (imgRefresh.getVisibility() == View.GONE)
					imgRefresh.setVisibility(View.VISIBLE);

				if (mPrlv.isRefreshing())
					mPrlv.onRefreshComplete();

				if (mStocks.size() == 0) {
					txtDataHint.setText(R.string.refresh_data);
					if (txtDataHint.getVisibility() == View.GONE)
						txtDataHint.setVisibility(View.VISIBLE);
				}

				Toast.makeText(mContext, R.string.connection_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Only the last fetch started is shown; an earlier one that ends later is dropped.
				if (msg.arg1 != mFetches)
					break;
				mBar.setVisibility(View.GONE);
				imgRefresh.setVisibility(View.VISIBLE);

				if (mPrlv.isRefreshing())
					mPrlv.onRefreshComplete();

				@SuppressWarnings("unchecked")
				List<QuoteBean> list = (List<QuoteBean>) msg.obj;

				// A non-empty result replaces mStocks wholesale; a null or empty result keeps the
				// old rows and, if there are any, leaves the hint and adapter untouched.
				if (null != list && 0 != list.size()) {
					if (mStocks.size() > 0)
						mStocks.clear();

					mStocks.addAll(list);
				} else {
					if (mStocks.size() > 0)
						break;
				}

				// Reached with an empty list only when both the old rows and the new result are
				// empty.
				if (mStocks.size() == 0) { // 若无数据则下拉重新加载
					if (txtDataHint.getVisibility() == View.GONE)
						txtDataHint.setVisibility(View.VISIBLE);
					txtDataHint.setText(R.string.refresh_data);

					if (!UtilTool.isNull(mDao.getErrorMsg()))
						Toast.makeText(mContext, mDao.getErrorMsg(),
								Toast.LENGTH_SHORT).show();

					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();

					break;
				}

				if (txtDataHint.getVisibility() == View.VISIBLE)
					txtDataHint.setVisibility(View.GONE);

				// A new adapter is built on every successful fetch, wrapping the same mStocks
				// list.
				mAdapter = new ZdRankingsAdapter(mContext, mStocks);
				actualLv.setAdapter(mAdapter);

				break;
			default:
			}
		}
	};

	/**
	 * Each call with network starts its own thread; of overlapping calls only the last one's
	 * result is applied.
	 */
	private void getData() {
		if (!UtilTool.checkNetworkState(mContext)) { // 若网络不可用
			mHandler.sendEmptyMessage(0);
		} else {
			if (mDao == null) {
				mDao = new MarketQuoteImpl(mContext);
			}

			imgRefresh.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);

			// Worked example: two quick refresh taps give fetch 1 and fetch 2, leaving mFetches at
			// 2; if fetch 1 finishes last, its arg1 of 1 is not 2, so it is dropped and the
			// spinner stays until fetch 2 reports.
			final int fetch = ++mFetches;
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.arg1 = fetch;

					// 获取美股市场涨跌榜
					msg.obj = mDao.getUsMarketZdRankings(mOrderType, mStockType);
					msg.what = 1;

					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Separate ifs rather than else-if; the ids differ, so at most one branch acts per click.
		if (id == R.id.img_market_rankings_back) {
			finish();
		}

		if (id == R.id.img_market_rankings_refresh) {
			getData();
		}

		if (id == R.id.img_zdf_desc_market_rankings
				|| id == R.id.header_net_change_market_rankings) {
			// Example: "desc" becomes "asc" with an up arrow, and a second click returns to "desc"
			// with a down arrow.
			if (mOrderType.equals("asc")) {
				mOrderType = "desc";
				imgZdfSort.setImageResource(R.drawable.arrow_down_blue);
			} else if (mOrderType.equals("desc")) {
				mOrderType = "asc";
				imgZdfSort.setImageResource(R.drawable.arrow_up_blue);
			}

			// Refetches in the new order; a response still in flight from the old order is dropped
			// by the mFetches check.
			getData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Checks the result code, not the request code. That code is forwarded to this screen's
		// caller and this screen closes, passing it one level further up.
		if (resultCode == Constant.RC_STOCK_QUOTE_3) {
			setResult(resultCode, data);
			finish();
		}
	}
}
