/*
 * Draws a portrait intraday chart: a price panel with a price line, a second line from the average
 * values and a filled area under the price, above a volume panel with one bar per time slot.
 * onLayout records the view size, and each onDraw recomputes every panel edge from it before
 * drawMin calls the three drawing helpers in turn; the data, labels and scale values come from
 * fields of the parent layout. The first letter of mCode picks the set of session time labels and
 * where the vertical dividers go. A tap in portrait opens the landscape quote screen for the same
 * code.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.constant.StockChartConstant;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.ui.stock.StockQuoteLandActivity;
import com.quadera.util.UtilTool;

/**
 * The view is its own click listener, registered in initContext, so a tap anywhere on the chart
 * reaches onClick.
 */
public class TimingChartPort extends TimingChartLayout implements View.OnClickListener {
	/**
	 * Paints are built once and reused across draws; colour and text size are changed in place
	 * while drawing, so each helper sets what it needs before it draws.
	 */
	private Paint mPaintRect = new Paint(), mPaintSolidLine = new Paint(), mPaintDotLine = new Paint(),
			mPaintCharacter = new Paint(), mPaintVolume = new Paint();
	private Rect rect = new Rect();

	/**
	 * Pixel widths of each entry of times, measured in drawMin and used to centre or right-align
	 * the time labels.
	 */
	private int[] widthTimes;

	private float textsize_time_kline = 11.0f;

	private int colorRect, colorDec, colorInc, colorCharater, colorPrice, colorAverage, colorIndex, colorClose;

	private int paddingTop, paddingWidth, mTopTime, mBottomTime, mTopPrice, mBottomPrice, mTopVolume, mBottomVolume,
			paddingBottom, mHeightAll, mWidthAll, mRight, mLeft, mHeightPrice, mHeightVolume, mWidthTime;

	private int heightText, banWidth;

	private float sizeRectLine, sizeSolidLine;
	private int gap_timecharacter_bottom_rect;

	private int gap_time_in;
	/**
	 * times and market persist between draws: an empty mCode leaves market unchanged, and an
	 * unmatched market letter leaves times as it was, or null, in which case drawMin draws
	 * nothing.
	 */
	private String[] times = null;
	private String market = "";
	private int gap_time_volume;
	private String tiny_delist;

