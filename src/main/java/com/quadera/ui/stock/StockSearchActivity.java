/*
 * Lets the user search stocks by letters and digits and open a result in StockQuoteActivity. With
 * no text, the list shows the saved search history from the DAO. Each non-empty edit starts a
 * background search, whose reply comes back through mHandler and replaces the list only if no
 * newer search or clear has happened since. When the quote screen returns, the result updates the
 * clicked row's watch-list state in the adapter and the database.
 */
package com.quadera.ui.stock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.adapter.SearchStockAdapter;
import com.quadera.bean.SearchStockBean;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SearchStockDao;
import com.quadera.dao.impl.SearchStockImpl;
import com.quadera.util.UtilTool;
import com.quadera.view.KexKeyboard;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 股票搜索
 * 
 */
public class StockSearchActivity extends Activity {
	private ImageView imgSearch;
	private EditText editContent;
	private ImageView imgClear;
	private ImageView imgBack;
	private ListView mlistView;
	private TextView txtHistory;
	private TextView txtClearHistory;
	private ProgressBar mProgressbar;

	private Context mContext;
	private KexKeyboard mKexKb;
	private SearchStockAdapter mAdapter;

	private List<SearchStockBean> mStocks;
	/**
	 * Codes on the user's watch list, shared with every adapter built in the handler so rows can
	 * mark them.
	 */
	private ArrayList<String> mCodes;
	/**
	 * Row last opened in the quote screen; onActivityResult applies the returned state to this
	 * same object.
	 */
	private SearchStockBean mClickBean;
	
	private SearchStockDao mSearchDao;
	/** Counts the searches started and the clears; a reply shows only while its count is current. */
	private int mSearchCount;

