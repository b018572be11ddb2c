/*
 * Loads and shows quotes for three index codes plus a rising and a falling top-ten rankings list,
 * and opens detail screens when they are tapped. onStart and pull-to-refresh run initData, which
 * starts two worker threads: one for the index quotes and one for the rising list. Results come
 * back to the main thread as messages to mHandler. The handler only asks for the falling list
 * after the rising list has arrived, so the two ranking requests always run one after the other.
 * Taps on an index row, a list item or a show-all control start another activity for result with
 * the values this screen holds.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quadera.R;
import com.quadera.adapter.ZdRankingsAdapter;
import com.quadera.bean.QuoteBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.HkMarketZdRankingsActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class HkMarketFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private View view;
	private Context mContext;
	
    private RelativeLayout rlHkHsi;
    private RelativeLayout rlHkHscci;
    private RelativeLayout rlHkHscei;
	
	private TextView txtHsi;
	private TextView txtHsiZdf;
	private TextView txtHsiZd;
	private TextView txtHscci;
	private TextView txtHscciZd;
	private TextView txtHscciZdf;
	private TextView txtHscei;
	private TextView txtHsceiZd;
	private TextView txtHsceiZdf;
	
	private ListView lvUpRankings;
	private ListView lvDownRankings;
	/**
	 * Replaced as a whole by the handler on each load; onItemClick reads it to turn a tapped
	 * position into a bean, as does mDownRankings for the other list.
	 */
	private List<QuoteBean> mUpRankings;
	private List<QuoteBean> mDownRankings;
	
	private ImageView imgUpAll;
	private ImageView imgDownAll;
	private TextView txtUpAll;
	private TextView txtDownAll;
	
	private ZdRankingsAdapter upAdapter;
	private ZdRankingsAdapter downAdapter;
	
	/**
	 * Built once in getData and reused across reloads; the handler cancels it on a connection
	 * error or on the first ranking result.
	 */
	private ProgressDialog mProDlg;
	/**
	 * Created lazily in initData and shared by both worker threads.
	 */
	private MarketQuoteDao mDao;
	private PullToRefreshScrollView ptrsHkindexes;
	private ScrollView mScrollView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from attach because initData and the handler use it for network checks, DAO
		// creation, toasts and adapters.
		mContext=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_hkmarket, null);
		initView(view);
		
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to the screen, so quotes reload each time the fragment becomes
		// visible again.
		getData();
	}
	
	private void initView(View view) {
		txtHsi=(TextView)view.findViewById(R.id.txt_index_hk_hsi);
		// Giving the first index text focus at start keeps initial focus at the top of the page
		// instead of in one of the lists below it.
		txtHsi.setFocusable(true);
		txtHsi.setFocusableInTouchMode(true);
		txtHsi.requestFocus();
		
		txtHsiZdf=(TextView)view.findViewById(R.id.txt_index_hk_hsi_zdf);
		txtHsiZd=(TextView)view.findViewById(R.id.txt_index_hk_hsi_zd);
		txtHscci=(TextView)view.findViewById(R.id.txt_index_hk_hscci);
		txtHscciZd=(TextView)view.findViewById(R.id.txt_index_hk_hscci_zd);
		txtHscciZdf=(TextView)view.findViewById(R.id.txt_index_hk_hscci_zdf);
		txtHscei=(TextView)view.findViewById(R.id.txt_index_hk_hscei);
		txtHsceiZd=(TextView)view.findViewById(R.id.txt_index_hk_hscei_zd);
		txtHsceiZdf=(TextView)view.findViewById(R.id.txt_index_hk_hscei_zdf);
		lvUpRankings=(ListView)view.findViewById(R.id.lv_market_zf_up_rankings);
		lvDownRankings=(ListView)view.findViewById(R.id.lv_market_zf_down_rankings);
		
		imgUpAll=(ImageView)view.findViewById(R.id.img_show_all_zf_up);
		imgDownAll=(ImageView)view.findViewById(R.id.img_show_all_zf_down);
		txtUpAll=(TextView)view.findViewById(R.id.text_show_all_up);
		txtDownAll=(TextView)view.findViewById(R.id.text_show_all_down);
		
		rlHkHsi=(RelativeLayout)view.findViewById(R.id.rl_quote_hk_hsi);
		rlHkHscci=(RelativeLayout)view.findViewById(R.id.rl_quote_hk_hscci);
		rlHkHscei=(RelativeLayout)view.findViewById(R.id.rl_quote_hk_hscei);
		
		rlHkHsi.setOnClickListener(this);
		rlHkHscci.setOnClickListener(this);
		rlHkHscei.setOnClickListener(this);
		imgUpAll.setOnClickListener(this);
		imgDownAll.setOnClickListener(this);
		txtUpAll.setOnClickListener(this);
		txtDownAll.setOnClickListener(this);
		lvUpRankings.setOnItemClickListener(this);
		lvDownRankings.setOnItemClickListener(this);
		
		lvUpRankings.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch takes focusability from the list. Returning false leaves the
				// event to the list, so scrolling and item clicks still work.
				lvUpRankings.setFocusable(false);
				lvUpRankings.setFocusableInTouchMode(false);
				
				return false;
			}
		});
		lvDownRankings.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lvDownRankings.setFocusable(false);
				lvDownRankings.setFocusableInTouchMode(false);
				
				return false;
			}
		});
		
		//下拉刷新
		ptrsHkindexes=(PullToRefreshScrollView)view.findViewById(R.id.pr_scrollview_hk_indexes);
		ptrsHkindexes.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		ptrsHkindexes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull reloads through initData directly. The handler ends the refresh animation
				// in case 0 or case 2.
				initData();
			}
		});
		mScrollView=ptrsHkindexes.getRefreshableView();
	}
	
	public void getData() {
		// getResources needs the fragment to be attached, so nothing loads while it is detached.
		if (isAdded()) {
			if(mProDlg==null){
				mProDlg=UtilTool.getProgressDlg(mContext,getResources().getString(R.string.is_loading));
			}
			initData();
		}
	}

	
	private void initData() {
		
		// When offline, message 0 cancels the dialog, ends any refresh and shows a
		// connection-error toast. When online, both loads start.
		if (UtilTool.checkNetworkState(mContext)) {
			if(mDao==null){
				mDao=new MarketQuoteImpl(mContext);
			}
			getHkIndexesQuote();
			// Only the rising list (asc 0) is requested here; the falling list follows from the
			// handler. The num argument asks for 10 rows.
			getMarketZdRankings("8888",0,"E",10,"A");
		}else{
			mHandler.sendEmptyMessage(0);
		}
	};
	
	//获取港股指数行情
	private void getHkIndexesQuote(){
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=1;
				// The index codes are read from an array resource and sent as a JSON array. The
				// DAO call blocks this worker thread, and its result reaches the handler as
				// message 1.
				msg.obj=mDao.getIndexesQuote("8888", UtilTool.convertArray2JsonArray(getResources().getStringArray(R.array.index_hk)));
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	//获取各市场涨跌幅排行
	private void getMarketZdRankings(final String token,final int asc,final String mCode,final int num,final String block){
		// The network is checked again because the handler also calls this method when it chains
		// the falling-list request.
		if (!UtilTool.checkNetworkState(mContext)) {
			mHandler.sendEmptyMessage(0);
		} else {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					// arg1 tells the handler which list was loaded: 0 is the rising list, 1 the
					// falling list. obj carries a new list, which the handler puts in place of the
					// shown one, so the list under an adapter is never changed off the main thread.
					msg.arg1 = asc;
					List<QuoteBean> rankings = new ArrayList<QuoteBean>();
					List<QuoteBean> beans = mDao.getMarketZdRankings(token,asc,mCode,num,block);
					if (beans != null) {
						rankings.addAll(beans);
					}
					msg.obj = rankings;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Created with the fragment, so it runs on that thread's looper and may touch views. what 0
	 * means no network, 1 means index quotes and 2 means one ranking list.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mProDlg != null && mProDlg.isShowing()) {
					mProDlg.cancel();
				}
				if(ptrsHkindexes.isRefreshing()){
					ptrsHkindexes.onRefreshComplete();
				}
				Toast.makeText(mContext, getResources().getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Quotes that come while the page is not added (switched away, or the app closed)
				// are dropped: setTexts needs getResources, and onStart loads again on return.
				if (!isAdded()) {
					break;
				}
				Object obj = msg.obj;
				if (obj != null) {
					// Each bean updates at most one index row. setTexts ignores codes other than
					// the three it knows.
					List<QuoteBean> hkIndexes = (ArrayList<QuoteBean>) obj;
					for (int i = 0; i < hkIndexes.size(); i++) {
						setTexts(hkIndexes.get(i));
					}
				}
				break;
			case 2:
				// The dialog and the refresh end on the first ranking result, before the falling
				// list arrives.
				if (mProDlg != null && mProDlg.isShowing()) {
					mProDlg.cancel();
				}
				
				if(ptrsHkindexes.isRefreshing()){
					ptrsHkindexes.onRefreshComplete();
				}
				
				int asc=msg.arg1;
				if (asc == 0) {
					mUpRankings = (List<QuoteBean>) msg.obj;
					upAdapter = new ZdRankingsAdapter(mContext, mUpRankings);
					lvUpRankings.setAdapter(upAdapter);
					// Chains the second request. A falling-list result (asc 1) does not reach this
					// branch, so the chain stops after two loads.
					getMarketZdRankings("8888",1,"E",10,"A");
				}
				
				if (asc == 1) {
					mDownRankings = (List<QuoteBean>) msg.obj;
					downAdapter = new ZdRankingsAdapter(mContext,mDownRankings);
					lvDownRankings.setAdapter(downAdapter);
				}
				
				if (upAdapter != null) {
					upAdapter.notifyDataSetChanged();
				}
				if (downAdapter != null) {
					downAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void setTexts(QuoteBean qb){
		// Colours follow a user setting: flag 1 shows rises green and falls red; any other value
		// swaps them.
		Resources res = getResources();
		int upColor;
		int downColor;
		SystemSetingImpl mSettingImpl = new SystemSetingImpl(mContext);
		if (mSettingImpl.getZdShowFlag() == 1) {
			upColor = res.getColor(R.color.green);
			downColor = res.getColor(R.color.red);
		} else {
			upColor = res.getColor(R.color.red);
			downColor = res.getColor(R.color.green);
		}
		
		// The sign of getChange picks colour and prefix, while the percentage shown comes from
		// getNetChange. A change that is not a number makes Float.valueOf throw.
		float zd = Float.valueOf(qb.getChange());
    	if(qb.getCode().equals("EHSI")){
    		txtHsi.setText(qb.getLast());
    		txtHsiZd.setText(qb.getChange());
    		// Example: change "12.5" and net change "0.8" give "+0.8%" in the up colour. The tag
    		// holds "+0.8" without the percent sign so onClick can pass it on as zdf.
    		if(zd > 0){
    			txtHsiZdf.setTag("+"+qb.getNetChange());
    			txtHsiZdf.setText("+"+qb.getNetChange() + "%");
				txtHsiZd.setTextColor(upColor);					
				txtHsiZdf.setTextColor(upColor);
    		}else if(zd == 0){
        		txtHsiZdf.setTag(qb.getNetChange());
        		txtHsiZdf.setText(qb.getNetChange() + "%");
				// The same three-way colouring is repeated below for the other two index codes.
				txtHsiZd.setTextColor(res.getColor(R.color.lightgray));					
				txtHsiZdf.setTextColor(res.getColor(R.color.lightgray));
    		}else{
        		txtHsiZdf.setTag(qb.getNetChange());
        		txtHsiZdf.setText(qb.getNetChange() + "%");
				txtHsiZd.setTextColor(downColor);					
				txtHsiZdf.setTextColor(downColor);
    		}
    	}else if(qb.getCode().equals("EHSCCI")){
    		txtHscci.setText(qb.getLast());
    		txtHscciZd.setText(qb.getChange());
    		if(zd > 0){
        		txtHscciZdf.setText("+"+qb.getNetChange() + "%");
        		txtHscciZdf.setTag("+"+qb.getNetChange());
				txtHscciZd.setTextColor(upColor);					
				txtHscciZdf.setTextColor(upColor);
    		}else if(zd == 0){
        		txtHscciZdf.setText(qb.getNetChange() + "%");
        		txtHscciZdf.setTag(qb.getNetChange());
				txtHscciZd.setTextColor(res.getColor(R.color.lightgray));					
				txtHscciZdf.setTextColor(res.getColor(R.color.lightgray));
    		}else{
        		txtHscciZdf.setText(qb.getNetChange() + "%");
        		txtHscciZdf.setTag(qb.getNetChange());
				txtHscciZd.setTextColor(downColor);					
				txtHscciZdf.setTextColor(downColor);
    		}
    	}else if(qb.getCode().equals("EHSCEI")){
    		txtHscei.setText(qb.getLast());
    		txtHsceiZd.setText(qb.getChange());
    		if(zd > 0){
        		txtHsceiZdf.setText("+"+qb.getNetChange() + "%");
        		txtHsceiZdf.setTag("+"+qb.getNetChange());
				txtHsceiZd.setTextColor(upColor);					
				txtHsceiZdf.setTextColor(upColor);
    		}else if(zd == 0){
        		txtHsceiZdf.setText(qb.getNetChange() + "%");
        		txtHsceiZdf.setTag(qb.getNetChange());
				txtHsceiZd.setTextColor(res.getColor(R.color.lightgray));					
				txtHsceiZdf.setTextColor(res.getColor(R.color.lightgray));
    		}else{
        		txtHsceiZdf.setText(qb.getNetChange() + "%");
        		txtHsceiZdf.setTag(qb.getNetChange());
				txtHsceiZd.setTextColor(downColor);					
				txtHsceiZdf.setTextColor(downColor);
    		}
    	}
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Each id is tested separately. sortType 0 opens the rising ranking and 1 the falling one.
		if(id==R.id.img_show_all_zf_up||id==R.id.text_show_all_up){
			startRankingActivity(0);
		}
		
		if(id==R.id.img_show_all_zf_down||id==R.id.text_show_all_down){
			startRankingActivity(1);
		}
		
		if(id==R.id.rl_quote_hk_hsi){
			// Passes the tag set by setTexts and the shown price text. Before any quote has
			// arrived the tag is null and the text is the layout's own.
			startStockQuoteActivty("EHSI",getResources().getString(R.string.index_hk_hsi),"I",(String)txtHsiZdf.getTag(),txtHsi.getText().toString());
		}
		
		if(id==R.id.rl_quote_hk_hscci){
			startStockQuoteActivty("EHSCCI",getResources().getString(R.string.index_hk_hscci),"I",(String)txtHscciZdf.getTag(),txtHscci.getText().toString());
		}
		
		if(id==R.id.rl_quote_hk_hscei){
			startStockQuoteActivty("EHSCEI",getResources().getString(R.string.index_hk_hscei),"I",(String)txtHsceiZdf.getTag(),txtHscei.getText().toString());
		}
	}
	
	private void startRankingActivity(int type){
		Intent i=new Intent();
		i.putExtra("sortType", type);
		i.setClass(mContext, HkMarketZdRankingsActivity.class);
		// Both activities started here use request codes from Constant, so a result can be told
		// apart by which screen returned.
		startActivityForResult(i, Constant.RC_MARKET_HK_1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The parent list's id decides which stored list the position indexes into. The two lists
		// show their own stored beans, so positions line up.
		int id=parent.getId();
		QuoteBean qb = null;
		if (id == R.id.lv_market_zf_down_rankings) {
			qb=mDownRankings.get(position);
		}
		
		if (id == R.id.lv_market_zf_up_rankings) {
			qb=mUpRankings.get(position);
		}

		// The bean's code, name, type code, net change and last price are passed on, mirroring
		// what an index row click sends.
		startStockQuoteActivty(qb.getCode(), qb.getName(), qb.getTypeCode(), qb.getNetChange(),qb.getLast());
	}
	
	private void startStockQuoteActivty(String code,String name,String type,String zdf,String price){
		Intent i=new Intent();
		Bundle b=new Bundle();
		
		// caller names this screen to the quote activity alongside the quote fields.
		b.putString("caller", "HkMarketFragment");
		b.putString("code", code);
		b.putString("name", name);
		b.putString("type",type);
		b.putString("zdf", zdf);
		b.putString("price", price);
		
		i.putExtras(b);

		i.setClass(mContext, StockQuoteActivity.class);
		startActivityForResult(i, Constant.RC_MARKET_HK_2);
	}
}
