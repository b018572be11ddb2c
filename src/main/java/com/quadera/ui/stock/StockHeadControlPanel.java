/*
 * Header bar for a stock screen: it finds the code and name labels, the back, refresh and share
 * icons and a progress bar among the children declared inside it in the layout, and reads a locale
 * flag from the system settings. setTitle fills the two labels and picks a text size from the
 * name. The visibility setters let the host show or hide the refresh icon and the progress bar.
 * Clicks reach the host only after setOnButtonClickListener has been called; that call makes the
 * panel the click handler of the three icons, and onClick routes each click by view id to the
 * matching callback.
 */
package com.quadera.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

public class StockHeadControlPanel extends RelativeLayout implements
		View.OnClickListener {
	private Context mContext;
	private TextView mStockCode;
	private TextView mStockName;
	private ImageView imgBack;
	private ImageView imgRefresh;
	private ImageView imgShare;
	private ProgressBar mBar;	
	private OnButtonClickListener mButtonListener;
	private int localeFlag = 0;
	public StockHeadControlPanel(Context context) {
		super(context);
		this.mContext = context;

		initHeadPanel();
	}

	public StockHeadControlPanel(Context context, AttributeSet attr) {
		super(context, attr);
		this.mContext = context;

		initHeadPanel();
	}

	/**
	 * The panel inflates no layout of its own: its children are declared inside it in the
	 * screen's layout and exist only once that is inflated, so the lookups run again here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initHeadPanel();
	}

	/**
	 * Runs from both constructors and again from onFinishInflate. The locale flag is read from
	 * settings again on every call, so the latest reading wins.
	 */
	public void initHeadPanel() {
		mStockCode = (TextView) findViewById(R.id.stock_code);
		mStockName = (TextView) findViewById(R.id.stock_name);
		imgBack = (ImageView) findViewById(R.id.img_stock_back);
		imgRefresh = (ImageView) findViewById(R.id.img_stock_refresh);	
		mBar = (ProgressBar) findViewById(R.id.bar_quoteinfo);
		imgShare = (ImageView) findViewById(R.id.img_share);
		
		localeFlag = new SystemSetingImpl(mContext).getLocaleFlag();
	}

	public void setTitle(String name, String code) {

		// 如果简繁体标志=1,则中文切换成繁体
		if(localeFlag == 1){
			mStockName.setText(UtilTool.jian2Fan(name));
		}else{
			mStockName.setText(name);
		}

		// Size comes from the name: any Chinese text gets textsize_xlarge. Otherwise a name of 25
		// or more characters gets textsize_smallest and a shorter one gets textsize_small, so a
		// 30-character English name gets the smallest size.
		float size;
		if (!UtilTool.isContainChinese(name)) {
			if (name.length() >= 25)
				size = this.getResources().getDimension(
						R.dimen.textsize_smallest);
			else
				size = this.getResources().getDimension(R.dimen.textsize_small);
		} else {
			size = this.getResources().getDimension(R.dimen.textsize_xlarge);
		}
		// getDimension already returns pixels, so the size is set in PX units; the default SP unit
		// would scale it a second time.
		mStockName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		String stockCode = UtilTool.GetCodeWithType(code);
		// If GetCodeWithType yields nothing, the raw code is shown as given.
		if (UtilTool.isNull(stockCode))
			mStockCode.setText(code);
		else
			mStockCode.setText(UtilTool.GetCodeWithType(code));

	}

	public void setImgRefreshVisibility(int v) {
		imgRefresh.setVisibility(v);
	}

	public void setBarVisibility(int v) {
		mBar.setVisibility(v);
	}

	public int getBarVisibility() {
		return mBar.getVisibility();
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, clicks are ignored. An id that matches none of the three
		// icons falls through with no callback.
		if (mButtonListener != null) {
			int id = v.getId();
			if (id == imgBack.getId())
				mButtonListener.backClick();
			else if (id == imgRefresh.getId())
				mButtonListener.refreshClick();
			else if (id == imgShare.getId())
				mButtonListener.shareClick();

		}
	}

	public interface OnButtonClickListener {
		void backClick();

		void refreshClick();
		
		void shareClick();
	}

	/**
	 * The icons get this panel as their click handler only here, so onClick runs for none of them
	 * until this is called. Call it after inflation, because the icon fields are looked up from
	 * the inflated children.
	 */
	public void setOnButtonClickListener(OnButtonClickListener cl) {
		imgBack.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		mButtonListener = cl;
	}

}
