package com.quadera.ui.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.SearchStockAdapter;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.MarketQuoteDao;
import com.quadera.dao.impl.MarketQuoteImpl;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.ui.stock.chart.StockChartPort;
import com.quadera.ui.stock.chart.TimingChartLayout;
import com.quadera.util.UtilTool;
import com.quadera.view.NewsForumF10;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Arrays;

/**
 * 个股行情界面：头部、行情摘要、分时/日K/周K、资讯/F10，自选与买卖。
 * The extras "caller", "code", "name", "type" and, from some callers, "price" and "zdf" are
 * Strings. "caller" decides the result codes: search gets 1006 with isOption/isDelete on exit; the
 * watch-list gets 1010 after a follow change; a buy or sell with no account returns code and
 * tradeFlag under 1011 (watch-list), 1014 (search), 1012 (HK market and both rankings) or 1013 (US
 * market).
 */
public class StockQuoteActivity extends Activity implements
		StockHeadControlPanel.OnButtonClickListener, View.OnClickListener {
	private Context mContext;
	private StockHeadControlPanel mHeadPanel;
	private StockQuoteTop mQuoteTop;
	private StockChartPort mChartPort;
	private NewsForumF10 mNewsForumF10;
	private Button btnOptional, btnBuy, btnSell;
	private MarketQuoteDao mDao;
	private OptionalStockDao mOptDao;
	private String mCaller, mCode, mName, mType, mPrice, mZdf;
	private QuoteBean mQuote;
	private boolean isOption;	// 当前是否为自选股
	private boolean wasOption;	// 进入界面时是否为自选股

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_quote);
		mContext = this;

		Bundle b = getIntent().getExtras();
		mCaller = b.getString("caller");
		mCode = b.getString("code");
		mName = b.getString("name");
		mType = b.getString("type");
		mPrice = b.getString("price");
		mZdf = b.getString("zdf");

		mDao = new MarketQuoteImpl(mContext);
		mOptDao = new OptionalStockImpl(mContext);
		String codes = mOptDao.getOptionalCodesFromDB();
		isOption = !UtilTool.isNull(codes) && Arrays.asList(codes.split(",")).contains(mCode);
		wasOption = isOption;

		initView();
		initData();
	}

	private void initView() {
		mHeadPanel = (StockHeadControlPanel) findViewById(R.id.stock_head_panel);
		mHeadPanel.setOnButtonClickListener(this);
		mHeadPanel.setTitle(mName, mCode);

		// Price and change from the caller show at once; the market letter picks the panel.
		mQuoteTop = (StockQuoteTop) findViewById(R.id.stock_quote_top);
		mQuoteTop.setPriceAndZdf(mCode.substring(0, 1), mPrice, mZdf);

		mChartPort = (StockChartPort) findViewById(R.id.stock_chart_port);
		mChartPort.setStockCode(mCode);
		// A manual refresh of the timing chart fetches the quote again.
		mChartPort.setRefreshQuoteListener(new TimingChartLayout.OnRefreshForOther() {
			@Override
			public void refreshForOther() {
				initData();
			}
		});

		mNewsForumF10 = (NewsForumF10) findViewById(R.id.news_forum_f10);

		btnOptional = (Button) findViewById(R.id.btn_quote_optional);
		btnBuy = (Button) findViewById(R.id.btn_quote_buy);
		btnSell = (Button) findViewById(R.id.btn_quote_sell);
		btnOptional.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnSell.setOnClickListener(this);
		setOptionalText();
	}

	/**
	 * Built on the main thread, so the worker's messages update the views there. 0: no network, 1:
	 * the quote, its tab list and the button flag are in.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mHeadPanel.setBarVisibility(View.GONE);
			mHeadPanel.setImgRefreshVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0: // 无网络
				Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				break;
			case 1: // 加载数据
				QuoteBean qb = (QuoteBean) msg.obj;
				if (qb == null) {
					Toast.makeText(mContext, R.string.connection_error, Toast.LENGTH_SHORT).show();
				} else {
					mQuote = qb;
					mQuoteTop.setQuoteText(qb);
				}
				mNewsForumF10.setData(mDao.getNewsForumF10());
				int v = mDao.isShowTradeBtns() ? View.VISIBLE : View.GONE;
				btnBuy.setVisibility(v);
				btnSell.setVisibility(v);
				break;
			}
		}
	};

	private void initData() {
		// One fetch at a time: the bar is shown while a fetch runs.
		if (mHeadPanel.getBarVisibility() == View.VISIBLE)
			return;
		if (UtilTool.checkNetworkState(mContext)) {
			mHeadPanel.setImgRefreshVisibility(View.GONE);
			mHeadPanel.setBarVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// The same dao answers getNewsForumF10 and isShowTradeBtns from this fetch.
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

	private void setOptionalText() {
		btnOptional.setText(isOption ? R.string.quote_delete_optional : R.string.quote_add_optional);
	}

	/**
	 * 加入或删除自选，同搜索界面的“+”
	 */
	private void changeOptional() {
		if (isOption) {
			mOptDao.deleteStockFromDB(mCode);
			isOption = false;
		} else {
			SearchStockBean info = new SearchStockBean();
			info.setCode(mCode);
			info.setName(mName);
			// The US lists give no type: the fetched quote's stands in.
			info.setTypeCode(mType == null && mQuote != null ? mQuote.getTypeCode() : mType);
			mOptDao.setStockCodeToDB(info);
			QuoteBean qb = mQuote;
			if (qb == null) {
				qb = new QuoteBean();
				qb.setCode(mCode);
			}
			mOptDao.saveOneQuoteToDB(qb, "all");
			mChartPort.addOptional();
			isOption = true;
			sendBroadcast(new Intent(SearchStockAdapter.ACTION_ADD_STOCK));
		}
		setOptionalText();
	}

	/**
	 * With an account signed in, the trade screen opens on the order page. Without one, the code
	 * and side go back to the caller, which leads to the login tab.
	 */
	private void trade(String tradeFlag) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("code", mCode);
		b.putString("tradeFlag", tradeFlag);
		if (MainActivity.mTraAccount == null) {
			i.putExtras(b);
			setResult(getTradeResultCode(), i);
			finish();
		} else {
			b.putString("start", "StockQuoteActivity");
			i.putExtras(b);
			i.setClass(mContext, TradeActivity.class);
			startActivity(i);
		}
	}

	private int getTradeResultCode() {
		if ("StockSearchActivity".equals(mCaller))
			return Constant.RC_STOCK_QUOTE_5;
		// Both ranking screens pass on 1012 only.
		if ("HkMarketFragment".equals(mCaller) || "HkMarketZdRankingsActivity".equals(mCaller)
				|| "UsMarketZdRankingsActivity".equals(mCaller))
			return Constant.RC_STOCK_QUOTE_3;
		if ("UsMarketFragment".equals(mCaller))
			return Constant.RC_STOCK_QUOTE_4;
		return Constant.RC_STOCK_QUOTE_2;
	}

	private void onBack() {
		Intent intent = new Intent();
		if ("StockSearchActivity".equals(mCaller)) {
			intent.putExtra("isOption", isOption);
			intent.putExtra("isDelete", wasOption && !isOption);
			setResult(Constant.RC_STOCK_SEARCH_1, intent);
		} else if (isOption != wasOption) {
			setResult(Constant.RC_STOCK_QUOTE_1, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_quote_optional) {
			changeOptional();
		} else if (id == R.id.btn_quote_buy) {
			trade("buy");
		} else if (id == R.id.btn_quote_sell) {
			trade("sell");
		}
	}

	@Override
	public void backClick() {
		onBack();
	}

	@Override
	public void refreshClick() {
		initData();
		mChartPort.refresh();
	}

	@Override
	public void shareClick() {
		// 同直播分享：只显示微信和朋友圈
		Constant.CONTROLLER.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		String price = mQuote != null ? mQuote.getLast() : mPrice;
		String shareUrl = "http://m.stockapp.example/software/";
		String content = mName + "(" + UtilTool.GetCodeWithType(mCode) + ") "
				+ (price == null ? "" : price) + "\n" + shareUrl;
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(mName);
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(null);
		weixinContent.setShareImage(null);
		Constant.CONTROLLER.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(mName);
		circleMedia.setShareContent(content);
		circleMedia.setTargetUrl(null);
		circleMedia.setShareImage(null);
		Constant.CONTROLLER.setShareMedia(circleMedia);
		Constant.CONTROLLER.openShare(this, false);
	}
}
