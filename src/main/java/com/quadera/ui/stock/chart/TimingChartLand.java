/*
 * Draws a landscape intraday chart onto a view inflated from a layout, using price, average,
 * volume and label data held by the TimingChartLayout parent. The constructors cache dimensions,
 * colours and the rise/fall colour scheme, and onLayout records the view size that drawing needs.
 * onDraw either prints the delisted notice or runs drawMin, which lays out the boxes and then
 * draws horizontal guides with side labels, vertical time dividers, and finally the price, average
 * and volume series, filling the rects array as it goes. onTouchEvent hit-tests rects to choose
 * the highlighted index and posts a message to landHandler on release.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.constant.StockChartConstant;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

/**
 * 分时图横屏
 */
public class TimingChartLand extends TimingChartLayout {

	/**
	 * Pixel edges of the outer frame (Top/BottomTime), the inset price box and the volume box;
	 * drawMin recomputes all of them on every draw from mWidthAll and mHeightAll.
	 */
	private int mBottomTime, mTopTime, mWidthTime, mTopPrice, mBottomPrice,
			mHeightPrice, mTopVolume, mBottomVolume, mHeightVolume, mLeft,
			mRight;
	private Paint mPaintRect = new Paint(), mPaintSolidLine = new Paint(),
			mPaintDotLine = new Paint(), mPaintCharacter = new Paint(),
			mPaintVolume = new Paint(); // 画笔。
	private Rect rect = new Rect();
	/**
	 * Rebuilt on every draw with one slot per time unit; slots past mMaxPosition stay null, and
	 * onTouchEvent skips them.
	 */
	private Rect[] rects;// 每个时间点的触摸区域
	private int paddingTop, paddingBottom, paddingWidth; // 四周留白
	private int gap_time_volume;// 时间线与成交量的距离
	private int gap_time_in;// 价格图顶与时间线的距离
	private int gap_timecharacter_bottom_rect;// 价格图底部到时间文字的距离

	private float sizeRectLine, sizeSolidLine;// 边框和实线宽度
	private float textsize_time_kline_upper;// 字体大小
	private float textsize_time_kline = 11;// 字体大小

	private int heightText;// 字体矩形的高度
	private int mWidthAll, mHeightAll;// 控件的宽、高
	private int colorRect;

	private int colorInc, colorDec;// 上涨，下跌颜色
	private int colorCharater, colorPrice, colorAverage, colorIndex, colorClose;// 文字，价格线，均价线，指数线
																				// 颜色;当前价格线
	private int banWidth;// 数字字符宽度的1/2
	private int[] widthTimes;// 画时间分界文字的宽
	private float circus;// 触摸点小圆圈的半径
	private String tiny_delist;// 停牌、退市字符串的显示

	/**
	 * Keeps its last value when the market prefix matches no case, so drawMin returns early only
	 * if no market was ever recognised.
	 */
	private String[] times = null;// 时间文字：市场不同，分割形式也不同

	private String market = "";

	/**
	 * Default target for the release message until setLandHandler replaces it.
	 */
	private Handler landHandler = new Handler();;

