/*
 * A bottom navigation bar of five icon-and-label ImageText buttons, found in the inflated XML by
 * id. onFinishInflate records them in viewList in the order optional, market, trade, live, person
 * and paints the bar white. initBottomPanel puts every button back to its normal icon and grey
 * label and registers this panel as the click listener of each direct child. onClick repeats that
 * reset, highlights the pressed button and reports its Constant flag to the callback. onLayout
 * spreads the children by giving the middle three viewList entries one shared left margin.
 */
package com.quadera.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadera.R;
import com.quadera.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class BottomControlPanel extends RelativeLayout implements View.OnClickListener {
    
    //底部控制条按钮
    //自选，大盘，查询，个人中心
    private ImageText mOptionalBtn = null;
    private ImageText mMarketBtn = null;
    private ImageText mTradeBtn = null;
    private ImageText mIndividualBtn = null;
    private ImageText mInvestmentBtn = null;
    private ImageText mLive = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private int DEFALUT_BACKGROUND_COLOR=Color.rgb(0xff,0xff,0xff);
    
	public interface BottomPanelCallback {
		public void onBottomPanelClick(int id);
    }

    private BottomPanelCallback mBottomCallback = null;
    
    /**
     * Filled in onFinishInflate; layoutItems reads entries 1 to 3 by position, so this order
     * decides which buttons get the computed margin.
     */
    private List<ImageText> viewList = new ArrayList<ImageText>();
    

	public BottomControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs once the XML children exist, so findViewById can see them here but not in the
	 * constructor.
	 */
	protected void onFinishInflate() {

		mOptionalBtn = (ImageText)findViewById(R.id.itbtn_optional);
		mMarketBtn = (ImageText)findViewById(R.id.itbtn_market);
		mTradeBtn = (ImageText)findViewById(R.id.itbtn_trade);
		mIndividualBtn = (ImageText)findViewById(R.id.itbtn_person);
		mLive = (ImageText)findViewById(R.id.itbtn_zhonghuan_live);
		setBackgroundColor(DEFALUT_BACKGROUND_COLOR);
		viewList.add(mOptionalBtn);
		viewList.add(mMarketBtn);
		viewList.add(mTradeBtn);
		viewList.add(mLive);
		viewList.add(mIndividualBtn);
	}
	
	/**
	 * Meant to run before showing the bar and again on every click, since it is the only step that
	 * clears the highlight of a previously checked button.
	 */
	public void initBottomPanel()
	{
		Resources r = getResources();
		if(null != mOptionalBtn)
		{
		     mOptionalBtn.setImage(R.drawable.icon_optional_nor);
		     mOptionalBtn.setText(r.getString(R.string.optional));
		}
   		
   		if(null != mMarketBtn)
   		{
   		    mMarketBtn.setImage(R.drawable.icon_market_nor);
   		 	mMarketBtn.setText(r.getString(R.string.market));
   		}

		if(null != mLive)
		{
			mLive.setImage(R.drawable.icon_live_nor);
			mLive.setText(r.getString(R.string.live));
		}

   		if(null != mTradeBtn)
   		{
   			mTradeBtn.setImage(R.drawable.icon_trade_nor);
   			mTradeBtn.setText(r.getString(R.string.trade));
   		}
   		
   		if(null != mIndividualBtn)
   		{
   			mIndividualBtn.setImage(R.drawable.icon_person_nor);
   			mIndividualBtn.setText(r.getString(R.string.individual));
   		}
   		// Listeners are attached here rather than in onFinishInflate, so buttons respond only
   		// after this has been called.
   		setBtnListener();
	}
	
	/**
	 * Walks the direct children rather than viewList, so any child view gets this panel as its
	 * listener. ImageText intercepts touches, so the click lands on the ImageText itself and
	 * v.getId() in onClick is the button id.
	 */
	private void setBtnListener()
	{
		int num = getChildCount();
		for(int i=0; i<num; i++)
		{
			View v = getChildAt(i);
			if(null != v)
				v.setOnClickListener(this);
		}
	}
	
	public void setBottomCallback(BottomPanelCallback bottomCallback)
	{
		mBottomCallback = bottomCallback;
	}

	@Override
	public void onClick(View v) {
		//设置所有背景
		initBottomPanel();
		// Stays -1 for a view whose id matches none of the cases, and that -1 is still passed to
		// the callback.
		int index = -1;
		switch(v.getId())
		{
			case R.id.itbtn_optional:
				index = Constant.BTN_FLAG_OPTIONAL;//自选
				mOptionalBtn.setChecked(Constant.BTN_FLAG_OPTIONAL);
				break;
			case R.id.itbtn_market:
				index = Constant.BTN_FLAG_MARKET;//大盘
				mMarketBtn.setChecked(Constant.BTN_FLAG_MARKET);
				break;
			case R.id.itbtn_trade:
				index = Constant.BTN_FLAG_TRADE;//查询交易
				mTradeBtn.setChecked(Constant.BTN_FLAG_TRADE);
				break;
			case R.id.itbtn_zhonghuan_live:
				index = Constant.BTN_FLAG_LIVE;//中环
				mLive.setChecked(Constant.BTN_FLAG_LIVE);
				break;
			case R.id.itbtn_person:
				index = Constant.BTN_FLAG_PERSON;//个人中心
				mIndividualBtn.setChecked(Constant.BTN_FLAG_PERSON);
				break;
			default:
				break;
		}
		
		if(null != mBottomCallback)
		{		
			mBottomCallback.onBottomPanelClick(index);
		}
	}
	
	/**
	 * 设置默认的按钮的背景色
	 */
	public void defaultBtnChecked()
	{
		if(null != mOptionalBtn)
		{
			mOptionalBtn.setChecked(Constant.BTN_FLAG_OPTIONAL);
		}
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
        super.onLayout(changed, l, t, r, b);
        // The child widths read in layoutItems come from the pass super just ran. Setting new
        // margins requests another layout, so unchanged margins are not set again.
        layoutItems(l, t, r, b);
    }
    
    // 让child view能水平分布在父容器内
    private void layoutItems(int l, int t, int r, int b) 
    {
        // Example: width 1080, no padding and five children 150 wide give allViewWidth 750 and
        // blankWidth (1080 - 750) / 4 = 82, with the remainder of the integer division dropped.
        int n = getChildCount();
        if (n == 0) 
        {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int width = r - l;  // 父容器的宽度
        final int height = b - t;  // 控件的高度 

        int allViewWidth = 0;
        for (int i = 0; i < n; i++) 
        {
            View v = getChildAt(i);
            allViewWidth += v.getWidth();
        }
        
        //控制间距
        int blankWidth = (width - allViewWidth - paddingLeft - paddingRight) / (n - 1);
        RelativeLayout.LayoutParams params1 = (LayoutParams) viewList.get(1).getLayoutParams();
        // Only entry 1 is compared, because all three entries always get the same value together.
        if (params1.leftMargin == blankWidth)
            return;
        params1.leftMargin = blankWidth;
        viewList.get(1).setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = (LayoutParams) viewList.get(2).getLayoutParams();
        params2.leftMargin = blankWidth;
        viewList.get(2).setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (LayoutParams) viewList.get(3).getLayoutParams();
        params3.leftMargin = blankWidth;
        viewList.get(3).setLayoutParams(params3);
    }
    /**
     * 设置选中按钮的背景色
     */ 
    public void setBottomPanelChecked(int value)
    {
    	if((value&Constant.BTN_FLAG_OPTIONAL) != 0)
    	{
    		mOptionalBtn.setChecked(Constant.BTN_FLAG_OPTIONAL);
    	}
    	else if((value&Constant.BTN_FLAG_MARKET) != 0)
    	{
    		mMarketBtn.setChecked(Constant.BTN_FLAG_MARKET);
    	}
    	else if((value&Constant.BTN_FLAG_TRADE) != 0)
    	{
    		mTradeBtn.setChecked(Constant.BTN_FLAG_TRADE);
    	}
    	else if((value&Constant.BTN_FLAG_PERSON) != 0)
    	{
    		mIndividualBtn.setChecked(Constant.BTN_FLAG_PERSON);
    	}
		else if((value&Constant.BTN_FLAG_LIVE) != 0)
		{
			mLive.setChecked(Constant.BTN_FLAG_LIVE);
		}
    }
    /**
     * 恢复默认的按钮的背景色
     */
    public void setBottomPanelUnchecked(int value)
    {
    	if((value&Constant.BTN_FLAG_OPTIONAL) != 0)
    	{
    		mOptionalBtn.setUnchecked(Constant.BTN_FLAG_OPTIONAL);
    	}
    	else if((value&Constant.BTN_FLAG_MARKET) != 0)
    	{
    		mMarketBtn.setUnchecked(Constant.BTN_FLAG_MARKET);
    	}
    	else if((value&Constant.BTN_FLAG_TRADE) != 0)
    	{
    		mTradeBtn.setUnchecked(Constant.BTN_FLAG_TRADE);
    	}
    	else if((value&Constant.BTN_FLAG_PERSON) != 0)
    	{
    		mIndividualBtn.setUnchecked(Constant.BTN_FLAG_PERSON);
    	}
		else if((value&Constant.BTN_FLAG_LIVE) != 0)
		{
			mLive.setUnchecked(Constant.BTN_FLAG_LIVE);
		}
    }
}
