/*
 * Shows a page of US market data: three index rows and two top-10 ranking lists, with taps opening
 * detail or full-ranking screens. Each onStart runs getData, which calls initData. initData either
 * posts an error message or starts a worker thread that fetches the indexes and posts them to
 * mHandler. Pulling the scroll view also calls initData. mHandler ends any progress UI, fills the
 * index rows through setIndexView and rebuilds both list adapters. The click handlers then read
 * the row tags, the shown texts and the fetched lists to build the extras for the next activity.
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
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.UsMarketZdRankingsActivity;
import com.quadera.util.UtilTool;

import java.util.List;

public class UsMarketFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Set in onAttach and used for the DAO, dialogs, toasts and intents, so it is null until the
	 * fragment is attached.
	 */
	private Context mContext;
	/**
	 * Created once in getData and reused; it is shown only while a first load has not yet filled
	 * both adapters.
	 */
	private ProgressDialog mProDlg;
	/**
	 * Created lazily on the first networked initData and kept, so later refreshes and the ranking
	 * reads in mHandler share one instance.
	 */
	private MarketQuoteDao mMktDao;
	private TextView mTxtDj, mTxtDjZd, mTxtDjZdf;
	private TextView mTxtNdx, mTxtNdxZd, mTxtNdxZdf;
	private TextView mTxtSp500, mTxtSp500Zd, mTxtSp500Zdf;
	private TextView mTxtCcsAll, mTxtTechAll;
	private ImageView mImgCcsAll, mImgTechAll;
	private ListView mLvCcsUp, mLvTechUp;
	private ZdRankingsAdapter mCcsAdapter, mTechAdapter;
	/**
	 * These lists are the same ones given to the adapters, so list positions in onItemClick index
	 * straight into them.
	 */
	private List<QuoteBean> mUsCcsTop10, mUsTechTop10;
	private PullToRefreshScrollView mPtrfsv;
	private RelativeLayout mRlDj, mRlNdx, mRlSp500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// A null root means the layout's root view gets no parent layout params from container;
		// the fragment manager attaches the returned view itself.
		View view =inflater.inflate(R.layout.fragment_usmarket, null);
		initView(view);
		return view;
	}
	
	public void onAttach(Activity act) {
		super.onAttach(act);
		mContext = act;		 
	}
	
	public void onStart(){
		super.onStart();
		// Runs on every start, not only the first, so returning from a launched activity reloads
		// the data.
		getData();
	}
	
	private void initView(View view){
		mTxtDj = (TextView)view.findViewById(R.id.txt_index_us_dj);
		// The first index text takes focus so the scroll view opens at its top instead of
		// scrolling to a list that grabs focus.
		mTxtDj.setFocusable(true);
		mTxtDj.setFocusableInTouchMode(true);
		mTxtDj.requestFocus();
		
		mTxtDjZd = (TextView)view.findViewById(R.id.txt_index_us_dj_zd);
		mTxtDjZdf = (TextView)view.findViewById(R.id.txt_index_us_dj_zdf);		
		mTxtNdx = (TextView)view.findViewById(R.id.txt_index_us_ndx);
		mTxtNdxZd = (TextView)view.findViewById(R.id.txt_index_us_ndx_zd);
		mTxtNdxZdf = (TextView)view.findViewById(R.id.txt_index_us_ndx_zdf);		
		mTxtSp500 = (TextView)view.findViewById(R.id.txt_index_us_sp500);
		mTxtSp500Zd = (TextView)view.findViewById(R.id.txt_index_us_sp500_zd);
		mTxtSp500Zdf = (TextView)view.findViewById(R.id.txt_index_us_sp500_zdf);
		
		mTxtCcsAll = (TextView)view.findViewById(R.id.text_ccs_show_all_up);
		mTxtTechAll = (TextView)view.findViewById(R.id.text_tech_show_all_up);
		mImgCcsAll = (ImageView)view.findViewById(R.id.img_ccs_show_all_zf_up);
		mImgTechAll = (ImageView)view.findViewById(R.id.img_tech_show_all_zf_up);
		mLvCcsUp = (ListView)view.findViewById(R.id.lv_market_ccs_zf_up_rankings);
		mLvTechUp = (ListView)view.findViewById(R.id.lv_market_tech_zf_up_rankings);
		
		mRlDj = (RelativeLayout)view.findViewById(R.id.rl_quote_us_dj);
		mRlNdx = (RelativeLayout)view.findViewById(R.id.rl_quote_us_ndx);
		mRlSp500 = (RelativeLayout)view.findViewById(R.id.rl_quote_us_sp500);
		mPtrfsv = (PullToRefreshScrollView)view.findViewById(R.id.pr_scrollview_us_indexes);
		// The pull-to-refresh header text uses the default typeface.
		mPtrfsv.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		mPtrfsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull goes straight to initData and skips getData, so no progress dialog
				// appears; the header spinner shows progress instead.
				initData();
			}
		});
		
		mLvCcsUp.setOnItemClickListener(this);
		mLvTechUp.setOnItemClickListener(this);
		mTxtCcsAll.setOnClickListener(this);
		mImgCcsAll.setOnClickListener(this);
		mTxtTechAll.setOnClickListener(this);
		mImgTechAll.setOnClickListener(this);
		mRlDj.setOnClickListener(this);
		mRlNdx.setOnClickListener(this);
		mRlSp500.setOnClickListener(this);
		
		// Lists give up focus on touch so the scroll view keeps its position
		mLvCcsUp.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {								
				mLvCcsUp.setFocusable(false);
				mLvCcsUp.setFocusableInTouchMode(false);				
				return false;
			}
		});
		
		mLvTechUp.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {								
				mLvTechUp.setFocusable(false);
				mLvTechUp.setFocusableInTouchMode(false);				
				return false;
			}
		});
	}
	
	public void getData(){
		// Without the isAdded check, getResources would throw on a detached fragment.
		if(isAdded()){
			if(mProDlg==null)
			mProDlg = UtilTool.getProgressDlg(mContext, getResources().getString(R.string.is_loading));
			
			// The dialog shows only until both adapters exist, so a reload after the first success
			// runs without it.
			if(mCcsAdapter==null || mTechAdapter==null){
				mProDlg.show();
			}
			
			initData();
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment. The
	 * worker in initData posts here, so setIndexView and the adapter work run on that thread and
	 * not on the worker.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 means there is no network; it hides any progress UI and shows a toast, but
			// leaves the last data on screen.
			case 0:
				if(mProDlg!=null && mProDlg.isShowing()){
					mProDlg.cancel();
				}
				if(mPtrfsv.isRefreshing()){
					mPtrfsv.onRefreshComplete();
				}
				Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if(mProDlg!=null && mProDlg.isShowing()){
					mProDlg.cancel();
				}
				if(mPtrfsv.isRefreshing()){
					mPtrfsv.onRefreshComplete();
				}
				// A reply that comes while the page is not added (switched away, or the app closed)
				// is dropped: setIndexView needs getResources, and onStart loads again on return.
				if(!isAdded()){
					break;
				}
				// The worker's result, which can be null; a null list skips the index rows but
				// still reaches the ranking reads.
				List<QuoteBean> indexesData = (List<QuoteBean>)msg.obj;
				
				if(indexesData!=null){
					for(int i=0; i<indexesData.size(); i++){
						setIndexView(indexesData.get(i));				
					}
				}
			
				// The ranking lists came in the same reply as the indexes and are only read here.
				// Each success replaces both adapters.
				initCcsLvData();
				initTechLvData();
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * The network check runs on the calling thread and only the index fetch runs on the new
	 * thread. A refresh started while another is running starts a second thread, and both replies
	 * get handled.
	 */
	private void initData(){
		if(!UtilTool.checkNetworkState(mContext)){
			mHandler.sendEmptyMessage(0);
		}else{
			if(mMktDao==null)
			mMktDao = new MarketQuoteImpl(mContext);
			
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.obj = mMktDao.getUs3Indexes();
					msg.what = 1;
					mHandler.sendMessage(msg);
				};
			}.start();
		}
	}
	
	
	private void setIndexView(QuoteBean qb){
		Resources res = getResources();
		int upColor, downColor;
		// The colour flag is read again for every index, so a changed setting shows up on the next
		// load.
		SystemSetingImpl s = new SystemSetingImpl(mContext);
		int zdColor = s.getZdShowFlag();
		// Flag 1 swaps the up/down colours (green for up, red for down)
		if(zdColor==1){
			upColor = res.getColor(R.color.green);
			downColor = res.getColor(R.color.red);
		}else{
			upColor = res.getColor(R.color.red);
			downColor = res.getColor(R.color.green);
		}
		
		// Float.valueOf throws on a change string that is null or not a number. Only the sign of
		// zd is used: it picks the "+" prefix and the colour.
		float zd = Float.valueOf(qb.getChange());
		// Each of the three codes has its own row; a quote with any other code changes nothing.
		if(qb.getCode().equals("NDJI")){
			mTxtDj.setText(qb.getLast());
			// The raw net change is kept in the tag so onClick can pass it without the "+" and "%"
			// that are added for display.
			mTxtDjZdf.setTag(qb.getNetChange());
   
			if(zd>0){
				// For example, change "12.5" and net change "0.3" show as "+12.5" and "+0.3%" in
				// the up colour. A change of "-4" shows as "-4" in the down colour, and "0" shows
				// unsigned in light gray.
				mTxtDjZd.setText("+" + qb.getChange());
				mTxtDjZdf.setText("+" + qb.getNetChange() + "%");
				mTxtDjZd.setTextColor(upColor);
				mTxtDjZdf.setTextColor(upColor);
			}else if(zd==0){
				mTxtDjZd.setText(qb.getChange());
				mTxtDjZdf.setText(qb.getNetChange() + "%");
				mTxtDjZd.setTextColor(res.getColor(R.color.lightgray));
				mTxtDjZdf.setTextColor(res.getColor(R.color.lightgray));
			}else{
				mTxtDjZd.setText(qb.getChange());
				mTxtDjZdf.setText(qb.getNetChange() + "%");
				mTxtDjZd.setTextColor(downColor);
				mTxtDjZdf.setTextColor(downColor);
			}
		}else if(qb.getCode().equals("NIXIC")){
			mTxtNdx.setText(qb.getLast());
			mTxtNdxZdf.setTag(qb.getNetChange());
						
			if(zd>0){
				mTxtNdxZd.setText("+" + qb.getChange());
				mTxtNdxZdf.setText("+" + qb.getNetChange() + "%");
				mTxtNdxZd.setTextColor(upColor);
				mTxtNdxZdf.setTextColor(upColor);
			}else if(zd==0){
				mTxtNdxZd.setText(qb.getChange());
				mTxtNdxZdf.setText(qb.getNetChange() + "%");
				mTxtNdxZd.setTextColor(res.getColor(R.color.lightgray));
				mTxtNdxZdf.setTextColor(res.getColor(R.color.lightgray));
			}else{
				mTxtNdxZd.setText(qb.getChange());
				mTxtNdxZdf.setText(qb.getNetChange() + "%");
				mTxtNdxZd.setTextColor(downColor);
				mTxtNdxZdf.setTextColor(downColor);
			}
		}else if(qb.getCode().equals("NINX")){
			mTxtSp500.setText(qb.getLast());
			mTxtSp500Zdf.setTag(qb.getNetChange());
						
			if(zd>0){
				mTxtSp500Zd.setText("+" + qb.getChange());
				mTxtSp500Zdf.setText("+" + qb.getNetChange() + "%");
				mTxtSp500Zd.setTextColor(upColor);
				mTxtSp500Zdf.setTextColor(upColor);
			}else if(zd==0){
				mTxtSp500Zd.setText(qb.getChange());
				mTxtSp500Zdf.setText(qb.getNetChange() + "%");
				mTxtSp500Zd.setTextColor(res.getColor(R.color.lightgray));
				mTxtSp500Zdf.setTextColor(res.getColor(R.color.lightgray));
			}else{
				mTxtSp500Zd.setText(qb.getChange());
				mTxtSp500Zdf.setText(qb.getNetChange() + "%");
				mTxtSp500Zd.setTextColor(downColor);
				mTxtSp500Zdf.setTextColor(downColor);
			}
		}
		
	}
	
	private void initCcsLvData(){		
		mUsCcsTop10 = mMktDao.getUsCcsTop10();
		// A new adapter on each success resets the list scroll; the field keeps getData from
		// showing the dialog again.
		mCcsAdapter = new ZdRankingsAdapter(mContext, mUsCcsTop10);
		mLvCcsUp.setAdapter(mCcsAdapter);
	}
	
	private void initTechLvData(){
		
		mUsTechTop10 = mMktDao.getUsTechTop10();
		mTechAdapter = new ZdRankingsAdapter(mContext, mUsTechTop10);
		mLvTechUp.setAdapter(mTechAdapter);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// These are separate ifs, not else-ifs, but each id matches at most one branch.
		if(id==R.id.text_ccs_show_all_up || id==R.id.img_ccs_show_all_zf_up){
			String title = getResources().getString(R.string.china_concept_shares);
			// "zgg" and "ustec" are the stockType keys passed to the ranking screen for the two
			// lists.
			startUsRankingActivity(title, "zgg");
		}
		
		if(id==R.id.text_tech_show_all_up || id==R.id.img_tech_show_all_zf_up){
			String title = getResources().getString(R.string.technology_stocks);
			startUsRankingActivity(title, "ustec");			
		}
		
		if(id==R.id.rl_quote_us_dj){
			String name = getResources().getString(R.string.index_us_dj);			
			// The tag is null until a reply has filled this row, so a tap before the first load
			// passes a null zdf. "I" is the type given for all three indexes.
			startStockQuoteAct("NDJI", name, "I", (String)mTxtDjZdf.getTag(), mTxtDj.getText().toString());
		}
		
		if(id==R.id.rl_quote_us_ndx){
			String name = getResources().getString(R.string.index_us_ndx);			
			startStockQuoteAct("NIXIC", name, "I", (String)mTxtNdxZdf.getTag(), mTxtNdx.getText().toString());
		}
		
		if(id==R.id.rl_quote_us_sp500){
			String name = getResources().getString(R.string.index_us_sp500);			
			startStockQuoteAct("NINX", name, "I", (String)mTxtSp500Zdf.getTag(), mTxtSp500.getText().toString());
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long rowId) {
		// The AdapterView id tells which of the two ranking lists was tapped, since both share
		// this listener.
		int id = adapter.getId();
		QuoteBean qb = null;
		
		if(id==R.id.lv_market_ccs_zf_up_rankings){
			qb = mUsCcsTop10.get(position);
		}
		
		if(id==R.id.lv_market_tech_zf_up_rankings){
			qb = mUsTechTop10.get(position);
		}
		
		// The quote's type code from the fetched list is passed here, whereas the index rows
		// always pass "I".
		startStockQuoteAct(qb.getCode(), qb.getName(), qb.getTypeCode(), qb.getNetChange(), qb.getLast());
	}
	
	private void startStockQuoteAct(String code, String name, String stockType, String zdf, String cj){
		Intent i = new Intent();
		Bundle b = new Bundle();
		// The caller key tells StockQuoteActivity which screen launched it; the receiving side
		// defines the other keys.
		b.putString("caller", "UsMarketFragment");
		b.putString("code", code);
		b.putString("name", name);
		b.putString("type", stockType);
		b.putString("zdf", zdf);
		b.putString("price", cj);
		i.putExtras(b);
		i.setClass(mContext, StockQuoteActivity.class);
		// Launched with startActivityForResult under RC_MARKET_US_1, so its result arrives in
		// onActivityResult.
		startActivityForResult(i, Constant.RC_MARKET_US_1);
	}
	
	private void startUsRankingActivity(String title, String stockType){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("caller", "UsMarketFragment");
		b.putString("title", title);
		b.putString("stockType", stockType);
		intent.putExtras(b);
		intent.setClass(mContext, UsMarketZdRankingsActivity.class);
		// RC_MARKET_US_2 tells a ranking-screen result apart from a stock-detail result.
		startActivityForResult(intent, Constant.RC_MARKET_US_2);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		}
	}
}