	public TimingChartLand(Context context) {
		super(context);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.stock_chart_time_port, this);
		initContext(context);
	}

	public TimingChartLand(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.stock_chart_time_port, this);
		initContext(context);
	}

	/**
	 * Binds the legend views declared by the parent and caches resource values so that drawing
	 * does no lookups; initAllPaints runs last because it reads the colours and sizes set here.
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
		gap_timecharacter_bottom_rect = (int) res
				.getDimension(R.dimen.gap_timecharacter_bottom_rect);
		sizeSolidLine = res.getDimension(R.dimen.size_solid_line);
		sizeRectLine = res.getDimension(R.dimen.size_rect);
		textsize_time_kline = res.getDimension(R.dimen.textsize_time_kline);
		textsize_time_kline_upper = res
				.getDimension(R.dimen.textsize_kline_index_upper);
		tiny_delist = res.getString(R.string.tiny_delist);
		colorRect = res.getColor(R.color.rect);
		// Flag 0 gives increases the up colour and decreases the down colour; any other value
		// swaps them, and every later use of colorInc and colorDec follows that choice.
		if (new SystemSetingImpl(context).getZdShowFlag() == 0) {// 红涨绿跌
			colorDec = res.getColor(R.color.down);
			colorInc = res.getColor(R.color.up);
		} else {// 绿涨红跌
			colorDec = res.getColor(R.color.up);
			colorInc = res.getColor(R.color.down);
		}
		colorCharater = res.getColor(R.color.character);
		colorPrice = res.getColor(R.color.price);
		colorAverage = res.getColor(R.color.average);
		colorIndex = res.getColor(R.color.time_index);
		colorClose = res.getColor(R.color.close);
		circus = res.getDimension(R.dimen.circus);
		initAllPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isNoData) {
			drawNoData(canvas);
		} else {
			drawMin(canvas);
		}
	}

	/**
	 * The character paint starts at the upper text size; drawMin switches it to
	 * textsize_time_kline before measuring. The dotted paint takes its dash effect from
	 * StockChartConstant.
	 */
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

	private void drawMin(Canvas canvas) {
		// Sized to Units_Time, one touch slot per time unit.
		rects = new Rect[Units_Time];
		mTopTime = paddingTop;
		mTopPrice = mTopTime + gap_time_in;
		if (!UtilTool.isNull(mCode)) {
			// The first character of mCode selects the session labels; when UtilTool.isNull
			// reports mCode, market keeps its previous value.
			market = mCode.substring(0, 1);
		}

		if (market.equals("B") || market.equals("A")) {
			times = new String[] { "9:30",
					"11:30/13:00",
					"15:00" };
		} else if (market.equals("E")) {
			times = new String[] { "9:30",
					"12:00/13:00", "16:00" };
		} else if (market.equals("N")) {
			times = new String[] { "10:00",
					"12:00", "14:00", "16:00" };
		}
		// Without session labels nothing is drawn, not even the frames.
		if (times == null)
			return;

		mPaintCharacter.setTextSize(textsize_time_kline);

		// 画矩形:为了确定宽度
		String maxPrice = df.format(mMaxPrice);
		// rect is shared scratch that every getTextBounds call overwrites; the height of a "0"
		// glyph becomes heightText, which places the time labels, and half its width becomes
		// banWidth.
		mPaintCharacter.getTextBounds("0", 0, "0".length(), rect);
		heightText = rect.height();
		banWidth = rect.width() / 2;
		if (maxPrice != null) {
			String temp = maxPrice.replace("1", "0");
			mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
		} else {
			if (isStock) {
				mPaintCharacter.getTextBounds("100000.00", 0,
						"100000.00".length(), rect);
			} else {
				mPaintCharacter.getTextBounds("100.00", 0, "100.00".length(),
						rect);
			}
		}
		if (mRightVaules[0] != null) {
			mPaintCharacter.getTextBounds(mRightVaules[0], 0,
					mRightVaules[0].length(), rect);
		} else {
			mPaintCharacter.getTextBounds("00.00%", 0, "00.00%".length(), rect);
		}
		mLeft = paddingWidth;
		// The frame spans the view minus paddingWidth on each side; side labels are inset by
		// paddingWidth again.
		mRight = mWidthAll - paddingWidth;
		widthTimes = new int[times.length];
		// These widths let drawLineVerticalAndTimes centre or right-align each time label.
		for (int i = 0; i < times.length; i++) {
			mPaintCharacter.getTextBounds(times[i], 0, times[i].length(), rect);
			widthTimes[i] = rect.width();
		}
		// 画高度：
		mBottomVolume = mHeightAll - paddingBottom;
		// The volume box takes one third of the height left after the top padding and both gaps.
		// Example: height 600, paddingBottom 20, paddingTop 10, gap_time_volume 10,
		// gap_timecharacter_bottom_rect 5 gives mBottomVolume 580, mHeightVolume (580-10-10-5)/3 =
		// 185, mBottomTime 380.
		mHeightVolume = (mBottomVolume - mTopTime - gap_time_volume - gap_timecharacter_bottom_rect)
				* 1 / 3;
		mBottomTime = (mBottomVolume - mHeightVolume) - gap_time_volume
				- gap_timecharacter_bottom_rect;
		mBottomPrice = mBottomTime - gap_time_in;

		mWidthTime = mRight - mLeft;

		mHeightPrice = mBottomPrice - mTopPrice;
		mTopVolume = mBottomVolume - mHeightVolume;

		canvas.drawRect(new Rect(mLeft, mTopTime, mRight, mBottomTime),
				mPaintRect);
		canvas.drawRect(new Rect(mLeft, mTopVolume, mRight, mBottomVolume),
				mPaintRect);

		// 左侧：价格，涨幅，右侧：文字
		drawLineHorizontalAndTwoSidesCharacter(canvas);

		// 按时间操作：竖线，文字
		drawLineVerticalAndTimes(canvas);

		drawLinePriceAndAverageAndVolume(canvas);
	}

	/** 停牌或者退市 */
	private void drawNoData(Canvas canvas) {
		mPaintCharacter.setColor(colorCharater);
		if (isDelist) {
			mPaintCharacter.getTextBounds(tiny_delist, 0, tiny_delist.length(),
					rect);
			canvas.drawText(tiny_delist,
					(mWidthAll / 2 - rect.width() / 2),
					(mHeightAll / 2), mPaintCharacter);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// drawMin depends on these sizes, so a draw before layout works with zero dimensions.
		mWidthAll = getWidth();
		mHeightAll = getHeight();
		mIsShow = true;
	}

	// 画价格线：上下两条，动态文字
	private void drawLineHorizontalAndTwoSidesCharacter(Canvas canvas) {
		mPaintCharacter.setTextSize(textsize_time_kline);
		mPaintCharacter.setColor(colorInc);
		canvas.drawLine(mLeft, mTopPrice, mRight, mTopPrice, mPaintDotLine);

		// 底线
		canvas.drawLine(mLeft, mBottomPrice, mRight, mBottomPrice,
				mPaintDotLine);

		// Index 0 labels the top guide and index 1 the bottom guide, with the text centred on the
		// line by adding half its height. Left values are coloured against mClose: above gets
		// colorInc, equal gets colorCharater, below gets colorDec. Each must parse as a double, or
		// Double.parseDouble throws NumberFormatException.
		for (int i = 0; i < 2; i++) {
			if (mLeftVaules[i] != null) {// 左侧边值
				double tempLeftValue = Double.parseDouble(mLeftVaules[i]);
				if (tempLeftValue > mClose) {
					mPaintCharacter.setColor(colorInc);
				} else if (tempLeftValue == mClose) {
					mPaintCharacter.setColor(colorCharater);
				} else {
					mPaintCharacter.setColor(colorDec);
				}
				mPaintCharacter.getTextBounds(mLeftVaules[i], 0,
						mLeftVaules[i].length(), rect);

				if (i == 0) {
					canvas.drawText(mLeftVaules[0], mLeft + paddingWidth,
							(mTopPrice + rect.height() / 2), mPaintCharacter);
				}
				if (i == 1) {
					canvas.drawText(mLeftVaules[1], mLeft + paddingWidth,
							(mBottomPrice + rect.height() / 2), mPaintCharacter);
				}
			}
			if (mRightVaules[i] != null) {// 右侧边值
				mPaintCharacter.getTextBounds(mRightVaules[i], 0,
						mRightVaules[i].length(), rect);

				if (i == 0) {
					// Right values are right-aligned paddingWidth inside the frame and keep the
					// paint colour last set above.
					canvas.drawText(mRightVaules[0], mRight - paddingWidth
							- rect.width(), mTopPrice + rect.height() / 2,
							mPaintCharacter);
				} else if (i == 1) {
					canvas.drawText(mRightVaules[1], mRight - paddingWidth
							- rect.width(), (mBottomPrice + rect.height() / 2),
							mPaintCharacter);
				}
			}
		}

		// 成交量 画字
		mPaintCharacter.setColor(colorCharater);
		// The caption is volumeString[2] followed by volumeString[0], right-aligned just below the
		// top of the volume box; only index 0 is checked for null.
		if (volumeString[0] != null) {
			String temp = volumeString[2] + volumeString[0];
			mPaintCharacter.getTextBounds(temp, 0, temp.length(), rect);
			canvas.drawText(temp, mRight - paddingWidth - rect.width(),
					(mTopVolume + rect.height()), mPaintCharacter);
		}
	}

	/**
	 * 时间线:分割符
	 */
	private void drawLineVerticalAndTimes(Canvas canvas) {
		// 文字

		int timeY = mBottomTime + 2 * gap_timecharacter_bottom_rect
				+ heightText;
		// timeY places label baselines below the frame bottom by two label gaps plus one glyph
		// height.
		mPaintCharacter.setColor(colorCharater);
		if (market.equals("A") || market.equals("B")) {
			// Markets A and B have one divider at the midpoint; the first label is left-aligned,
			// the middle label is centred on the divider and the last is right-aligned.
			float startX = mLeft + mWidthTime / 2;// 画竖线
			canvas.drawLine(startX, mTopTime, startX, mBottomTime,
					mPaintDotLine);
			canvas.drawLine(startX, mTopVolume, startX, mBottomVolume,
					mPaintDotLine);
			canvas.drawText(times[0], mLeft, timeY, mPaintCharacter);
			canvas.drawText(times[1], startX - widthTimes[1] / 2, timeY,
					mPaintCharacter);
			canvas.drawText(times[2], mRight - widthTimes[2], timeY,
					mPaintCharacter);
		} else {
			if (market.equals("E")) {
				// Market E splits the width into 11 spans with the divider after 5 of them; for
				// example, an mWidthTime of 1100 puts it 500 px right of mLeft.
				float spanWidhtTime = mWidthTime / 11f;
				float startX = 5 * spanWidhtTime + mLeft;
				canvas.drawLine(startX, mTopTime, startX, mBottomTime,
						mPaintDotLine);
				canvas.drawLine(startX, mTopVolume, startX, mBottomVolume,
						mPaintDotLine);
				canvas.drawText(times[0], mLeft, timeY, mPaintCharacter);
				canvas.drawText(times[1], startX - widthTimes[1] / 2, timeY,
						mPaintCharacter);
				canvas.drawText(times[2], mRight - widthTimes[2], timeY,
						mPaintCharacter);
			} else if (market.equals("N")) {
				// Market N uses 13 spans, with dividers and centred labels at 1, 5 and 9 spans and
				// the fourth label right-aligned at mRight; with an mWidthTime of 1300 the
				// dividers sit 100, 500 and 900 px from mLeft.
				float spanWidhtTime = mWidthTime / 13f;
				float startX = mLeft + spanWidhtTime;
				for (int i = 0; i < 3; i++) {
					if (i == 0) {
						canvas.drawLine(startX, mTopTime, startX, mBottomTime,
								mPaintDotLine);
						canvas.drawLine(startX, mTopVolume, startX,
								mBottomVolume, mPaintDotLine);
						canvas.drawText(times[i], startX - widthTimes[i] / 2,
								timeY, mPaintCharacter);
					} else {
						float x = startX + i * spanWidhtTime * 4;
						canvas.drawLine(x, mTopTime, x, mBottomTime,
								mPaintDotLine);
						canvas.drawLine(x, mTopVolume, x, mBottomVolume,
								mPaintDotLine);
						canvas.drawText(times[i], x - widthTimes[i] / 2, timeY,
								mPaintCharacter);
					}
				}
				canvas.drawText(times[3], mRight - widthTimes[3], timeY,
						mPaintCharacter);
			}
		}
	}

	/**
	 * 画价格、均线、成交量
	 */
	private void drawLinePriceAndAverageAndVolume(Canvas canvas) {
		// Each data index gets unitTime pixels, and points sit at the centre of their slot, half a
		// slot in from mLeft.
		float unitTime = (float) mWidthTime / Units_Time;
		float paddingLeft = mLeft + unitTime / 2;
		// Pixels per price unit; with yPt, maxPrice lands on mTopPrice and minPrice on
		// mBottomPrice.
		float priceDensity = (float) (mHeightPrice / Math.abs(mMaxPrice
				- mMinPrice));
		float volDensity = (float) (mHeightVolume / mMaxVolume);
		float startX = 0.0f;
		float startY_price = 0.0f;
		float endX = 0.0f;
		float endY_average = 0.0f;
		float endY_price = 0.0f;
		boolean beginDrawLine = false;
		float startY_average = 0.0f;
		Path filled = new Path();

		filled.moveTo(startX, mBottomTime);// 开始坐标点

		startX = mLeft;
		// The previous-close line snaps to the box edge when the close equals the max or min, and
		// otherwise goes through yPt; it is drawn in colorClose at 3 px, then the shared dotted
		// paint is restored for later guide lines.
		if (mMaxPrice == mClose) {
			startY_price = mTopPrice;
		} else if (mMinPrice == mClose) {
			startY_price = mBottomPrice;
		} else {
			startY_price = yPt(mClose, mMaxPrice, priceDensity, mTopPrice);
		}

		mPaintDotLine.setColor(colorClose);
		mPaintDotLine.setStrokeWidth(3.0f);
		canvas.drawLine(startX, startY_price, mRight, startY_price,
				mPaintDotLine);

		mPaintDotLine.setColor(colorRect);
		mPaintDotLine.setStrokeWidth(sizeRectLine);

		double lastPrice = 0;
		// Indices before the first positive price only set the starting points when one appears;
		// after that, a zero average or price repeats the previous y, so gaps render as flat
		// segments.
		for (int i = 0; i <= mMaxPosition; i++) {
			endX = paddingLeft + i * unitTime;
			if (beginDrawLine) {
				if (mAverages[i] == 0.0) {
					endY_average = startY_average;
				} else {
					endY_average = yPt(mAverages[i], mMaxPrice,
							priceDensity, mTopPrice);
				}
				mPaintSolidLine.setColor(colorAverage);// 均价线

				canvas.drawLine(startX, startY_average, endX, endY_average,
						mPaintSolidLine);

				// A zero price holds the line level; a negative price matches neither test and
				// keeps endY_price from the previous step.
				if (mPrices[i] == 0.0) {
					endY_price = startY_price;
				}
				if (mPrices[i] > 0.0) {
					endY_price = yPt(mPrices[i], mMaxPrice, priceDensity,
							mTopPrice);
				}
				mPaintSolidLine.setColor(colorPrice);
				canvas.drawLine(startX, startY_price, endX, endY_price,
						mPaintSolidLine);


				mPaintSolidLine.setColor(colorPrice);
				// The crosshair, a filled circle of radius circus and a 7 px ring are drawn only
				// inside the started branch, so indices before the first positive price never show
				// them.
				if (drawTiny && i == location) {// 点击
					canvas.drawLine(endX, mTopTime, endX, mBottomTime,// 十字线
							mPaintSolidLine);
					canvas.drawLine(endX, mTopVolume, endX, mBottomVolume,
							mPaintSolidLine);
					canvas.drawCircle(endX, endY_price, circus, mPaintSolidLine);
					canvas.drawCircle(endX, endY_price, 7, mPaintRect);
				}

				// The fill outline follows the price line point by point.
				filled.lineTo(endX, endY_price);

				startX = endX;
				startY_price = endY_price;
				startY_average = endY_average;
			} else if (mPrices[i] > 0.0) {
				beginDrawLine = true;
				startY_price = yPt(mPrices[i], mMaxPrice, priceDensity,
						mTopPrice);
				if (mAverages[i] == 0.0) {
					startY_average = startY_price;
				} else {
					startY_average = yPt(mAverages[i], mMaxPrice,
							priceDensity, mTopPrice);
				}
				
				filled.lineTo(endX, startY_price);
			}

			if (mVolumes[i] > 0) {
				int vTop;
				int left = 1;
				int right = 1;

				// The bar colour compares each price with the one before it, falling back to
				// lastPrice (the most recent positive price) when that slot is zero. The first bar
				// is compared with mClose instead and is shifted half a slot right by paddingLeft.
				if (i != 0) {
					if (mPrices[i - 1] == 0.0) {
						vTop = lastPrice < mPrices[i] ? colorInc : colorDec;
					} else {// 价格成交量的颜色
						vTop = mPrices[i - 1] < mPrices[i] ? colorInc
								: colorDec;
					}
					mPaintVolume.setColor(vTop);
					left = (int) (mLeft + i * unitTime);
					right = (int) (mLeft + (i + 1) * unitTime);
				} else {
					vTop = mPrices[i] > mClose ? colorInc : colorDec;
					mPaintVolume.setColor(vTop);
					left = (int) (i * unitTime + paddingLeft);
					right = (int) ((i + 1) * unitTime + paddingLeft);
				}

				// vTop now changes from a colour to the bar's top y. Example: mHeightVolume 185
				// and mMaxVolume 3700 give 0.05 px per unit, so a volume of 2000 rises 100 px
				// above mBottomVolume.
				vTop = mBottomVolume - (int) (mVolumes[i] * volDensity);
				Rect volRect = new Rect(left, vTop, right, mBottomVolume);
				canvas.drawRect(volRect, mPaintVolume);
			}

			if (mPrices[i] > 0.0) {
				lastPrice = mPrices[i];
			}

			// Each touch slot runs from the price top to the volume bottom; when unitTime is below
			// 1, truncation can give zero width, so the slot is widened to 1 px so that contains()
			// can match.
			int rectLeft = (int) (mLeft + i * unitTime);
			int rectRight = (int) (rectLeft + unitTime);
			if (rectLeft == rectRight) {
				rectRight += 1;
			}
			rects[i] = new Rect(rectLeft, mTopPrice, rectRight, mBottomVolume);
		}
		
		// The path is closed down to mBottomTime and painted at alpha 85 of 255 under the price
		// line.
		filled.lineTo(endX, mBottomTime);//结束填充坐标点
		filled.close();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mContext.getResources().getColor(R.color.filled));
		paint.setAlpha(85);
		canvas.drawPath(filled, paint);
		
	}

	/**
	 * Maps a price to a y coordinate by its distance below maxPrice. Example: startY 100, maxPrice
	 * 10.5, price 10 and density 40 give 100 + 0.5 * 40 = 120.
	 */
	public static float yPt(double price, double maxPrice, double density,
			float startY) {
		return (float) (startY + (maxPrice - price) * density);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float locationX = event.getX();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!isNoData) {

				// A touch right of the slot after mMaxPosition clamps to the last data index.
				if (isInvalidateArea(locationX)) {// 超出数据范围时显示最后一个数据
					if (mMaxPosition >= 0) {
						drawTiny(mMaxPosition);
					}
				} else {
					for (int i = 0; i < rects.length; i++) {
						if (rects[i] != null
								&& rects[i].contains((int) locationX,
										(int) event.getY())) {
							drawTiny(i); // 有效数据
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release hides the crosshair, parks location on the last data index (0 when there is
			// none), redraws and notifies landHandler.
			drawTiny = false;
			if (mMaxPosition < 0) {// 没有一个数据
				location = 0;
			} else {
				location = mMaxPosition;
			}
			postInvalidate();
			sendHideMessageToLand();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isNoData) {
				if (isInvalidateArea(locationX)) {// 超出数据范围时显示最后一个数据
					if (mMaxPosition >= 0) {
						drawTiny(mMaxPosition);
					}
				} else {
					for (int i = 0; i < rects.length; i++) {
						if (rects[i] != null
								&& rects[i].contains((int) locationX,
										(int) event.getY())
								&& !"5".equals(stockState)) {
							drawTiny(i);
						}
					}
				}
			}
			break;
		}

		return true;
	}

	/**
	 * Example: mLeft 20, mWidthTime 500, Units_Time 100 and mMaxPosition 9 give a threshold of 20
	 * + 10 * 5 = 70.
	 */
	private boolean isInvalidateArea(float locationX) {
		float unitTime = (float) mWidthTime / Units_Time;
		return locationX > mLeft + (mMaxPosition + 1) * unitTime;
	}

	/**
	 * postInvalidate requests a redraw from any thread; showUpper is the parent's hook for the
	 * legend.
	 */
	private void drawTiny(int index) {
		location = index;
		drawTiny = true;
		postInvalidate();
		showUpper();
	}

	private final int Hide_Upper_Kline = 400;
	private final int Hide_Upper_Timing = 401;

	/**
	 * Replaces the handler created with the view, so later release messages go to the caller's
	 * handler.
	 */
	public void setLandHandler(Handler handler) {
		this.landHandler = handler;
	}

	/**
	 * Builds a fresh Message with what 401 each call and delivers it through landHandler via
	 * setTarget and sendToTarget.
	 */
	private void sendHideMessageToLand() {
		Message msg = new Message();
		msg.what = Hide_Upper_Timing;
		msg.setTarget(landHandler);
		msg.sendToTarget();
	}

	private void sendShowMessageToLand() {
		Message msg = new Message();
		msg.what = Hide_Upper_Timing;
		msg.setTarget(landHandler);
		msg.sendToTarget();
	}
}
