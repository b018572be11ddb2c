/*
 * Shows an order query screen with four radio tabs: today's orders, today's fills, and the same
 * two over the 30 days up to the server date. A tab click, a pull-to-refresh and refresh() all end
 * in getData. getData checks the network, shows a progress dialog and runs the DAO query on a new
 * thread. The result returns as a Message to mHandler, which rebuilds the list, toggles the
 * empty-data hint and reports errors. mCurrentItemId and mPreItemId, set in pullToRefresh, let the
 * error path tell a tab switch from a reload of the same tab.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.OrderChangeAdapter;
import com.quadera.bean.GeneratedOrderBean;
import com.quadera.dao.impl.StockTradeDao;
import com.quadera.dao.impl.StockTradeImpl;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.UtilTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgencyQueryFragment extends BaseFragment implements View.OnClickListener{
	
	private TradeActivity mActivity;
	/**
	 * Order-type commands passed to the DAO: "fill" for the two deal tabs, "all" for the two order
	 * tabs.
	 */
	private final String AGENCY_QUERY_ORDER_TYPE_FILL = "fill";
	private final String AGENCY_QUERY_ORDER_TYPE_ALL = "all";
	
	private RadioGroup radioGroup;
	
	private RadioButton rbtnToday;//今日委托
	private RadioButton rbtnTodayDeal;//今日成交
	private RadioButton rbtnHistory;//历史委托
	private RadioButton rbtnHistoryDeal;//历史成交
	
	private int mCurrentItemId;//当前选中的RadioButton
	private int mPreItemId;//前一个选中的RadioButton
	
	private PullToRefreshListView ptrLv;
	private ListView lvQuery;
	private OrderChangeAdapter mAdapter;
	/**
	 * This one list is handed to every OrderChangeAdapter and is cleared and refilled in place, so
	 * the adapter always reads through the same reference.
	 */
	private List<GeneratedOrderBean> mOrders = new ArrayList<GeneratedOrderBean>();//数据源
	
	private ProgressDialog progressDlg;
	
	private StockTradeDao mDao;
	
	private TextView txtNoDataHint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    TAG = "AgencyQueryFragment";
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agencyquery, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_query);
		rbtnToday = (RadioButton) view.findViewById(R.id.rbtn_today_agency);
		rbtnTodayDeal = (RadioButton) view.findViewById(R.id.rbtn_today_deal);
		rbtnHistory = (RadioButton) view.findViewById(R.id.rbtn_history_agency);
		rbtnHistoryDeal = (RadioButton) view.findViewById(R.id.rbtn_history_deal);
		
		rbtnToday.setOnClickListener(this);
		rbtnTodayDeal.setOnClickListener(this);
		rbtnHistory.setOnClickListener(this);
		rbtnHistoryDeal.setOnClickListener(this);
		
		// mActivity is already set here because onAttach runs before onCreateView.
		progressDlg = UtilTool.getProgressDlg(mActivity, getResources().getString(
				R.string.is_loading));
		
		txtNoDataHint = (TextView) view.findViewById(R.id.trade_query_txt_no_data_hint);
		
		initPtrListView(view);
	}
	
	private void initPtrListView(View view){
		ptrLv = (PullToRefreshListView) view.findViewById(R.id.prlv_trade_query);
		ptrLv.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads whichever tab is checked, through the same path as a tab click.
				pullToRefresh(radioGroup.getCheckedRadioButtonId());
			}
		});
		
		ptrLv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				
				// Hides the empty-data hint as soon as a pull starts; the handler shows it again
				// if the reload returns no orders.
				if(txtNoDataHint.getVisibility() == View.VISIBLE){
					txtNoDataHint.setVisibility(View.GONE);
				}
			}
		});
		lvQuery = ptrLv.getRefreshableView();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the activity reports its bar as shown. Otherwise the clicked
		// view's id is the tab that was just checked.
		if(!mActivity.barIsShow()){
			pullToRefresh(v.getId());
		}
	}
	
	private void pullToRefresh(int id){
		// The previous tab is kept so that the error path can drop rows that belong to a different
		// tab.
		mPreItemId = mCurrentItemId;
		mCurrentItemId = id;
		//获取今日委托数据
		if(id == R.id.rbtn_today_agency){
			// The today tabs pass null begin and end dates, so only the command narrows the query.
			getData(null,null,AGENCY_QUERY_ORDER_TYPE_ALL,1);
		}
		//获取今日成交数据
		if(id == R.id.rbtn_today_deal){
			getData(null,null,AGENCY_QUERY_ORDER_TYPE_FILL,1);
		}
		//获取历史委托数据
		if(id == R.id.rbtn_history_agency){
			String lastMonth = "";
			try {
				// The first eight characters of the server time form a yyyyMMdd day, and the range
				// runs from 30 days before it to that day. If the parse fails, the begin date
				// stays empty.
				lastMonth = getLastMonth(MainActivity.mTraAccount.getSertime().substring(0, 8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			getData(lastMonth,
					MainActivity.mTraAccount.getSertime().substring(0, 8),
					AGENCY_QUERY_ORDER_TYPE_ALL,1);
		}
		//获取历史成交数据
		if(id == R.id.rbtn_history_deal){
			String lastMonth = "";
			try {
				lastMonth = getLastMonth(MainActivity.mTraAccount.getSertime().substring(0, 8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			getData(lastMonth,
					MainActivity.mTraAccount.getSertime().substring(0, 8),
					AGENCY_QUERY_ORDER_TYPE_FILL,1);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (TradeActivity) activity;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so the
	 * worker thread's results touch views only here. A what of 0 means no network and 1 means a
	 * finished query.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//网络错误
			case 0:
				mActivity.showImgRefresh();
				if(ptrLv.isRefreshing()){
					ptrLv.onRefreshComplete();
				}
				if(progressDlg.isShowing()){
					progressDlg.cancel();
				}
				// Old rows are dropped only when the tab changed, so a failed reload of the same
				// tab keeps its previous data on screen.
				if(mCurrentItemId != mPreItemId){
					if(mOrders.size() > 0){
						mOrders.clear();
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				if(mOrders.size() == 0){
					if(txtNoDataHint.getVisibility() == View.GONE){
						txtNoDataHint.setVisibility(View.VISIBLE);
					}
				}
				
				showToast(getResources().getString(R.string.connection_error));
				break;
			case 1:
			    //网络正常
				mActivity.showImgRefresh();
				if(ptrLv.isRefreshing()){
					ptrLv.onRefreshComplete();
				}
				if(progressDlg != null && progressDlg.isShowing()){
					progressDlg.cancel();
				}
				List<GeneratedOrderBean> orders = (List<GeneratedOrderBean>) msg.obj;
				//每次格式化数据前，清空数据列表
				if(mOrders.size() > 0){
					mOrders.clear();
					mAdapter = null;
				}
				// A null result leaves the list empty and falls through to the error branches
				// below.
				if(orders != null)
					mOrders.addAll(orders);
				
				if(mAdapter == null){
					mAdapter = new OrderChangeAdapter(mActivity, mOrders);
					lvQuery.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				
	            // With no rows, mDao is non-null because initData created it before this message
	            // was sent. A getResetValue() of 1 hands the DAO's error message to the activity
	            // instead of showing the hint.
	            if(mOrders.size() > 0){
	                if(txtNoDataHint.getVisibility() == View.VISIBLE){
	                    txtNoDataHint.setVisibility(View.GONE);
	                }
	            }else if(mDao.getResetValue() == 1){
	                //页面在切换时，登录已挤号
	                mActivity.existAccount(mDao.getErrorMessage());
	            }else{
					if(txtNoDataHint.getVisibility() == View.GONE){
						txtNoDataHint.setVisibility(View.VISIBLE);
					}
					
					// A toast appears only when the DAO left an error message.
					if(!UtilTool.isNull(mDao.getErrorMessage())){
						showToast(mDao.getErrorMessage());
					}
				}
				break;
			}
			
		};
	};
	
 	private void getData(final String beDate,final String endDate,final String cmd,final int what){
 		// Does nothing when the fragment is not attached, since the code below needs mActivity and
 		// the fragment's resources.
 		if(isAdded()){
 			mActivity.hideImgRefresh();
 	 		if(!UtilTool.checkNetworkState(mActivity)){
 	 			// Sends what 0 straight to the handler, which restores the refresh image, shows
 	 			// the no-data hint and toasts a connection error.
 	 			mHandler.sendEmptyMessage(0);
 	 			return;
 	 		}
 	 		progressDlg.show();
 	 		if(UtilTool.checkNetworkState(mActivity)){
 	 			// The query runs off the main thread. The what argument becomes the message code,
 	 			// and every call here passes 1.
 	 			new Thread(){
 	 				public void run() {
 	 					Message msg = new Message();
 	 					msg.what = what;
 	 					msg.obj = initData(beDate, endDate, cmd);
 	 					mHandler.sendMessage(msg);
 	 				};
 	 			}.start();
 	 		}
 		}
	}
 	
 	private List<GeneratedOrderBean> initData(String beDate,String endDate,String cmd){
 		// The DAO is created on the worker thread at the first query and reused after that.
 		if(mDao == null) mDao = new StockTradeImpl(mActivity);
 		return mDao.getAgencyOrders(MainActivity.mTraAccount.getSessionId(),
 				MainActivity.mTraAccount.getAccountId(),
 				beDate, endDate, cmd);
 	}
 	
 	public void refresh() {
 		mActivity.hideImgRefresh();
		// RadioGroup.check() fires no click listener, so the fetch is started below. mPreItemId is
		// left unchanged.
		mCurrentItemId = R.id.rbtn_today_agency;
		radioGroup.check(mCurrentItemId);
		getData(null,null,AGENCY_QUERY_ORDER_TYPE_ALL,1);
	};
	
	/**
	 * 
	 * @param inputDate 需要需要获取前30天日期的日期
	 * @return 返回相对于inputDate向前偏移30天的时间，精确到日
	 * @throws Exception
	 */
    private String getLastMonth(String inputDate) throws Exception {
	    // Subtracts 30 days, not one calendar month, and Calendar carries the change across month
	    // and year ends. An unparsable input throws ParseException to the caller.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(sdf.parse(inputDate));
	    cal.add(Calendar.DAY_OF_MONTH, -30);
	    return sdf.format(cal.getTime());
	} 

    private void showToast(String text){
        // A result that arrives after the fragment is detached shows no toast.
        if(isAdded()){
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
