/*
 * Quote summary header: it inflates a common layout holding the price, change and daily fields,
 * plus a FrameLayout for one block of market-specific fields. setPriceAndZdf must be called first,
 * because it stores the market type, reads the rise/fall colour setting and inflates the matching
 * block, which binds the market-specific TextView fields that setQuoteText writes to. setQuoteText
 * then fills every field from a quote bean whose subclass depends on the market type. Both methods
 * colour the top area by the sign of the percentage change, using the same colour rule.
 */
package com.quadera.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.bean.HkQuoteBean;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.ShQuoteBean;
import com.quadera.bean.UsQuoteBean;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StockQuoteTop extends RelativeLayout {
     private Context mContext;
	// stock market type
	private String marktetType;
	
	private LinearLayout mLL;
	
	// TextView: new price,netchange
	private TextView txtLast, txtNetChange;
	
	// TextView
	private TextView txtTradeTime, txtOpen, txtLow, txtHigh, txtClose, txtVolumes, txtTurnover, txtPPE;

	// TextView: market-specific fields (HK: 52-week high/low, dividend yield; US: 52-week high/low, EPS; A/B: turnover rate, circulating market value)
	private TextView txtHi52, txtLo52, txtAmplitude, txtMarketCap, txtTurnoverRate, txtCirMarket, txtEps, txtDivYield;
	
	// layout
	private FrameLayout flContent;
	
	private LayoutInflater mInflater;	// 渲染器
	private int zdSeting ; // 涨跌颜色标志
	
	public StockQuoteTop(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		
		initView();
	}
	public StockQuoteTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;	
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		
		initView();
		
	}
	
	public StockQuoteTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		
		initView();
	}
	
	/**
	 * Inflating with this view as parent attaches the layout's children directly, so the lookups
	 * below search the panel itself. txtTurnover found here is later replaced by the market
	 * block's view with the same id, when that block exists.
	 */
	private void initView() {
		mInflater.inflate(R.layout.view_stock_quote_top_layout, this);
		
		mLL = (LinearLayout) findViewById(R.id.stock_quote_top_ll);
		txtLast = (TextView) findViewById(R.id.quoteinfo_current);
		txtNetChange = (TextView) findViewById(R.id.quoteinfo_netchange);
		txtTradeTime = (TextView) findViewById(R.id.quoteinfo_tradetime);
		txtOpen = (TextView) findViewById(R.id.quoteinfo_open);
		txtLow = (TextView) findViewById(R.id.quoteinfo_low);
		txtHigh = (TextView) findViewById(R.id.quoteinfo_high);
		txtClose = (TextView) findViewById(R.id.quoteinfo_last);
		txtTurnover = (TextView) findViewById(R.id.quoteinfo_vol_value);
		flContent = (FrameLayout) findViewById(R.id.fl_content);
	}
	
	// initialize frame内容
	private void initFlContent(){
		View view = null;
		// A later call replaces the market block rather than stacking another one under it.
		flContent.removeAllViews();
		
		// Only E, N, A and B get a block. E and N both bind the 52-week high and low; E adds
		// dividend yield and N adds EPS. A and B share one layout with turnover rate and
		// circulating value.
		if(marktetType.equals("E")){ // 港股
			view = mInflater.inflate(R.layout.quotetop_hk_layout, flContent);
			txtHi52 = (TextView) view.findViewById(R.id.quoteinfo_hi52);   
			txtLo52 = (TextView) view.findViewById(R.id.quoteinfo_lo52);
			txtDivYield = (TextView) view.findViewById(R.id.quoteinfo_divyield);
		}else if(marktetType.equals("N")){ // 美股
			view = mInflater.inflate(R.layout.quotetop_us_layout, flContent);
			txtHi52 = (TextView) view.findViewById(R.id.quoteinfo_hi52);   
			txtLo52 = (TextView) view.findViewById(R.id.quoteinfo_lo52);	
			txtEps = (TextView) view.findViewById(R.id.quoteinfo_eps); 
		}else if(marktetType.equals("B") || marktetType.equals("A")){ // 沪深
			view = mInflater.inflate(R.layout.quotetop_sh_layout, flContent);
			txtTurnoverRate = (TextView) view.findViewById(R.id.quoteinfo_exChange);  
			txtCirMarket = (TextView) view.findViewById(R.id.quoteinfo_cirmarket);
		}
		
		
		// inflate with a parent returns that parent, so view is flContent and these lookups search
		// the block just added. For any other market type, view stays null and these fields keep
		// whatever an earlier call bound.
		if(view != null){
			txtMarketCap = (TextView) view.findViewById(R.id.quoteinfo_marketcap);   
			txtPPE = (TextView) view.findViewById(R.id.quoteinfo_ppe);
			txtVolumes = (TextView) view.findViewById(R.id.quoteinfo_vol); 
			txtTurnover = (TextView) view.findViewById(R.id.quoteinfo_vol_value);
			txtAmplitude =(TextView) view.findViewById(R.id.quoteinfo_amplitude);   
		}
		
	}
	
	public void setQuoteText(QuoteBean qb) {
		if(qb != null){
			txtLast.setText(qb.getLast());

			// A missing net change counts as 0 and so ends up gray.
			float c;
			if(UtilTool.isNull(qb.getNetChange())){
				c = 0.0f;
			}else
			    c = Float.valueOf(qb.getNetChange());
			
			
			// Setting 1 shows rises in green and falls in red; any other value shows the reverse.
			// Rises get a plus on both the amount and the percentage, so change 0.12 and net
			// change 1.5 become "+0.12  +1.5%".
			if(zdSeting==1){
				if (c > 0) {
					mLL.setBackgroundResource(R.color.green);
					txtNetChange.setText("+" + qb.getChange() + "  +" + qb.getNetChange() + "%");
				} else if (c < 0) {
					mLL.setBackgroundResource(R.color.red);
					txtNetChange.setText(qb.getChange() + "  " + qb.getNetChange() + "%");
				} 
			}else{
			   if (c < 0) {
					mLL.setBackgroundResource(R.color.green);
					txtNetChange.setText(qb.getChange() + "  " + qb.getNetChange() + "%");
				} else if(c > 0){
	                mLL.setBackgroundResource(R.color.red);
	                txtNetChange.setText("+" + qb.getChange() + "  +" + qb.getNetChange() + "%");
				} 
			}	
			
			// Zero is handled after both branches, giving gray and no sign.
			if(c == 0){
				mLL.setBackgroundResource(R.color.gray);
				txtNetChange.setText(qb.getChange() + "  " + qb.getNetChange() + "%");
			}
			
			txtTradeTime.setText(qb.getTradingDay());
			txtOpen.setText(qb.getOpen());
			txtLow.setText(qb.getLow());
			
			// An empty or zero market cap is shown blank; a zero P/E below is treated the same
			// way.
			if(UtilTool.isNull(qb.getMarketCap()) || Double.valueOf(qb.getMarketCap())==0)
				txtMarketCap.setText("");
			else
				txtMarketCap.setText(UtilTool.scientificNotationToPlain(qb.getMarketCap()));
			
			txtHigh.setText(qb.getHigh());
			txtClose.setText(qb.getClose());
			
			if(UtilTool.isNull(qb.getPpe()) || Double.valueOf(qb.getPpe())==0){
				txtPPE.setText("");
			}else
				txtPPE.setText(qb.getPpe());
			txtAmplitude.setText(qb.getAmplitude() + "%");
			
			// 港股
			if(marktetType.equals("E")){ 
				// The bean must be the subclass that matches the market type, or the cast fails:
				// HkQuoteBean for E, UsQuoteBean for N and ShQuoteBean for A and B. An empty
				// volume or turnover becomes 0.0 before convertNumber.
				HkQuoteBean bean = (HkQuoteBean) qb;
				txtVolumes.setText(UtilTool.convertNumber(Double.valueOf(UtilTool.isNull(bean.getVolumes()) ? 0.0 : Double.valueOf(bean.getVolumes()))));
				txtTurnover.setText(UtilTool.convertNumber(Double.valueOf(UtilTool.isNull(bean.getTurnover()) ? 0.0 : Double.valueOf(bean.getTurnover()))));
				txtHi52.setText(bean.getHi52());
				txtLo52.setText(bean.getLo52());
				
				txtDivYield.setText(bean.getDivYield());
				
			}else if(marktetType.equals("N")){ // 美股
				// The US branch sets no volume or turnover, so those fields keep their layout
				// values.
				UsQuoteBean bean = (UsQuoteBean) qb;

				txtHi52.setText(bean.getHi52());
				txtLo52.setText(bean.getLo52());
				txtEps.setText(bean.getEps());
				
			}else if(marktetType.equals("B") || marktetType.equals("A")){  // a/b股
				ShQuoteBean bean = (ShQuoteBean) qb;
				txtVolumes.setText(UtilTool.convertNumber(Double.valueOf(UtilTool.isNull(bean.getVolumes()) ? 0.0 : Double.valueOf(bean.getVolumes()))));
				txtTurnover.setText(UtilTool.convertNumber(Double.valueOf(UtilTool.isNull(bean.getTurnover()) ? 0.0 : Double.valueOf(bean.getTurnover()))));
				txtTurnoverRate.setText(Double.toString(bean.getTurnoverRate()));
				txtCirMarket.setText(Double.toString(bean.getCirMarket()));
			}	
			
			// postInvalidate asks for a redraw and may be called off the main thread.
			this.postInvalidate();
		}
	}

	