	/**
	 * Runs on the main thread. Every message it keeps first hides the progress bar and restores the
	 * search icon, so any such message ends the busy display.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply of an older search, or of one whose text has been cleared, is dropped.
			if (msg.what == 1 && msg.arg1 != 0 && msg.arg1 != mSearchCount) {
				return;
			}
			mProgressbar.setVisibility(View.GONE);
			imgSearch.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case R.id.data_refresh:
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				List<SearchStockBean> list = (List<SearchStockBean>) msg.obj;
				if (mStocks.size() != 0) {
					mStocks.clear();
				}
				mStocks.addAll(list);
				// A new adapter is built for every list message, so mAdapter always holds the
				// current mCodes view.
				mAdapter = new SearchStockAdapter(mContext, mStocks, mCodes);
				mlistView.setAdapter(mAdapter);
				break;
			case 3:
				// Sent after the history was deleted, so the history labels are hidden along with
				// the rows.
				mStocks.clear();
				mAdapter.notifyDataSetChanged();
				txtHistory.setVisibility(View.GONE);
				txtClearHistory.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_search);
		mContext = this;
		// mContext must be set first because getOptionCodes passes it to the DAO. initView must
		// run before initData, since it creates mStocks and mSearchDao.
		mCodes = getOptionCodes();
		initView();
		initData();
	}

	/**
	 * Each call starts its own thread. Several searches can be pending at once; the handler shows
	 * only the reply of the latest one, so the list matches the latest text.
	 */
	private void searchStock() {
		// The count is captured before the thread starts so its reply can be compared with
		// mSearchCount later.
		final int count = ++mSearchCount;
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = count;
				msg.obj = mSearchDao.searchStock("8888", editContent.getText()
						.toString(), 20);
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Loads the history on the calling thread and sends it as a list message with arg1 0, so it
	 * always reaches the list. With no history, the list is mStocks itself; it is empty here, so
	 * the shown list is empty.
	 */
	private void initData() {
		Message msg = new Message();
		msg.what = 1;
		List<SearchStockBean> mHistorys = mSearchDao.getHistorysFromDB();
		if (mHistorys.size() == 0) {
			txtHistory.setVisibility(View.GONE);
			txtClearHistory.setVisibility(View.GONE);
			msg.obj = mStocks;
		} else {
			msg.obj = mHistorys;
		}
		mHandler.sendMessage(msg);
	}

	private void initView() {
		editContent = (EditText) findViewById(R.id.search_content);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		mProgressbar = (ProgressBar) findViewById(R.id.search_progressbar);
		imgClear = (ImageView) findViewById(R.id.img_clear);
		imgClear.setVisibility(View.GONE);
		imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also runs afterTextChanged's empty branch, which bumps
				// mSearchCount so any pending reply is dropped before the history is reloaded.
				editContent.setText("");
				imgClear.setVisibility(View.GONE);
				mStocks.clear();
				initData();
			}
		});
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		txtHistory = (TextView) findViewById(R.id.text_search);
		txtClearHistory = (TextView) findViewById(R.id.text_clear_history);
		txtClearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchDao.deleteFromDB();
				mHandler.sendEmptyMessage(3);
			}
		});

		editContent.addTextChangedListener(textWatcher);
		mStocks = new ArrayList<SearchStockBean>();
		mSearchDao = new SearchStockImpl(this);
		mlistView = (ListView) findViewById(R.id.lv_result);
		mlistView.setOnItemClickListener(mItemListener);
		initKexKeyboard();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 输入内容只支持数字，字母
			CharSequence ss = s.subSequence(start, s.length());
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]*$");
			Matcher matcher = pattern.matcher(ss);
			boolean b = matcher.matches();
			if (!b) {
				CharSequence str = s.subSequence(0, start);
				// setText runs this watcher again on the shortened text, which then passes the
				// check.
				editContent.setText(str);
				editContent.setSelection(str.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			txtHistory.setVisibility(View.GONE);
			txtClearHistory.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!UtilTool.isNull(s.toString())) {
				imgClear.setVisibility(View.VISIBLE);
				// 搜索
				if (UtilTool.checkNetworkState(mContext)) {
					imgSearch.setVisibility(View.INVISIBLE);
					mProgressbar.setVisibility(View.VISIBLE);
					searchStock();
				} else {
					Toast.makeText(mContext,
							getResources().getString(R.string.connection_error),
							Toast.LENGTH_LONG).show();
				}
			} else {
				imgClear.setVisibility(View.GONE);
				// Invalidates every pending search so a late reply cannot refill the list after
				// the text was emptied.
				mSearchCount++;
				if (mProgressbar.getVisibility() == View.VISIBLE) {
					mProgressbar.setVisibility(View.GONE);
				}
				mStocks.clear();
				// mAdapter is null until the first list message has been handled.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SearchStockBean info = mAdapter.getItem(position);
			mClickBean = info;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("caller", "StockSearchActivity");
			bundle.putString("name", info.getName());
			bundle.putString("code", info.getCode());
			bundle.putString("type", info.getTypeCode());
			intent.putExtras(bundle);
			intent.setClass(mContext, StockQuoteActivity.class);
			// The quote screen's result arrives in onActivityResult; mClickBean tells which row it
			// concerns.
			startActivityForResult(intent, Constant.RC_STOCK_SEARCH_1);
		}
	};

	/**
	 * Splits the stored comma-separated string into codes; for example "A1,B2" gives ["A1", "B2"].
	 * A null or empty string gives an empty list.
	 */
	private ArrayList<String> getOptionCodes() {
		OptionalStockDao mDao = new OptionalStockImpl(mContext);
		ArrayList<String> codes = new ArrayList<String>();
		String strCodes = mDao.getOptionalCodesFromDB();
		if (!UtilTool.isNull(strCodes)) {
			String[] arr = strCodes.split(",");
			for (int i = 0; i < arr.length; i++) {
				codes.add(arr[i]);
			}
			return codes;
		} else {
			return codes;
		}
	}

	/**
	 * 初始化键盘
	 */
	private void initKexKeyboard() {
		mKexKb = (KexKeyboard) findViewById(R.id.kexkb_search);
		// "上一步"和”下一步“按钮不可见
		mKexKb.setPrevNextButtonVisiable(View.GONE);
		mKexKb.setFunButtonText(getResources().getString(R.string.confirm));
		mKexKb.setCallBack(new KexKeyboard.KeyBoardCallback() {
			@Override
			public void onCallBack() {
				mKexKb.hideKeyboard();
			}
		});
		mKexKb.setFocusable(false);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the custom keyboard when it is showing.
		if (mKexKb.isKexKeyboardShow()) {
			mKexKb.hideKeyboard();
		} else {
			onBack();
			super.onBackPressed();
		}
	}

	private void onBack() {
		Intent intent = new Intent();
		setResult(Constant.RC_STOCK_SEARCH_2, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RC_STOCK_SEARCH_1 carries watch-list changes for mClickBean. Any other result code
		// is passed on unchanged to this screen's caller, and this screen finishes.
		if (resultCode == Constant.RC_STOCK_SEARCH_1) {
			Bundle bundle = data.getExtras();
			boolean isOption = bundle.getBoolean("isOption");
			boolean isDelete = bundle.getBoolean("isDelete");
			if (isDelete) {
				// 将股票从自选列表中删除
				mAdapter.getmCodes().remove(mClickBean.getCode());
				// 修改本地数据库自选状态
				mClickBean.setIsOption(0);
				// A search reply may have replaced the list meanwhile, and then mClickBean is no
				// longer in it. Re-adding at the same index keeps the row's position.
				int location = mStocks.indexOf(mClickBean);
				if (location >= 0) {
					mStocks.remove(location);
					mStocks.add(location, mClickBean);
				}
			} else {
				if (isOption) {
					// 将股票添加到自选列表中
					mAdapter.addCode(mClickBean.getCode());
					// 修改本地数据库自选状态,默认为添加至自选
					mClickBean.setIsOption(isOption ? 1 : 0);
				}
			}
			// The database row is written in both branches. When neither flag is set, it is stored
			// with its state unchanged.
			mSearchDao.updateToDB(mClickBean);
			mAdapter.notifyDataSetChanged();
		} else {
			setResult(resultCode, data);
			finish();
		}
	}
}