	/**
	 * The layout is inflated into this view first because initContext looks up child views with
	 * findViewById.
	 */
	public TimingChartPort(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_time_port, this);
		initContext(context);
	}

	public TimingChartPort(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stock_chart_time_port, this);
		initContext(context);
	}

	private float textsize_time_kline_upper;

	/**
	 * Reads sizes, strings and colours from resources, then builds the paints; initAllPaints must
	 * come after the colour reads because it copies colorRect and the line sizes into the paints.
	 */
	private void initContext(Context context) {
		price_char = (TextView) findViewById(R.id.price_char);
		price_pic = (ImageView) findViewById(R.id.price_pic);
		average_char = (TextView) findViewById(R.id.average_char);
		average_pic = (ImageView) findViewById(R.id.average_pic);
		Resources res = context.getResources();
		paddingTop = (int) res.getDimension(R.dimen.gap_top_timing);
		paddingBottom = (int) res.getDimension(R.dimen.gap_down_timing);
		paddingWidth = (int) res.getDimension(R.dimen.left_gap);
		gap_time_volume = (int) res.getDimension(R.dimen.gap_time_volume);
		gap_time_in = (int) res.getDimension(R.dimen.gap_high_top);
		gap_timecharacter_bottom_rect = (int) res.getDimension(R.dimen.gap_timecharacter_bottom_rect);
		sizeSolidLine = res.getDimension(R.dimen.size_solid_line);
		sizeRectLine = res.getDimension(R.dimen.size_rect);
		textsize_time_kline = res.getDimension(R.dimen.textsize_time_kline);
		textsize_time_kline_upper = res.getDimension(R.dimen.textsize_kline_index_upper);
		tiny_delist = res.getString(R.string.tiny_delist);
		colorRect = res.getColor(R.color.rect);
		// When the flag is 0, falling values get the down colour and rising values the up colour;
		// any other value swaps the two, and all later colouring goes through colorInc and
		// colorDec.
		if (new SystemSetingImpl(context).getZdShowFlag() == 0) {
			colorDec = res.getColor(R.color.down);
			colorInc = res.getColor(R.color.up);
		} else {
			colorDec = res.getColor(R.color.up);
			colorInc = res.getColor(R.color.down);
		}
		colorCharater = res.getColor(R.color.character);
		colorPrice = res.getColor(R.color.price);
		colorAverage = res.getColor(R.color.average);
		colorIndex = res.getColor(R.color.time_index);
		colorClose = res.getColor(R.color.close);
		initAllPaints();
		setOnClickListener(this);
	}

	/**
	 * With isNoData set, the price legend is hidden and at most a delisted message is drawn;
	 * otherwise the full chart is laid out and drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isNoData) {
			hidePricePic();
			drawNoData(canvas);
		} else {
			drawMin(canvas);
		}
	}

	private void initAllPaints() {
		mPaintCharacter.setAntiAlias(true);
		mPaintCharacter.setStyle(Paint.Style.FILL);
		mPaintCharacter.setTextSize(textsize_time_kline_upper);
		mPaintRect.setStyle(Paint.Style.STROKE);
		mPaintRect.setColor(colorRect);
		mPaintRect.setStrokeWidth(sizeRectLine);
		mPaintSolidLine.setAntiAlias(true);
		mPaintSolidLine.setStrokeWidth(sizeSolidLine);
		mPaintVolume.setStyle(Paint.Style.FILL);
		mPaintDotLine.setStyle(Paint.Style.STROKE);
		mPaintDotLine.setColor(colorRect);
		mPaintDotLine.setStrokeWidth(sizeRectLine);
		mPaintDotLine.setPathEffect(StockChartConstant.dotLineEffect);
	}

	/**
	 * Lays out from top to bottom: the time box, holding the price band inset by gap_time_in at
	 * each end, then two gaps for the time labels, then the volume box.
	 */
	private void drawMin(Canvas canvas) {
		mTopTime = paddingTop;
		mTopPrice = mTopTime + gap_time_in;
		// The first character of mCode selects the market.
		if (!UtilTool.isNull(mCode)) {
			market = mCode.substring(0, 1);
		}
		if (market.equals("B") || market.equals("A")) { // 沪深
			times = new String[] { "9:30", "11:30/13:00", "15:00" };
		} else if (market.equals("E")) {
			times = new String[] { "9:30", "12:00/13:00", "16:00" };
		} else if (market.equals("N")) {
			times = new String[] { "10:00", "12:00", "14:00", "16:00" };
		}
		if (times != null) {
			mPaintCharacter.setTextSize(textsize_time_kline);
			String maxPrice = df.format(mMaxPrice);
			mPaintCharacter.getTextBounds("0", 0, "0".length(), rect);
			// Height and half width of the digit 0 serve as text metrics; heightText later places
			// the baseline of the time labels.
			heightText = rect.height();
			banWidth = rect.width() / 2;
			if (maxPrice != null) {
				String temp = maxPrice.replace("1", "0");
				mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
			} else {
				if (isStock) {
					mPaintCharacter.getTextBounds("100000.00", 0, "100000.00".length(), rect);
				} else {
					mPaintCharacter.getTextBounds("100.00", 0, "100.00".length(), rect);
				}
			}
			if (mRightVaules[0] != null) {
				mPaintCharacter.getTextBounds(mRightVaules[0], 0, mRightVaules[0].length(), rect);
			} else {
				mPaintCharacter.getTextBounds("00.00%", 0, "00.00%".length(), rect);
			}
			mLeft = paddingWidth;
			mRight = mWidthAll - paddingWidth;

			widthTimes = new int[times.length];

			for (int i = 0; i < times.length; i++) {
				mPaintCharacter.getTextBounds(times[i], 0, times[i].length(), rect);
				widthTimes[i] = rect.width();
			}
			mBottomVolume = mHeightAll - paddingBottom;
			// The volume box takes a third of the height left after the two gaps, using integer
			// division. For example mHeightAll 600, paddingBottom 20, paddingTop 10 and gaps of 20
			// and 10 give mBottomVolume 580, a volume height of (580 - 10 - 30) / 3 = 180 and
			// mBottomTime 580 - 180 - 30 = 370.
			mHeightVolume = (mBottomVolume - mTopTime - gap_time_volume - gap_timecharacter_bottom_rect) * 1 / 3;
			mBottomTime = mBottomVolume - mHeightVolume - gap_time_volume - gap_timecharacter_bottom_rect;
			mBottomPrice = mBottomTime - gap_time_in;
			mWidthTime = mRight - mLeft;
			mHeightPrice = mBottomPrice - mTopPrice;
			mTopVolume = mBottomVolume - mHeightVolume;
			// Two outlined boxes, one for price and time and one for volume; the price band lies
			// inside the first.
			canvas.drawRect(new Rect(mLeft, mTopTime, mRight, mBottomTime), mPaintRect);
			canvas.drawRect(new Rect(mLeft, mTopVolume, mRight, mBottomVolume), mPaintRect);
			drawLineHorizontalAndTwoSidesCharacter(canvas); // 水平虚线及两侧刻度值
			drawLineVerticalAndTimes(canvas); // 垂直虚线，以及时点.
			drawLinePriceAndAverageAndVolume(canvas); // 价格线、均线以及成交量.
		}
	}

	/**
	 * Draws nothing unless the stock is delisted; the message is centred horizontally with its
	 * baseline at half the view height.
	 */
	private void drawNoData(Canvas canvas) {
		mPaintCharacter.setColor(colorCharater);
		if (isDelist) {

			mPaintCharacter.getTextBounds(tiny_delist, 0, tiny_delist.length(), rect);
			canvas.drawText(tiny_delist, mWidthAll / 2 - rect.width() / 2, mHeightAll / 2,
					mPaintCharacter);

		}
	}

	/**
	 * Records the size that drawMin and drawNoData lay out against.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mWidthAll = getWidth();
		mHeightAll = getHeight();
		mIsShow = true;
	}

	// 水平虚线及两侧刻度值
	private void drawLineHorizontalAndTwoSidesCharacter(Canvas canvas) {
		// Text size is set again because the paint is shared with other text drawing.
		mPaintCharacter.setTextSize(textsize_time_kline);
		mPaintCharacter.setColor(colorInc);
		canvas.drawLine(mLeft, mTopPrice, mRight, mTopPrice, mPaintDotLine); // 分时上价格格最大的刻度线
		canvas.drawLine(mLeft, mBottomPrice, mRight, mBottomPrice, mPaintDotLine); // 分时上价格格最小的刻度线
		// 分时上价格区间的刻度值的显示.
		for (int i = 0; i < 2; i++) {
			if (mLeftVaules[i] != null) {
				// Left scale values are coloured against mClose: above is rising, equal is
				// neutral, below is falling; Double.valueOf throws NumberFormatException if a
				// value is not a number.
				double tempLeftValue = Double.valueOf(mLeftVaules[i]);
				if (tempLeftValue > mClose) {
					mPaintCharacter.setColor(colorInc);
				} else if (tempLeftValue == mClose) {
					mPaintCharacter.setColor(colorCharater);
				} else {
					mPaintCharacter.setColor(colorDec);
				}
				mPaintCharacter.getTextBounds(mLeftVaules[i], 0, mLeftVaules[i].length(), rect);
				// Index 0 labels the top price line and index 1 the bottom; adding half the text
				// height to the line's y centres the digits vertically on the line.
				if (i == 0)
					canvas.drawText(mLeftVaules[0], mLeft + paddingWidth, mTopPrice + rect.height() / 2, mPaintCharacter);
				if (i == 1)
					canvas.drawText(mLeftVaules[1], mLeft + paddingWidth, mBottomPrice + rect.height() / 2,
							mPaintCharacter);
			}
			if (mRightVaules[i] != null) {
				// Right values are right-aligned, inset by paddingWidth from the right edge.
				mPaintCharacter.getTextBounds(mRightVaules[i], 0, mRightVaules[i].length(), rect);
				if (i == 0) {
					canvas.drawText(mRightVaules[0], mRight - paddingWidth - rect.width(), mTopPrice + rect.height()
							/ 2, mPaintCharacter);
				} else if (i == 1) {
					canvas.drawText(mRightVaules[1], mRight - paddingWidth - rect.width(), mBottomPrice
							+ rect.height() / 2, mPaintCharacter);
				}
			}
		}

		// 分时上最右边的成交量数值.
		mPaintCharacter.setColor(colorCharater);
		// The caption puts volumeString[2] before volumeString[0], is drawn only when both are
		// set, and sits right-aligned at the top of the volume box.
		if (volumeString[0] != null && volumeString[2] != null) {
			String temp = volumeString[2] + volumeString[0];
			mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
			canvas.drawText(temp, mRight - paddingWidth - rect.width(), mTopVolume + rect.height(), mPaintCharacter);
		}
	}

	// 垂直虚线和时点.
	private void drawLineVerticalAndTimes(Canvas canvas) {
		// Baseline of the time labels: twice the label gap plus one digit height below the time
		// box.
		int timeY = mBottomTime + gap_timecharacter_bottom_rect * 2 + heightText;
		mPaintCharacter.setColor(colorCharater);
		float spanWidhtTime;
		float startX;
		// One divider at the middle, with labels at the left edge, centred on the divider and
		// right-aligned.
		if (market.equals("A") || market.equals("B")) { // 沪深
			startX = mLeft + mWidthTime / 2;
			canvas.drawLine(startX, mTopTime, startX, mBottomTime, mPaintDotLine);
			canvas.drawLine(startX, mTopVolume, startX, mBottomVolume, mPaintDotLine);
			canvas.drawText(times[0], mLeft, timeY, mPaintCharacter);
			canvas.drawText(times[1], startX - widthTimes[1] / 2, timeY, mPaintCharacter);
			canvas.drawText(times[2], mRight - widthTimes[2], timeY, mPaintCharacter);
		} else if (market.equals("E")) {
			// The width is split into 11 equal spans and the divider sits after 5 of them.
			spanWidhtTime = mWidthTime / 11f;
			startX = mLeft + spanWidhtTime * 5;
			canvas.drawLine(startX, mTopTime, startX, mBottomTime, mPaintDotLine);
			canvas.drawLine(startX, mTopVolume, startX, mBottomVolume, mPaintDotLine);
			canvas.drawText(times[0], mLeft, timeY, mPaintCharacter);
			canvas.drawText(times[1], startX - widthTimes[1] / 2, timeY, mPaintCharacter);
			canvas.drawText(times[2], mRight - widthTimes[2], timeY, mPaintCharacter);
		} else if (market.equals("N")) {
			// 13 spans, with dividers at 1, 5 and 9 spans from the left, each with a centred
			// label, plus times[3] right-aligned; for mWidthTime 260 each span is 20, so dividers
			// sit at mLeft + 20, 100 and 180.
			spanWidhtTime = mWidthTime / 13f;
			startX = mLeft + spanWidhtTime;
			for (int i = 0; i < 3; i++) {
				if (i == 0) {
					canvas.drawLine(startX, mTopTime, startX, mBottomTime, mPaintDotLine);
					canvas.drawLine(startX, mTopVolume, startX, mBottomVolume, mPaintDotLine);
					canvas.drawText(times[i], startX - widthTimes[i] / 2, timeY, mPaintCharacter);
				} else {
					float x = startX + i * spanWidhtTime * 4;
					canvas.drawLine(x, mTopTime, x, mBottomTime, mPaintDotLine);
					canvas.drawLine(x, mTopVolume, x, mBottomVolume, mPaintDotLine);
					canvas.drawText(times[i], x - widthTimes[i] / 2, timeY, mPaintCharacter);
				}
			}
			canvas.drawText(times[3], mRight - widthTimes[3], timeY, mPaintCharacter);
		}
	}

	private void drawLinePriceAndAverageAndVolume(Canvas canvas) {
		// Each of Units_Time slots gets an equal width and points sit at slot centres, hence the
		// half-slot offset in paddingLeft.
		float unitTime = (float) mWidthTime / Units_Time;
		float paddingLeft = mLeft + unitTime / 2;
		// priceDensity is pixels per price unit and volDensity pixels per volume unit, each from
		// the panel height over the data range.
		float priceDensity = (float) (mHeightPrice / (Math.abs(mMaxPrice - mMinPrice)));
		float volDensity = (float) (mHeightVolume / mMaxVolume);

		float x = 0, tempy = 0, tempz = 0;
		boolean beginDrawLine = false;
		float priceTempY = 0;

		Path path = new Path();
		path.moveTo(0, mBottomTime);
		// 线段起点横坐标，仅在开始连线后随每个点推进
		float tempx = mLeft;
		// The close line sits on the top or bottom edge when the close equals the range limit;
		// otherwise its y is mapped like any price.
		if (mMaxPrice == mClose) {
			priceTempY = mTopPrice;
		} else if (mMinPrice == mClose) {
			priceTempY = mBottomPrice;
		} else {
			priceTempY = yPt(mClose, mMaxPrice, priceDensity, mTopPrice);
		}
		mPaintDotLine.setColor(colorClose);
		// The close line is drawn wider, then this shared paint is set back to colorRect and
		// sizeRectLine, because the grid lines are drawn with it too.
		mPaintDotLine.setStrokeWidth(3);

		canvas.drawLine(tempx, priceTempY, mRight, priceTempY, mPaintDotLine);// 画昨收虚线

		mPaintDotLine.setColor(colorRect);
		mPaintDotLine.setStrokeWidth(sizeRectLine);

		// 画分时图
		double lastPrice = 0;
		// Reads mPrices, mAverages and mVolumes at indexes 0 through mMaxPosition, so each array
		// needs more than mMaxPosition entries.
		for (int j = 0; j <= mMaxPosition; j++) {
			x = paddingLeft + j * unitTime;
			// Once drawing has begun, a zero average or price repeats the previous y, giving a
			// flat segment instead of a drop.
			if (beginDrawLine) {
				float averageY;
				if (mAverages[j] == 0)
					averageY = tempz;
				else
					averageY = yPt(mAverages[j], mMaxPrice, priceDensity, mTopPrice);// 均线
				mPaintSolidLine.setColor(colorAverage);
				canvas.drawLine(tempx, tempz, x, averageY, mPaintSolidLine);
				if (mPrices[j] == 0)
					tempy = priceTempY;
				if (mPrices[j] > 0)
					tempy = yPt(mPrices[j], mMaxPrice, priceDensity, mTopPrice);
				mPaintSolidLine.setColor(colorPrice);
				canvas.drawLine(tempx, priceTempY, x, tempy, mPaintSolidLine);

				// 分时填充颜色
				path.lineTo(x, tempy);

				priceTempY = tempy;
				tempz = averageY;// 均线
				tempx = x;
			} else if (mPrices[j] > 0) {
				priceTempY = yPt(mPrices[j], mMaxPrice, priceDensity, mTopPrice);
				if (mAverages[j] == 0)
					tempz = priceTempY;
				else
					tempz = yPt(mAverages[j], mMaxPrice, priceDensity, mTopPrice);// 均线
				beginDrawLine = true;
				path.lineTo(x, priceTempY);
			}
			if (mVolumes[j] > 0) {
				int left, right;
				// Later bars are coloured against the previous slot's price, or the last positive
				// price when that slot was 0, and only a strictly higher price gets the rising
				// colour; their edges start at mLeft, while the first bar is shifted by half a
				// slot and coloured against mClose.
				if (j != 0) {
					if ((mPrices[j - 1] == 0 ? lastPrice : mPrices[j - 1]) < mPrices[j])
						mPaintVolume.setColor(colorInc);
					else
						mPaintVolume.setColor(colorDec);
					left = (int) (mLeft + j * unitTime);
					right = (int) (mLeft + (j + 1) * unitTime);
				} else {
					if (mPrices[j] > mClose)
						mPaintVolume.setColor(colorInc);
					else
						mPaintVolume.setColor(colorDec);
					left = (int) (j * unitTime + paddingLeft);
					right = (int) ((j + 1) * unitTime + paddingLeft);
				}
				// Bar height is the volume times volDensity, measured up from the bottom of the
				// volume box.
				int top = mBottomVolume - (int) (mVolumes[j] * volDensity);
				Rect rect = new Rect(left, top, right, mBottomVolume);
				canvas.drawRect(rect, mPaintVolume);
			}
			// lastPrice is updated after the bar so it still holds the last positive price when
			// slot j + 1 compares against it.
			if (mPrices[j] > 0)
				lastPrice = mPrices[j];
		}

		// The fill path drops from the last slot to the bottom of the time box, and close returns
		// it to its start at x 0 on that line; the fill uses alpha 85 out of 255.
		path.lineTo(x, mBottomTime);
		path.close();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mContext.getResources().getColor(R.color.filled));
		paint.setAlpha(85);
		canvas.drawPath(path, paint);
	}

	/**
	 * A price equal to maxPrice lands on startY and lower prices fall density pixels per unit
	 * further down; startY 30, maxPrice 10.5, price 10.0 and density 40 give 50.
	 */
	public static float yPt(double price, double maxPrice, double density, float startY) {
		return (float) (startY + (maxPrice - price) * density);
	}

	/**
	 * Ignored while timeBar is visible; only in portrait does it launch StockQuoteLandActivity,
	 * passing the code and the type "timing" as extras.
	 */
	@Override
	public void onClick(View v) {
		if (timeBar != null && timeBar.getVisibility() == View.VISIBLE)
			return;
		Configuration cf = mContext.getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("code", mCode);
			b.putString("type", "timing");
			i.putExtras(b);
			i.setClass(mContext, StockQuoteLandActivity.class);
			mContext.startActivity(i);
		}
	}
	
}
