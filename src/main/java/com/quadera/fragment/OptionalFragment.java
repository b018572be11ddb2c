/*
 * Shows the user's stored stock codes as a pull-to-refresh list whose rows slide open to reveal
 * buy and sell buttons, and keeps their quotes refreshed while the fragment is visible. onStart
 * reads the codes and last quotes from OptionalStockDao, and the Handler then either shows an
 * empty state or rebuilds the adapter and asks for market status. Network work runs on plain
 * threads that post back to mHandler by message code, where results replace stocks, are written to
 * the database and re-sorted. A java.util.Timer starts only after a market status fetch whose
 * getE() begins with "O", then posts message 4 each period to fetch again; onPause and onStop
 * cancel it.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quadera.KexApplication;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.OptionalStockAdapter;
import com.quadera.bean.MarketStatusBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.UserStockBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.EditStockActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.StockSearchActivity;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.ComparatorStock;
import com.quadera.util.UtilTool;
import com.quadera.view.PullToRefreshItemSlideListView;
import com.quadera.view.SlideView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class OptionalFragment extends BaseFragment{
	
	private final int resultCode_quote = 2;
	private MainActivity mMainActivity;
	private OptionalStockAdapter optAdapter;
	private OptionalStockDao optDao;
	
	/**
	 * Codes to fetch: getOptionalCodes rebuilds it from the stored comma list, and getData
	 * rebuilds it from the rows in stocks; its size decides the empty state in message 5.
	 */
	private ArrayList<String> mCodes = new ArrayList<String>();
	/**
	 * List the adapter wraps: message 5 replaces it with database rows, a network result refills
	 * it in place, and sort() reorders it in place.
	 */
	private List<UserStockBean> stocks;
	
	/**
	 * Click counters for the two sort headers, cycling 0 (unsorted), 1 (descending shown) and 2
	 * (ascending shown).
	 */
	private int mPriceSort = 0;
	private int mZdfSort = 0;
	
	private Boolean mIsAutoRefresh = true;
	
	private Timer mTimer = null;	
	/**
	 * True only while a scheduled timer exists; lets each network result ask for market status
	 * again when polling never began.
	 */
	private boolean isTimerStart = false;
	
	/**
	 * Active sort as "price_desc", "price_asc", "zdf_desc", "zdf_asc" or empty, kept so isSort()
	 * can reapply it after a reload.
	 */
	private String orderType = "";
	private View mView;
	private Button btnEdit;
	private ImageView imgSearch;
	private ImageView imgAddStock;
	
	private ImageView imgRefresh;
	private ImageView imgPriceOrder;
	private ImageView imgZdfOrder;
    private RelativeLayout layoutSortPrice;
    private RelativeLayout layoutSortZdf;

	private PullToRefreshItemSlideListView ptrSlideLv;
	private ListView mActualLv;
	private LinearLayout mListTitle; 
	/**
	 * Set by onActivityResult and cleared by isSort() at the next network result, which is when
	 * the remembered order is reapplied.
	 */
	private boolean isSort = false;
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){

				case R.id.msg_optional_code:
					String refreshTime = "";

					// getOptionalQuote always returns a list, even for no codes, so this branch
					// runs on every network result.
					if (msg.obj != null){
						
						@SuppressWarnings("unchecked")
						List<UserStockBean> list = (List<UserStockBean>)msg.obj;
						// Cleared in place rather than replaced, so the current adapter keeps
						// wrapping the same list object.
						if (stocks != null && stocks.size() != 0)
							stocks.clear();
						
						if (!UtilTool.isListNull(list)){
							stocks.addAll(list);
						}
						
						// Stores the fresh quotes so the next getAllQuotesFromDB in message 5
						// shows them.
						updateOptQuotes();
						refreshTime = UtilTool.formatDateTime(new Date());
						optDao.updateRefreshTime(refreshTime);
					}
					if (ptrSlideLv.isRefreshing()) {
						ptrSlideLv.onRefreshComplete();
			        } 					
					if (stocks != null && stocks.size() != 0) {
						optAdapter.notifyDataSetChanged();
						if (isAdded()){
							// isAdded guards getResources, which throws once detached; the toast
							// appends the formatted time from character 11 on.
							Toast.makeText(getActivity(), getResources().getString(R.string.success_refresh)+UtilTool.formatDateTime(new Date()).substring(11), Toast.LENGTH_SHORT).show();
						}
						
						if (!UtilTool.isNull(refreshTime)){
							ptrSlideLv.getLoadingLayoutProxy().setLastUpdatedLabel(mMainActivity.getString(R.string.last_refresh)+refreshTime);
						}
					} else if (stocks == null || stocks.size() == 0){
						getOptQuotesFromDB();
					}
					isSort();
					
					// When polling never started, each result requests status again with delay -1,
					// so a timer started here first fires one full period later.
					if (!isTimerStart)
						getMktStatus(-1);
					break;
					
				// Rebuilt on every database reload; getMktStatus(0) makes the resulting timer fire
				// its first fetch at once.
				case 2:
					if (stocks != null) {
						optAdapter = new OptionalStockAdapter(mMainActivity, stocks);
						optAdapter.setOnClickListenerForOsAdapter(mCl);
						optAdapter.setOnSlideListenerForOsAdapter(mSl);
						mActualLv.setAdapter(optAdapter);
					}
					getMktStatus(0);
					break;
					
				// Posted when there is no network: stops the pull spinner and shows a connection
				// error.
				case 3:
					if (ptrSlideLv.isRefreshing()){
						ptrSlideLv.onRefreshComplete();
					}
					showToast(R.string.connection_error);
					break;
					
				// Timer tick, already moved onto the Handler's thread by the TimerTask.
				case 4:
					getData();
					break;
					
				// Empty-state switch: with codes, hide the add button and show title, list and
				// edit button, then load rows; without codes, the reverse, and no timer is
				// started.
				case 5:	
					if (mCodes.size() > 0){
						if (imgAddStock.getVisibility() == View.VISIBLE)
							imgAddStock.setVisibility(View.GONE);
										
						if (mListTitle.getVisibility() == View.GONE)
							mListTitle.setVisibility(View.VISIBLE);
						if (ptrSlideLv.getVisibility() == View.GONE)
							ptrSlideLv.setVisibility(View.VISIBLE);
						if (btnEdit.getVisibility() == View.GONE)
							btnEdit.setVisibility(View.VISIBLE);

						// The adapter built in message 2 wraps this new list object, not the one
						// it replaces.
						stocks = optDao.getAllQuotesFromDB();
						mHandler.sendEmptyMessage(2);							
					} else {
						if (imgAddStock.getVisibility() == View.GONE)
							imgAddStock.setVisibility(View.VISIBLE);
						
						if (mListTitle.getVisibility() == View.VISIBLE)
							mListTitle.setVisibility(View.GONE);
						if (ptrSlideLv.getVisibility()  == View.VISIBLE)
							ptrSlideLv.setVisibility(View.GONE);
						if (btnEdit.getVisibility() == View.VISIBLE)
							btnEdit.setVisibility(View.GONE);
					}
					break;
				case 6:
					// getMktStatus boxed its long into msg.obj, unboxed here.
					long delay = (Long)msg.obj;
					startTimer(delay);
					break;
				default:
					break;
			}
		}
	};	
	
	private SlideView mLastSlideViewWithStatusOn;
	private SlideView.OnSlideListener mSl = new SlideView.OnSlideListener() {

		@Override
		public void onSlide(View view, int status) {
			// Keeps one row open at a time: another row sliding shrinks the one recorded as open.
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}
			// status 2: the item has been slid open
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlideView) view;
			}
		}
	};
	
	private android.view.View.OnClickListener mCl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserStockBean obj;
			
			if (v.getId() == R.id.btn_buy){				
				obj = (UserStockBean) v.getTag();
				// Not logged in: the code and side are parked in MainActivity's static fields and
				// the login tab is shown instead of the trade screen.
				if (MainActivity.mTraAccount ==  null){
					MainActivity.mCode = obj.getCode();
					MainActivity.mTradeFlag = "buy";
					
					mMainActivity.setTabSelection("login");
					mMainActivity.setBottomPanelChecked(Constant.BTN_FLAG_TRADE, Constant.BTN_FLAG_OPTIONAL);

				} else {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("start", "OptionalFragment");
					b.putString("code", obj.getCode());
					b.putString("tradeFlag", "buy");
					i.putExtras(b);
					i.setClass(mMainActivity, TradeActivity.class);
					
					// Started through the activity, so its result reaches the activity's
					// onActivityResult, not this fragment's.
					mMainActivity.startActivityForResult(i, Constant.RC_OPTIONAL_4);
				}
				
			}
			if (v.getId() == R.id.btn_sell){
				obj = (UserStockBean) v.getTag();
				if (MainActivity.mTraAccount ==  null){
					MainActivity.mCode = obj.getCode();
					MainActivity.mTradeFlag = "sell";
					mMainActivity.setTabSelection("login");
					mMainActivity.setBottomPanelChecked(Constant.BTN_FLAG_TRADE, Constant.BTN_FLAG_OPTIONAL);
				} else {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("start", "OptionalFragment");
					b.putString("code", obj.getCode());
					b.putString("tradeFlag", "sell");
					i.putExtras(b);
					i.setClass(mMainActivity, TradeActivity.class);
					
					mMainActivity.startActivityForResult(i, Constant.RC_OPTIONAL_4);
				}
			}
			if (v.getId() == R.id.layout_sort_price){
				// Switching to price sorting clears the netchange arrow, counter and order, so
				// each header's cycle starts from the beginning.
				if (imgZdfOrder.getDrawable() != null)
			    {
			    	imgZdfOrder.setImageDrawable(null);
			    	mZdfSort = 0;
			    	orderType = "";
			    }
			    
			    // Three clicks on price: 0 sorts descending and becomes 1, 1 sorts ascending and
			    // becomes 2, 2 clears the arrow, resets to 0 and reloads the stored order.
			    if (mPriceSort == 0)
			    {
			    	imgPriceOrder.setImageResource(R.drawable.arrow_down_blue);
			    	mPriceSort++;
			    	orderType = "price_desc";
			    	sort(stocks, "DESC", R.id.layout_sort_price);
			    }
			    else if (mPriceSort == 1)
			    {
			    	imgPriceOrder.setImageResource(R.drawable.arrow_up_blue);
			    	mPriceSort++;
			    	orderType = "price_asc";
			    	sort(stocks, "ASC", R.id.layout_sort_price);
			    }
			    else
			    {
			    	imgPriceOrder.setImageDrawable(null);
			    	mPriceSort = 0;
			    	orderType = "";
			    	// The reload is queued as messages 5 and 2, so the notify below still sees the
			    	// sorted list; stored order appears when message 2 sets a new adapter.
			    	getOptQuotesFromDB();
			    }
			    optAdapter.notifyDataSetChanged();
			}
			
			// Mirrors the price header; the price branch leaves orderType alone because each step
			// below overwrites it.
			if (v.getId() == R.id.layout_sort_netchange){
				if (imgPriceOrder.getDrawable() != null)
			    {
					imgPriceOrder.setImageDrawable(null);
			    	mPriceSort = 0;
			    }
			    
			    if (mZdfSort == 0)
			    {
			    	imgZdfOrder.setImageResource(R.drawable.arrow_down_blue);
			    	mZdfSort++;
			    	orderType = "zdf_desc";
			    	sort(stocks, "DESC", R.id.layout_sort_netchange);	    	
			    }
			    else if (mZdfSort == 1)
			    {
			    	imgZdfOrder.setImageResource(R.drawable.arrow_up_blue);
			    	mZdfSort++;
			    	orderType = "zdf_asc";
			    	sort(stocks, "ASC", R.id.layout_sort_netchange);
			    }
			    else
			    {
			    	imgZdfOrder.setImageDrawable(null);
			    	mZdfSort = 0;
			    	orderType = "";
			    	getOptQuotesFromDB();
			    }
			    optAdapter.notifyDataSetChanged();
			}

		}
	};	
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		TAG = "OptionalFragment";
		
		mMainActivity = (MainActivity) getActivity();
		
		// One DAO per fragment instance, reused by every load, save and fetch.
		if (optDao == null)
			optDao = new OptionalStockImpl(mMainActivity);

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With a null root the layout's own root layout params are not applied.
		mView = inflater.inflate(R.layout.fragment_optional, null);
		initView();
		
		return mView;
	 
	}
	
	public void initView(){
		mListTitle = (LinearLayout)mView.findViewById(R.id.optional_listview_title);
		btnEdit = (Button) mView.findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
		    	i.setClass(mMainActivity, EditStockActivity.class);
		    	// The fragment's own startActivityForResult, so results come back to
		    	// onActivityResult below.
		    	startActivityForResult(i, Constant.RC_OPTIONAL_1);
			}
		});
		
		imgSearch = (ImageView)mView.findViewById(R.id.img_search);
		imgSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearchStock();			
			}
		});
		
		imgRefresh = (ImageView)mView.findViewById(R.id.img_refresh);

		imgAddStock = (ImageView)mView.findViewById(R.id.img_add_stock);
		imgAddStock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearchStock();			
			}
		});

	    layoutSortPrice = (RelativeLayout)mView.findViewById(R.id.layout_sort_price);
	    layoutSortPrice.setOnClickListener(mCl);
	    layoutSortZdf = (RelativeLayout)mView.findViewById(R.id.layout_sort_netchange);
	    layoutSortZdf.setOnClickListener(mCl);
	    imgPriceOrder = (ImageView)mView.findViewById(R.id.img_price_desc);
	    imgZdfOrder	= (ImageView)mView.findViewById(R.id.img_zdf_desc);
	
		initSlideListView();
	}
	
	// 初始化PullToRefreshSlideListView
	private void initSlideListView(){
		ptrSlideLv = (PullToRefreshItemSlideListView) mView.findViewById(R.id.optional_slideListView);
		
		// A pull fetches quotes for the rows currently in stocks.
		ptrSlideLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});

		ILoadingLayout loadingLayout = ptrSlideLv.getLoadingLayoutProxy();
		// Shows the refresh time last saved by the DAO, before any fetch in this session.
		loadingLayout.setLastUpdatedLabel(getResources().getString(R.string.last_refresh)+optDao.getRefreshTime());
		loadingLayout.setTextTypeface(Typeface.DEFAULT);
		mActualLv = ptrSlideLv.getRefreshableView();
		
		mActualLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

				// The row id, not the position arg2, is used as the index into the adapter.
				UserStockBean info = optAdapter.getItem((int)id);
				Bundle b = new Bundle();
				b.putString("caller", "OptionalFragment");
				b.putString("name", info.getName());
				b.putString("code", info.getCode());
				b.putString("price", info.getCurrentPrice());
				b.putString("zdf", info.getNetChange());
				b.putString("type", info.getTypeCode());
				startQuoteActivity(b);
			}
		});
		
		mActualLv.setFastScrollEnabled(false);	
	}
	
	private void startQuoteActivity(Bundle b){
		Intent i = new Intent();
		i.putExtras(b);
		i.setClass(mMainActivity, StockQuoteActivity.class);
    	startActivityForResult(i, Constant.RC_OPTIONAL_3);
	}

	/**
	 * Reorders the given list in place; ComparatorStock picks the field from viewId and the
	 * direction from orderType.
	 */
	private void sort(List list, String orderType, int viewId) {
	    Collections.sort(list, new ComparatorStock(orderType, viewId));
	}
	
	private void startSearchStock(){
		Intent intent = new Intent();
		intent.setClass(mMainActivity, StockSearchActivity.class);
		startActivityForResult(intent, Constant.RC_OPTIONAL_2);		
	}
	
	/**
	 * Codes come from the rows shown, so the fetch covers exactly what the list holds.
	 */
	private void getData(){
		if (mCodes.size() > 0)
			mCodes.clear();
		if (stocks != null && stocks.size() > 0) {
			for (int i=0;i < stocks.size();i++) {
				mCodes.add(stocks.get(i).getCode());
			}
		}
		
		// Offline, nothing is fetched and message 3 stops the spinner.
		if (UtilTool.checkNetworkState(mMainActivity)){
			initData(mCodes);
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}
	
	private void initData(final List<String> codes) {
		// The web call must leave the main thread; the result returns through mHandler as
		// msg_optional_code.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = getOptionalQuote(codes);
				msg.what = R.id.msg_optional_code;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressWarnings("unchecked")
	private List<UserStockBean> getOptionalQuote(List<String> codes) {

		QuoteBean qb;
		UserStockBean ub;
		List<UserStockBean> list = new ArrayList<UserStockBean>();
		
		// Creates stocks on this worker thread when still null so the Handler's addAll has a list
		// to fill.
		if (stocks == null)
			stocks = new ArrayList<UserStockBean>();
		
		// No codes means no web call and an empty list.
		if(codes.size() != 0) {
			JSONArray ja = UtilTool.convertArray2JsonArray(UtilTool.convertList2Array(codes));
			List<QuoteBean> l = optDao.getOptionalQuoteFromWeb("8888", ja);
			
			if (l != null) {
				for (int i = 0; i < l.size(); i++) {
					qb = l.get(i);
					ub = new UserStockBean();
					ub.setCode(qb.getCode());
					ub.setName(qb.getName());
					ub.setTypeCode(qb.getTypeCode());
					ub.setCurrentPrice(qb.getLast());
					ub.setNetChange(qb.getNetChange());
					// Sequence number is the row's position in the web response.
					ub.setSn(i);
					list.add(ub);
				}
			}
		}
		return list;
	}
	
	private void getOptionalCodes(){
		if (mCodes.size() > 0)
			mCodes.clear();
		
		String strCodes = optDao.getOptionalCodesFromDB();
		
		// The stored value is a comma-separated code list, so "A,B" gives two codes; a null or
		// empty value leaves mCodes empty.
		if (!UtilTool.isNull(strCodes)){
			String[] arr = strCodes.split(",");
			for(int i=0;i<arr.length;i++){
				mCodes.add(arr[i]);
			}
		}
		// Sent even with no codes so message 5 can switch to the empty state.
		mHandler.sendEmptyMessage(5);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Result codes are checked first; the request codes below only set the tab name when none
    	// of these three came back.
    	if (resultCode == Constant.RC_STOCK_EDIT || resultCode == Constant.RC_STOCK_SEARCH_2 || resultCode == Constant.RC_STOCK_QUOTE_1)
    	{
    		getOptQuotesFromDB();
    		isSort = true;
    	}
    	
    	else if (requestCode == Constant.RC_OPTIONAL_3 || requestCode == Constant.RC_OPTIONAL_2)
    		MainActivity.currFragTag = "optional";

    	else if (requestCode == Constant.RC_MARKET_HK_2 || requestCode == Constant.RC_MARKET_US_1)
    		MainActivity.currFragTag = "market";
   	
    }
    
    /**
     * Reapplies the remembered sort once after a return from edit, search or quote, then clears
     * the flag; an empty orderType leaves the order unchanged.
     */
    private void isSort(){
    	if (isSort){
	    	if (orderType.equals("price_desc"))
	    		sort(stocks, "DESC", R.id.layout_sort_price);
	    	else if (orderType.equals("price_asc"))
	    		sort(stocks, "ASC", R.id.layout_sort_price);
	    	else if (orderType.equals("zdf_desc"))
	    		sort(stocks, "DESC", R.id.layout_sort_netchange);
	    	else if (orderType.equals("zdf_asc"))
	    		sort(stocks, "ASC", R.id.layout_sort_netchange);
	    	isSort = false;
    	}
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// MainActivity.onStop cleared the shown tab: this tab names itself again.
    	if (UtilTool.isNull(MainActivity.currFragTag))
    		MainActivity.currFragTag = "optional";
    	// Starts the load chain: codes, rows, market status, then the timer.
    	getOptQuotesFromDB();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// onPause stopped polling; a resume without a stop restarts it, one period on. After a
    	// stop, onStart's reload restarts it again at once.
    	startTimer(-1);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Polling only runs while resumed.
    	stopTimer();
    } 
    
    @Override
    public void onStop() {
    	super.onStop();
    	// After onPause this finds mTimer null and does nothing.
    	stopTimer();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    }

    
    @Override
    public void onDetach() {
    	super.onDetach();
    }

	public Boolean getmIsAutoRefresh() {
		return mIsAutoRefresh;
	}

	public void setmIsAutoRefresh(Boolean mIsAutoRefresh) {
		this.mIsAutoRefresh = mIsAutoRefresh;
	}

	// 将价格刷新入库
	private void updateOptQuotes(){
		optDao.updateAllOptQuoteToDB(stocks);
	}

	// 从DB中获取自选股代码并重新加载
	private void getOptQuotesFromDB(){
		getOptionalCodes();
	}
	
	
	/**
	 * A new task for each schedule call, since a TimerTask cannot be scheduled twice; each run
	 * only posts message 4.
	 */
	public TimerTask getTast(){
		return new TimerTask() {
			
			@Override
			public void run() {
				
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
		};
	}

	public void startTimer(long delay){
		MarketStatusBean msBean = ((KexApplication)mMainActivity.getApplication()).getmMktStatus();
		// Without a status bean, or when getE() does not begin with "O", no timer is scheduled and
		// isTimerStart stays false.
		if (msBean != null && msBean.getE().substring(0, 1).equals("O")) {
			// Restarting: the running timer is stopped first, so its tasks do not pile up.
			stopTimer();
			if (mTimer == null){
				// A cancelled Timer cannot schedule again, which is why stopTimer nulls it and a
				// new one is made here.
				mTimer = new Timer();
			}
				
			int id = getOptRefreshRate();
			// The settings flag is a resource id whose entry name must match an integer resource
			// holding the period in milliseconds. The lookup swaps the id for that integer, with
			// refresh_rate_5's integer as the fallback when the fragment is not added. The fallback
			// is read through the activity, as the fragment's own resources throw once detached.
			int refreshRate = mMainActivity.getResources().getInteger(mMainActivity.getResources().getIdentifier(mMainActivity.getResources().getResourceEntryName(R.id.refresh_rate_5), "integer", mMainActivity.getResources().getResourcePackageName(R.id.refresh_rate_5)));
			if (isAdded())
				refreshRate = getResources().getInteger(getResources().getIdentifier(getResources().getResourceEntryName(id), "integer", getResources().getResourcePackageName(id)));
			// Delay 0 fetches at once; any other delay waits one period first, so with a period of
			// 5000 ms the first fetch comes after 5000 ms and then every 5000 ms.
			if (delay == 0)
				mTimer.schedule(getTast(), 0, refreshRate);
			else
				mTimer.schedule(getTast(), refreshRate, refreshRate);
			
			isTimerStart = true;
		}
	}
	
	/**
	 * Cancelling discards pending ticks; isTimerStart drops only when a timer existed.
	 */
	public void stopTimer(){
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
			
			isTimerStart = false;
		}
	}

	/**
	 * Stores the fetched status on the application for startTimer to read, then posts message 6
	 * carrying the delay; offline posts message 3 and no timer starts.
	 */
	private void getMktStatus(final long delay){
		if (UtilTool.checkNetworkState(mMainActivity)) {
			new Thread() {
				@Override
				public void run() {
					((KexApplication)mMainActivity.getApplication()).setmMktStatus(optDao.getMarketStatus());
					Message msg = new Message();
					msg.obj = delay;
					msg.what = 6;
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Reads the stored refresh flag afresh at each timer start, so a changed setting applies at
	 * the next start.
	 */
	private int getOptRefreshRate(){
		SystemSetingDao dao = new SystemSetingImpl(mMainActivity);
		return dao.getRefreshRateFlag();
	}
	
	/**
	 * Skipped once detached so a late message after the fragment is removed shows no toast.
	 */
	private void showToast(int resId){
		if (isAdded())
			Toast.makeText(mMainActivity, resId, Toast.LENGTH_SHORT).show();
	}
}