// 保留2位小数
DecimalFormat df=new DecimalFormat("##0.00");
	// 设置面板
	public void setPriceAndZdf(String martketType, String price, String zdf){
		marktetType = martketType;
		
		// The colour setting is read again on every call, so setQuoteText uses the value from the
		// latest setPriceAndZdf.
		SystemSetingImpl dao = new SystemSetingImpl(mContext);
		zdSeting = dao.getZdShowFlag();
		
		initFlContent();

		// With no percentage, the area turns gray and the price label is left untouched.
		if(UtilTool.isNull(zdf)){
			mLL.setBackgroundResource(R.color.gray);
		}else{
			txtLast.setText(price);
			try{
				float netChange = Float.parseFloat(zdf);
				
				// The change amount is price times percentage divided by 100, rounded to two
				// decimals: price 10 and zdf 2.5 give 0.25, shown as "0.25  2.5%". A non-numeric
				// price or zdf throws before any colour is set, and the exception is only logged.
				String zd = df.format((Float.valueOf(price)*Float.valueOf(zdf)/100)); // 涨跌金额
				
				if(zdSeting==1){
		    		if(netChange>0){
		    			mLL.setBackgroundResource(R.color.green);
		    			
		    		} else if(netChange<0){
		    			mLL.setBackgroundResource(R.color.red);
		    		}
		    	}else{
		    		if(netChange<0){
		    			mLL.setBackgroundResource(R.color.green);
		    			
		    		} else if(netChange>0){
		    			mLL.setBackgroundResource(R.color.red);
		    		}
		    	}

				if(netChange==0){
					mLL.setBackgroundResource(R.color.gray);
				}
				
				txtNetChange.setText(zd + "  " + zdf + "%");
			}catch(Exception e){
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * Rewrites a compact yyyyMMddHHmmss timestamp as yyyy-MM-dd HH:mm:ss. Null or unparsable input
	 * is returned unchanged.
	 */
	private String formatDate(String time){
		String str = time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (time != null) {
				Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
				str = sdf.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	

}
