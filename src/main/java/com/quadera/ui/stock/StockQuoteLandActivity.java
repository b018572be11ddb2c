/*
 * Landscape quote screen: onCreate reads the stock code and a period type from the launching
 * intent's extras and makes the chart's back control finish the activity. Each onStart starts a
 * fetch on a worker thread, and the result is posted to a main-thread handler that hands it to the
 * chart.
 */
package com.quadera.ui.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.bean.QuoteBean;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.ui.stock.chart.StockChartLand;
import com.quadera.util.UtilTool;

/** 股票大盘横屏界面*/
public class StockQuoteLandActivity extends Activity {
	private StockChartLand mChartLand;
	private Context mContext;
	private MarketQuoteDao mDao;
	private String mCode;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_quote_land);
		mContext = this;
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		mCode = b.getString("code");
		type = b.getString("type");
		
		mChartLand = (StockChartLand) findViewById(R.id.chartland);
		mChartLand.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mChartLand.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 无网络
					Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
					break;
				case 1: // 加载数据
					QuoteBean qb = (QuoteBean) msg.obj;
					int p = 0;
					// Maps type to the chart's period code: day is 1, week is 2 and anything else
					// is 0. type must be non-null here.
					if(type.equals("day")) p = 1;
					else if(type.equals("week")) p = 2;
					mChartLand.setBasicQuote(qb, p);
					break;
			}
		}
	};

	/**
	 * Without a network, only message 0 is sent and no thread starts. Otherwise the DAO is created
	 * once, lazily, and the web result returns through message 1, because views may be touched
	 * only on the main thread.
	 */
	private void initData() {
		if (UtilTool.checkNetworkState(mContext)) {
			new Thread() {
				public void run() {
					if(mDao == null)
						mDao = new MarketQuoteImpl(mContext);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mDao.getQuoteInfoFromWeb(mCode);
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

}
