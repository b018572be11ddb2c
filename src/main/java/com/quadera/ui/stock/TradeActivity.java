/*
 * Hosts the trading screens: four fragments in a ViewPager with a sliding tab strip. The intent's
 * code and trade flag go into static fields that stay set across instances, and a non-empty code
 * opens the second page at start. Choosing a page initializes its fragment, and the refresh icon
 * refreshes the current one. The public keyboard, refresh and progress methods are for the
 * fragments to call. Leaving sets RC_TRADE_1, or RC_TRADE_2 after logging out, and clears the
 * shared codes.
 */
package com.quadera.ui.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.TradeViewPagerAdapter;
import com.quadera.constant.Constant;
import com.quadera.fragment.AgencyQueryFragment;
import com.quadera.fragment.AgencyTradeFragment;
import com.quadera.fragment.FundStockFragment;
import com.quadera.fragment.OrderChangeFragment;
import com.quadera.util.UtilTool;
import com.quadera.view.KexKeyboard;
import com.quadera.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易界面
 */
public class TradeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private KexKeyboard mKexKb;
	private ImageView imgExist;
	private ImageView imgRefresh;
	private Context mContext;
	private ViewPager mViewPager;
	private ImageView imgBack;
	private ProgressBar mBar;
	private String mCaller = "";
	private DisplayMetrics dm;
	private TradeViewPagerAdapter mPagerAdapter;

	public FundStockFragment fsFragment;
	public AgencyTradeFragment atFragment;
	private OrderChangeFragment ocFragment;
	private AgencyQueryFragment aqFragment;
	public PagerSlidingTabStrip mTabs;
	
	/**
	 * Static, so a code from an earlier launch remains unless the next intent supplies one or this
	 * screen is left through onBack or existAccount.
	 */
	public static String mCode = "";
	public static String mTradeFlag = "";

	/**
	 * Public and not assigned in this class, so other code must set it before using it.
	 */
	public Handler mFragmentHandler;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Logging out from the confirm dialog passes no reason, so the "reason" extra is
				// null.
				existAccount(null);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade);
		mContext = this;
		dm = getResources().getDisplayMetrics();
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// mCaller is replaced by whatever the intent holds. The code and trade flag are
			// replaced only when present, so their static values survive otherwise.
			mCaller = bundle.getString("start");
			if(bundle.getString("code") != null) {
				mCode = bundle.getString("code");
			}
			if(bundle.getString("tradeFlag") != null) {
				mTradeFlag = bundle.getString("tradeFlag");
			}
		}
	}

	private void initView() {
		imgExist = (ImageView) findViewById(R.id.img_exist);
		imgExist.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.trade_viewpager);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.trade_tabs);
		mTabs.setOnPageChangeListener(this);
		
		mPagerAdapter = new TradeViewPagerAdapter(getSupportFragmentManager(),
				mContext, mViewPager, initFragments());
		
		// The tab strip is wired 100 ms later, after the adapter is attached. A code selects page
		// 1, whose selection raises onPageSelected and so initFragment(1). Page 0 is already
		// current, so it is initialized directly.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mTabs.setViewPager(mViewPager);
				setTabsValue();
				if (!UtilTool.isNull(mCode)) {
					setPagerViewItem(1);
				} else {
					initFragment(0);
				}
			}
		}, 100);

		mBar = (ProgressBar) findViewById(R.id.bar_agency_trade);
		imgRefresh = (ImageView) findViewById(R.id.img_agency_refresh);
		imgRefresh.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.img_agency_back);
		imgBack.setOnClickListener(this);

		// 初始化键盘
		mKexKb = (KexKeyboard) findViewById(R.id.kexkb_trade);
	}
	
	/**
	 * List order fixes the page indexes 0 to 3 that reFreshFragment and initFragment use.
	 */
	private List<Fragment> initFragments() {
		List<Fragment> list = new ArrayList<Fragment>();
		fsFragment = new FundStockFragment();
		atFragment = new AgencyTradeFragment();
		ocFragment = new OrderChangeFragment();
		aqFragment = new AgencyQueryFragment();
		list.add(fsFragment);
		list.add(atFragment);
		list.add(ocFragment);
		list.add(aqFragment);
		return list;
	}

	public void setPagerViewItem(int item) {
		mViewPager.setCurrentItem(item);
	}

	public void reFreshFragment(int item) {
		if (item == 0) {
			fsFragment.refresh();
		} else if (item == 1) {
			atFragment.refresh();
		} else if (item == 2) {
			ocFragment.refresh();
		} else if (item == 3) {
			aqFragment.refresh();
		}
	}
	
	/**
	 * This matches reFreshFragment except for page 1, which gets initTradeFragment on selection
	 * instead of refresh.
	 */
	public void initFragment(int item) {
		if (item == 0) {
			fsFragment.refresh();
		} else if (item == 1) {
			atFragment.initTradeFragment();
		} else if (item == 2) {
			ocFragment.refresh();
		} else if (item == 3) {
			aqFragment.refresh();
		}
	}

	private void setTabsValue() {
		mTabs.setDividerPadding(6);
		mTabs.setTabPadding(12);
		mTabs.setShouldExpand(true);
		mTabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are converted from dp or sp to pixels. Example: at a density of 2, the 3 dp
		// indicator is 6 px tall.
		mTabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		mTabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		mTabs.setIndicatorColor(Color.parseColor("#00A2E9"));
		mTabs.setSelectedTextColor(Color.parseColor("#00A2E9"));
		mTabs.setTabBackground(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int item) {
		// Every page change re-initializes the chosen fragment, so returning to a page loads it
		// again.
		initFragment(item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_exist) {
			// Logging out asks for confirmation first. The confirm button posts message 0, and
			// mHandler then calls existAccount.
			new AlertDialog.Builder(mContext)
					.setTitle(
							getResources().getString(R.string.dialog_accout_exist))
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mHandler.sendEmptyMessage(0);
								}
							})
					.setNegativeButton("取消", null)
					.create().show();
		}
		if (id == R.id.img_agency_back) {
			onBack();
		}
		if (id == R.id.img_agency_refresh) {
			// Only the visible page is refreshed.
			int pagerItem = mViewPager.getCurrentItem();
			reFreshFragment(pagerItem);
		}
	}

	/**
	 * 退出账号
	 */
	public void existAccount(String msg) {
		// 当用户退出登录时，将账户信息清空
		MainActivity.mTraAccount = null;
		MainActivity.mCode = "";
		mCode = "";
		Intent intent = new Intent();
		intent.putExtra("reason", msg);
		setResult(Constant.RC_TRADE_2, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mKexKb != null && mKexKb.isKexKeyboardShow()) {
			mKexKb.hideKeyboard();
		} else {
			onBack();
			super.onBackPressed();
		}
	}

	/**
	 * 退出
	 */
	private void onBack() {
		setResult(Constant.RC_TRADE_1);
		MainActivity.mCode = "";
		mCode = "";
		finish();
	}

	/**
	 * 显示键盘
	 */
	public void showKexKeyboard(EditText edit) {
		if (mKexKb != null) {
			mKexKb.showKeyboard(this, edit);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKexKeyboard() {
		if (mKexKb != null)
			mKexKb.hideKeyboard();
	}

	/**
	 * 显示刷新按钮
	 */
	public void showImgRefresh() {
		// Ends the busy display by swapping the progress bar back to the refresh icon;
		// hideImgRefresh does the reverse.
		mBar.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏刷新按钮
	 */
	public void hideImgRefresh() {
		imgRefresh.setVisibility(View.GONE);
		mBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 进度条是否显示
	 */
	public boolean barIsShow() {
		// Lets fragments check whether a load is still in progress.
		return mBar.getVisibility() == View.VISIBLE;
	}

}
