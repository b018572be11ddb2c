/*
 * Draws a portrait stock K-line chart. The constructors inflate a layout and read sizes, colors
 * and row counts from resources. onLayout caches the view size, and onDraw uses it to split the
 * height into a price panel over the top two-thirds and a volume panel below. drawKline then draws
 * the dotted grid and labels, one candle and volume bar per day, three moving-average polylines
 * and the date labels. All data comes from inherited fields (mDayInfos, daysCount, mMaxPrice,
 * prices, volumes, mDates) that must be filled before drawing. A tap in portrait opens the
 * landscape quote screen.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quadera.R;
import com.quadera.constant.StockChartConstant;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.StockQuoteLandActivity;
import com.quadera.util.KEXLog;

public class KlineChartPort extends KlineChart implements View.OnClickListener {
	private final double	gap			= 3;
	private int	mLeft			= 0;
	private int		mRight;
	/**
	 * Starting value only; onDraw recomputes it from the padding and background-rect sizes before
	 * any use.
	 */
	private int		mTopDay			= 10;
	private int		mBottomDay;
	private int		mTopPrice;
	private int		mBottomPrice;
	private int		mHeightPrice;
	private int		mWidthDay;
	private int		paddingTop		= 0;
	private int		paddingBottom	= 5;
	private int		paddingWidth	= 0;
	private int		mTopVolume		= 0;
	private int		mBottomVolume	= 0;
	private int		banWidth		= 2;
	private int		heightDate		= 0;
	/**
	 * Count of vertical dotted grid lines; initContext replaces this default with the
	 * kline_price_volume_no resource.
	 */
	private int		volumeNo		= 8;
	Context			mContext;

	private int		mWidthAll;
	private int		mHeightAll;
	private int		mHeightIndexsPanel;
	private int		mBottomIndexsPanel;
	private int		mHeightVolume;

	private int		widthXRPic;
	private int		heightXRPic;

	private Rect			rect			= new Rect();
	private Drawable	pic_xd	= null;
	private Drawable	pic_xr	= null;
	private Drawable	pic_dr	= null;
	private float		sizeSolidLine;
	private int		gap_in;
	private float		sizeRectLine;
	private int		gap_bkrect_bottom;
	private int		gap_bkrect_panel;
	private int		height_background_rect;
	private int		colorRect;
	private int		colorCharater;
	private int		colorDay5;
	private int		colorDay10;
	private int		colorDay20;
	private int		colorDec;
	private int		colorInc;

	private float		kline_ma1_startx;
	private float		kline_ma2_startx;
	private float		kline_ma3_startx;

	/**
	 * Every constructor does the same three steps: inflate the layout into this view, clear the
	 * will-not-draw flag so onDraw runs for a view that hosts children, then load resources.
	 */
	public KlineChartPort(final Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_kline_port, this);
		setWillNotDraw(false);
		initContext(context);

	}

	public KlineChartPort(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_kline_port, this);
		setWillNotDraw(false);
		initContext(context);
	}

	public KlineChartPort(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_kline_port, this);
		setWillNotDraw(false);
		initContext(context);

	}

	/**
	 * Must run before the first draw, because onDraw and drawKline read the paddings, gaps, colors
	 * and row counts set here.
	 */
	private void initContext(final Context context) {
		mContext = context;
		Resources resource = context.getResources();
		klineConfigPre = mContext.getSharedPreferences("Pref_Local_Data", 0);
		paddingWidth = (int) resource.getDimension(R.dimen.left_gap);
		paddingBottom = (int) resource.getDimension(R.dimen.gap_down_quote);
		sizeSolidLine = resource.getDimension(R.dimen.size_solid_line);
		sizeRectLine = resource.getDimension(R.dimen.size_rect);
		gap_in = (int) resource.getDimension(R.dimen.gap_high_top);
		gap_bkrect_bottom = (int) resource.getDimension(R.dimen.gap_bkrect_bottom);
		gap_bkrect_panel = (int) resource.getDimension(R.dimen.gap_bkrect_panel);
		height_background_rect = (int) resource.getDimension(R.dimen.height_background_rect);
		pic_dr = resource.getDrawable(R.drawable.dr);
		pic_xr = resource.getDrawable(R.drawable.xr);
		pic_xd = resource.getDrawable(R.drawable.xd);
		widthXRPic = pic_xr.getIntrinsicWidth();
		heightXRPic = pic_xr.getIntrinsicHeight();
		textsize_time_kline = mContext.getResources().getDimension(R.dimen.textsize_time_kline);
		colorRect = resource.getColor(R.color.rect);
		
		SystemSetingImpl impl = new SystemSetingImpl(context);
		int ztFlag = impl.getZdShowFlag();
		
		// A display setting picks the candle colors: flag 0 gives falling candles the down color
		// and rising ones the up color, and any other value swaps them.
		if(0 == ztFlag){
			colorDec = resource.getColor(R.color.down);
			colorInc = resource.getColor(R.color.up);
		} 
		else{
			colorDec = resource.getColor(R.color.up);
			colorInc = resource.getColor(R.color.down);
		}
		colorDay5 = resource.getColor(R.color.ma5);
		colorDay10 = resource.getColor(R.color.ma10);
		colorDay20 = resource.getColor(R.color.ma20);
		colorCharater = resource.getColor(R.color.character);
		rowNoPrice = resource.getInteger(R.integer.kline_price_row_no);
		rowNoVolume = resource.getInteger(R.integer.kline_volume_row_no);
		volumeNo = resource.getInteger(R.integer.kline_price_volume_no);
		// Only the first moving-average label offset includes the left padding; the other two are
		// kept as raw pixel offsets.
		kline_ma1_startx = resource.getDimensionPixelOffset(R.dimen.kline_ma1_startx) + paddingWidth;
		kline_ma2_startx = resource.getDimensionPixelOffset(R.dimen.kline_ma2_startx);
		kline_ma3_startx = resource.getDimensionPixelOffset(R.dimen.kline_ma3_startx);
		
		this.setOnClickListener(this);
	}

	/**
	 * Caches the full size here because onDraw derives every panel edge from mWidthAll and
	 * mHeightAll.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		mWidthAll = this.getWidth();
		mHeightAll = this.getHeight();
	}

	/**
	 * Draws nothing when isNoData is set or mIsDraw is false. Otherwise it configures the paints,
	 * computes the panel edges on every pass and outlines both panels before drawKline fills them.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (!isNoData) {
			mPaintCharacter.setAntiAlias(true);
			if (mIsDraw) {

				mPaintRect.setStyle(Paint.Style.STROKE);

				mPaintRect.setColor(colorRect);
				mPaintRect.setStrokeWidth(sizeRectLine);

				mPaintLine.setStyle(Paint.Style.STROKE);
				mPaintLine.setStrokeWidth(sizeRectLine);

				mPaintSolidLine.setAntiAlias(true);
				mPaintSolidLine.setStrokeWidth(sizeSolidLine);
				
				mPaintCharacter.setStyle(Paint.Style.FILL);
				mPaintCharacter.setTextSize(textsize_time_kline);

				/** 画价格Rect */
				mTopDay = paddingTop + gap_bkrect_bottom + gap_bkrect_panel + height_background_rect;
				mTopPrice = mTopDay + gap_in;

				String maxPrice = df.format(mMaxPrice);

				String temp;
				// banWidth becomes half the width of a "0" glyph and is later used as the gap
				// between the price panel and the date row.
				mPaintCharacter.getTextBounds("0", 0, "0".length(), rect);
				banWidth = rect.width() / 2;
				
				// Only the height of these bounds is used, as heightDate, the text row height that
				// layout reserves below the price panel.
				if (maxPrice != null) {
					temp = maxPrice.replace("1", "0");
					mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
				} else if (!isStock){
					mPaintCharacter.getTextBounds("00000.00", 0, "00000.00".length(), rect);
				}else{
					mPaintCharacter.getTextBounds("100.00", 0, "100.00".length(), rect);
				}

				mLeft = paddingWidth;

				heightDate = rect.height();
				mRight = mWidthAll - paddingWidth;
				// Example with height 900, heightDate 20 and gap_in 5: mBottomDay = 600 - 20 - 5 =
				// 575 and mBottomPrice = 570. With paddingBottom 5, mTopVolume = 575 + 5 + 10 =
				// 590, mBottomVolume = 895 and mHeightVolume = 305.
				mBottomDay = 2*mHeightAll/3 - heightDate - gap_in;
				mBottomPrice = mBottomDay - gap_in;

				mWidthDay = mRight - mLeft;
				mHeightPrice = mBottomPrice - mTopPrice;

				mBottomVolume = mHeightAll - paddingBottom;
				mTopVolume = mBottomDay + paddingBottom + 2*gap_in;
				mHeightVolume = mBottomVolume - mTopVolume;
				
				canvas.drawRect(mLeft, mTopDay, mRight, mBottomDay, mPaintRect);
				canvas.drawRect(mLeft, mTopVolume, mRight, mBottomVolume, mPaintRect);
				drawKline(canvas);
			}
		}
	}

	/**
	 * Draws one slot per day for i in [0, daysCount). Each slot gets a wick from rows 0 and 1, a
	 * body from rows 2 and 3 and a volume bar from row 4. Rows 5 to 7 are drawn as moving-average
	 * lines.
	 */
	private void drawKline(final Canvas canvas) {
		mPaintCharacter.setTextSize(textsize_time_kline);

		mPaintRect.setStyle(Paint.Style.FILL);
		// Slot width in pixels: 600 px across 60 units gives 10 px per day. The slot count is
		// fixed, so fewer days leave the right side empty.
		unit = (double)mWidthDay / Units_DayK;
		
		KEXLog.i("drawKline--unit--Units_dayK", unit + "--" + Units_DayK);

		double spanPrice = (mMaxPrice - mMinPrice);
		double startX = 0;
		double endX = 0;
		float startXLine = 0;
		float endXLine = 0;
		double startY = 0;;
		double endY = 0;
		double temp = 0;
		boolean isLine = false;
		boolean isDrawMA5 = false;
		boolean isDrawMA10 = false;
		boolean isDrawMA20 = false;
		double preDayCenterX5 = 0;
		double preDayCenterX10 = 0;
		double preDayCenterX20 = 0;
		double preDayCenterY5 = 0;
		double preDayCenterY10 = 0;
		double preDayCenterY20 = 0;
		double nowDayCenterX = 0;
		double nowDayCenterY5 = 0;
		double nowDayCenterY10 = 0;
		double nowDayCenterY20 = 0;

		/** 画网格线和价格、成交量文字 */
		drawDotLineCharacter(canvas);
		for (int i = 0; i < ((daysCount)); i++) {
			// Row 2 above row 3 uses the falling color and below it the rising color. When they
			// are equal, the day is compared with the previous day's row 3 (day 0 always gets the
			// falling color) and is flagged as a flat body.
			if (mDayInfos[2][i] > mDayInfos[3][i]) {
				mPaintRect.setColor(colorDec);
				mPaintLine.setColor(colorDec);
			} else if (mDayInfos[2][i] < mDayInfos[3][i]) {
				mPaintRect.setColor(colorInc);
				mPaintLine.setColor(colorInc);
			} else {
				if (i > 0 && mDayInfos[3][i] >= mDayInfos[3][i - 1]) {
					mPaintRect.setColor(colorInc);
					mPaintLine.setColor(colorInc);
				} else {
					mPaintRect.setColor(colorDec);
					mPaintLine.setColor(colorDec);
				}
				isLine = true;
			}

			/** 画影线 */

			startXLine = (float) (mLeft + i * unit + unit / 2);

			// Price-to-pixel mapping used throughout: y = mTopPrice + (mMaxPrice - v) *
			// mHeightPrice / spanPrice. With max 12, min 10 and height 200, a value of 11 lands
			// 100 px below mTopPrice.
			startY = mTopPrice + (mMaxPrice - mDayInfos[0][i]) * mHeightPrice / spanPrice;
			nowDayCenterX = startXLine; /** 记录点X */
			endXLine = startXLine;
			endY = mTopPrice + (mMaxPrice - mDayInfos[1][i]) * mHeightPrice / spanPrice;

			canvas.drawLine(startXLine, (float)startY, endXLine, (float)endY, mPaintLine);

			// The body is inset 1.5 px from each slot edge so neighbouring candles stay separated.
			startX = mLeft + i * unit + 1.5;
			endX = mLeft + i * unit + unit - 1.5;

			startY = mTopPrice + (mMaxPrice - mDayInfos[2][i]) * mHeightPrice / spanPrice;
			endY = mTopPrice + (mMaxPrice - mDayInfos[3][i]) * mHeightPrice / spanPrice;
			// Swaps the ends so startY is the upper edge, which the rectangle and the
			// minimum-height check below rely on.
			if (startY > endY) {
				temp = startY;
				startY = endY;
				endY = temp;
			}
			// A flat body is also drawn as a horizontal line so it stays visible at its price
			// level.
			if (isLine) {
				canvas.drawLine((float)startX, (float)startY, (float)endX, (float)endY, mPaintRect);
				isLine = false;
			}
			// Forces at least 1 px of height so a tiny body still produces a rectangle.
			if (endY - startY < 1) {
				endY = startY + 1;
			}			
			canvas.drawRect((float)startX, (float)startY, (float)endX, (float)endY, mPaintRect);
			// 保存k线对应的区域，用于点击查看
			rects[i] = new Rect((int) (mLeft + i * unit), mTopPrice, (int) (mLeft + i * unit + unit), mBottomPrice);
			/** 画量 */
			startY = mTopVolume + (mMaxVolume - mDayInfos[4][i]) * mHeightVolume / mMaxVolume;
			endY = mBottomVolume;
			canvas.drawRect((float)startX, (float)startY, (float)endX, (float)endY, mPaintRect);
			// Moving averages are drawn only when isPreRight is false. Each line joins the last
			// recorded point to today's center, and days with a non-positive value are skipped, so
			// the line bridges over them.
			if (!isPreRight) {
				if (isDrawMA5 && mDayInfos[5][i]>0) {
					nowDayCenterY5 = mTopPrice + (mMaxPrice - mDayInfos[5][i]) * mHeightPrice / spanPrice;
					
					mPaintSolidLine.setColor(colorDay5);
					canvas.drawLine((float)preDayCenterX5, (float)preDayCenterY5, (float)nowDayCenterX, (float)nowDayCenterY5, mPaintSolidLine);

					preDayCenterX5 = nowDayCenterX;
					preDayCenterY5 = nowDayCenterY5;
				} 
				
				if (isDrawMA10 && mDayInfos[6][i]>0) {
					nowDayCenterY10 = mTopPrice + (mMaxPrice - mDayInfos[6][i]) * mHeightPrice / spanPrice;
					
					mPaintSolidLine.setColor(colorDay10);
					canvas.drawLine((float)preDayCenterX10, (float)preDayCenterY10, (float)nowDayCenterX, (float)nowDayCenterY10, mPaintSolidLine);

					preDayCenterX10 = nowDayCenterX;
					preDayCenterY10= nowDayCenterY10;
				} 
				
				if (isDrawMA20 && mDayInfos[7][i] > 0) {
					nowDayCenterY20 = mTopPrice + (mMaxPrice - mDayInfos[7][i]) * mHeightPrice / spanPrice;
					
					mPaintSolidLine.setColor(colorDay20);
					canvas.drawLine((float)preDayCenterX20, (float)preDayCenterY20, (float)nowDayCenterX, (float)nowDayCenterY20, mPaintSolidLine);

					preDayCenterX20 = nowDayCenterX;
					preDayCenterY20 = nowDayCenterY20;
				} 
			}

			// The first day whose average lies within [mMinPrice, mMaxPrice] only records a start
			// point. This check runs after the drawing block, so the first segment appears on the
			// next day.
			if (!isDrawMA5 && mDayInfos[5][i]<=mMaxPrice && mDayInfos[5][i]>=mMinPrice) {
				preDayCenterX5 = nowDayCenterX;
				preDayCenterY5 = mTopPrice + (mMaxPrice - mDayInfos[5][i]) * mHeightPrice / spanPrice;
				
				isDrawMA5 = true;
			}
			
			if (!isDrawMA10 && mDayInfos[6][i]<=mMaxPrice && mDayInfos[6][i]>=mMinPrice) {
				preDayCenterX10 = nowDayCenterX;
				preDayCenterY10 = mTopPrice + (mMaxPrice - mDayInfos[6][i]) * mHeightPrice / spanPrice;
				
				isDrawMA10 = true;
			}
			
			if (!isDrawMA20 && mDayInfos[7][i]<=mMaxPrice && mDayInfos[7][i]>=mMinPrice) {
				preDayCenterX20 = nowDayCenterX;
				preDayCenterY20 = mTopPrice + (mMaxPrice - mDayInfos[7][i]) * mHeightPrice / spanPrice;
				
				isDrawMA20 = true;
			}
		}

		mPaintCharacter.setColor(colorCharater);
		// The date baseline sits just below the price panel, offset by banWidth plus the text
		// height.
		int y = mBottomDay + banWidth + heightDate;

		// A sample date string is measured only to get a label width for placement.
		mPaintCharacter.getTextBounds("2012-12-26", 0, "2012-12-26".length(), rect);
		int widthDate = rect.width();

		// With fewer days than slots, the last date is right-aligned to the last filled slot. For
		// example, mRight 620, widthDate 80, u 10 and 20 empty slots give x = 620 - 80 - 200 =
		// 340, clamped to mLeft.
		if (daysCount < Units_DayK) {
			int u = mWidthDay / Units_DayK;
			int x = mRight - widthDate - (Units_DayK - daysCount) * u;
			if (x < mLeft) {
				x = mLeft;
			}
			if (mDates[daysCount - 1] != null && !mDates[daysCount - 1].equals("")) {
				canvas.drawText(mDates[daysCount - 1], x, y, mPaintCharacter);
			}
			// The first date is added only when at least half the slots are filled, which leaves
			// room between the two labels.
			if (daysCount >= Units_DayK / 2) {
				if (mDates[0] != null && !mDates[0].equals("")) {
					canvas.drawText(mDates[0], mLeft, y, mPaintCharacter);
				}
			}
		} else {
			// With a full chart, labels go at the left edge, centered at the middle slot and
			// right-aligned at the last slot.
			if (mDates[0] != null && !mDates[0].equals("")) {
				canvas.drawText(mDates[0], mLeft, y, mPaintCharacter);
			}
			if (mDates[Units_DayK / 2] != null && !mDates[Units_DayK / 2].equals("")) {
				canvas.drawText(mDates[Units_DayK / 2], mLeft + mWidthDay / 2 - widthDate / 2, y, mPaintCharacter);
			}
			if (mDates[Units_DayK - 1] != null && !mDates[Units_DayK - 1].equals("")) {
				canvas.drawText(mDates[Units_DayK - 1], mRight - widthDate, y, mPaintCharacter);
			}
		}
	}

	/**
	 * Draws the dotted grid in both panels, plus the top and bottom price labels and one volume
	 * label.
	 */
	private void drawDotLineCharacter(final Canvas canvas) {
		mPaintDotLine.setStyle(Paint.Style.FILL);
		mPaintDotLine.setColor(colorRect);
		mPaintDotLine.setPathEffect(StockChartConstant.dotLineEffect);

		// 画竖线
		float span = mWidthDay / (float)(volumeNo + 1);
		for (int i = 1; i <= volumeNo; i++) {
			float startX = mLeft + i * span;
			canvas.drawLine(startX, mTopDay, startX,  mBottomDay, mPaintDotLine);
			canvas.drawLine(startX, mTopVolume, startX, mTopVolume + mHeightVolume, mPaintDotLine);
		}
		
		int  j = 0;
		// 画横线
		span = (float)mHeightPrice / (float)(rowNoPrice - 1);
		mPaintCharacter.setColor(colorCharater);
		for (int i = 0, len = rowNoPrice; i < len; i++) {
			// The prices array is read in reverse, so the top line shows prices[len - 1] and the
			// bottom line shows prices[0].
			j = len - 1 - i;
			float startY = mTopPrice + i * span;
			canvas.drawLine(mLeft, startY, mLeft + mWidthDay, startY, mPaintDotLine);

			// Only the first and last lines get a text label, drawn 6 px below the line.
			if (i == 0 || i == len - 1) {
				mPaintCharacter.getTextBounds(prices[j], 0, prices[j].length(), rect);
				canvas.drawText(prices[j], mLeft + paddingWidth, 6 + startY, mPaintCharacter);
			}
		}

		span = mHeightVolume / (float)(rowNoVolume - 1);
		// 画横线
		for (int i = 1, len = rowNoVolume - 1; i < len; i++) {
			float startY = mTopVolume + i * span;
			canvas.drawLine(mLeft, startY, mLeft + mWidthDay, startY, mPaintDotLine);
		}
		String temp;
		if (volumes[0] != null && volumes[rowNoVolume - 1] != null) {
			// The two volume strings are concatenated and right-aligned just inside the top of the
			// volume panel.
			temp = volumes[rowNoVolume - 1] + volumes[0];
			mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
			canvas.drawText(temp, mRight  - paddingWidth  - rect.width(), mTopVolume + heightDate + 2, mPaintCharacter);
		}
	}

	/**
	 * Does nothing while dayBar is visible. Otherwise it sends the stock code and a "day" or
	 * "week" type, but only when the device is in portrait.
	 */
	@Override
	public void onClick(final View v) {
		if (dayBar != null && dayBar.getVisibility() == View.VISIBLE) {
			return;
		}
		String type = "day";
		// Any kline type other than "week" is sent as "day".
		if (mKlineType.equals("week")) {
			type = "week";
		}
		
		Configuration config = mContext.getResources().getConfiguration();// 获取设置的配置信息
		int ori = config.orientation;// 获取屏幕方向
		if (ori == Configuration.ORIENTATION_PORTRAIT) {// 竖屏时打开横屏页面
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("code", mCode);
			b.putString("type", type);
			i.putExtras(b);
			i.setClass(mContext, StockQuoteLandActivity.class);
			mContext.startActivity(i);
		}
	}
	

}
