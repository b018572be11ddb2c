/*
 * Shows a candlestick (K-line) chart for one security code. A ChartThread loads bars from the web
 * or the local DAO into klineList, initInfos turns them into parallel temp arrays (tempDayInfos
 * plus dates, turnover and change), and setTempDataToMember copies a window of those arrays into
 * the protected m* fields and axis labels before postInvalidate. Background work (the initial
 * load, the adjusted-price pass, the zoom wait and the ExpandCacheTask prefetch) posts its results
 * to klineHandler, which updates flags, buttons and the drawn window. The window is addressed from
 * the right: imgRightLocation counts hidden bars to the right of it, Units_DayK and daysCount give
 * its width, and zoomOutCount steps that width in multiples of defaultDays. When the right
 * checkbox is on, adjusted prices are built in tempRightInfos and the window is copied from there
 * instead, while doingFresh and operating block new loads and zooms until the current one
 * finishes.
 */
package com.quadera.ui.stock.chart;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.bean.KlineBean;
import com.quadera.bean.StockRightBean;
import com.quadera.constant.ChartType;
import com.quadera.dao.impl.StockChartDao;
import com.quadera.dao.impl.StockChartImpl;
import com.quadera.util.OpeOption;
import com.quadera.util.UtilTool;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class KlineChart extends RelativeLayout {
	private Context mContext;
	
	final int Units_Time = 240; 
	Paint mPaintRect = new Paint();
	Paint mPaintSolidLine = new Paint();
	Paint mPaintLine = new Paint();
	Paint mPaintCharacter = new Paint();
	Paint mPaintDotLine = new Paint();
	Paint mPaintVolume = new Paint();
	/**
	 * Two-decimal format used for most price rounding: computePreRightPrice,
	 * computeEnoughEachValue, the A/B moving averages and the slide readout all pass values
	 * through it, so adjusted prices end up rounded to 0.01.
	 */
	final DecimalFormat df = new DecimalFormat("##0.00");
	/**
	 * Three-decimal format applied to small moving averages on E and N codes, where two decimals
	 * would lose too much of a value below 0.5 or 1.0.
	 */
	final DecimalFormat dfAverage = new DecimalFormat("##0.000");
	protected double mMinPrice;
	protected double mMaxPrice;
	protected double mMaxVolume;
	protected boolean mIsDraw = false;
	protected boolean mIsShow = true;
	protected String[] mDates;
	/**
	 * Default row counts for the price and volume axes; initContext replaces both from integer
	 * resources, and computeLeftPrices and computeLeftVolumes reallocate their label arrays at the
	 * current counts.
	 */
	protected int rowNoPrice = 5;
	protected int rowNoVolume = 3;
	protected boolean drawTiny = false;
	/**
	 * Index into the m* arrays of the bar whose values are reported to the listener;
	 * setTempDataToMember and ClearTiny reset it to daysCount - 1, the rightmost drawn bar.
	 */
	protected int location = 0;
	protected String[] prices = new String[rowNoPrice];
	private String[] tempPrices = new String[rowNoPrice];
	private int[] tempWidthVolumes = new int[rowNoVolume];
	/**
	 * Allocated at the window width by initMember, doZoomIn and zoomOut, then handed from
	 * tempRects to rects in setTempDataToMember; this class never fills the entries.
	 */
	protected Rect[] rects;
	private Rect[] tempRects;
	protected String[] volumes = new String[rowNoVolume];
	private String[] tempVolumes = new String[rowNoVolume];
	protected int[] widthVolumes = new int[rowNoVolume];
	/**
	 * Width of the drawn window in bars. It only changes when setTempDataToMember copies
	 * tempUnits_Dayk into it, so a zoom takes effect when its ZoomUpdate message is handled.
	 */
	protected int Units_DayK = 30;
	private int tempUnits_Dayk = 30;
	/**
	 * Drawn window, one column per bar from left to right: row 0 high, 1 low, 2 open, 3 close, 4
	 * volume, 5 to 7 the 5, 10 and 20 bar moving averages, the same row layout as tempDayInfos and
	 * tempRightInfos.
	 */
	protected double[][] mDayInfos = new double[8][Units_DayK];
	protected String mToday;
	private Rect rect = new Rect();
	protected float textsize_time_kline;
	
	/**
	 * Change and change percent recomputed from adjusted closes, used instead of tempZde and
	 * tempZdf while isPreRight is on.
	 */
	private double[] tempRightZdf = new double[Units_DayK], tempRightZde = new double[Units_DayK];
	
	protected View dayBar;
	/**
	 * daysCount is the number of bars actually copied into the window, which can be smaller than
	 * Units_DayK; imgRightLocation is how many loaded bars lie to the right of the window, 0
	 * meaning the newest bar is drawn.
	 */
	protected int daysCount, imgRightLocation;
	private int tempDaysCount = 0;
	protected int lastSpan, nowSpan;
	private String[] tempDates;
	/**
	 * Every loaded bar in the row layout of mDayInfos, oldest at index 0; the window is a slice of
	 * these columns chosen by imgRightLocation.
	 */
	protected double[][] tempDayInfos = new double[8][Units_DayK];
	/**
	 * Loaded bars in list order: initInfos puts list index 0 in the rightmost array slot, so the
	 * arrays run in reverse of this list. ExpandCacheTask appends to the end and doWebKline
	 * inserts at index 0.
	 */
	private List<KlineBean> klineList;

	protected TextView refreshText;
	protected double[] mHsls = new double[Units_DayK], zdf = new double[Units_DayK], zde = new double[Units_DayK];
	private double[] tempHsls = new double[Units_DayK], tempZdf = new double[Units_DayK], tempZde = new double[Units_DayK];
	private String[] tempRightStates = new String[Units_DayK];
	protected String[] rightStates = new String[Units_DayK];
	private double[][] tempRightInfos = new double[8][Units_DayK];
	/**
	 * Unit label shown on the volume axis when the largest volume is below 100, so no scaling is
	 * applied.
	 */
	private String shou;
	protected String mCode;
	
	protected boolean isPreRight = false;
	/**
	 * Events collected while walking bars from right to left; each bar further left is adjusted by
	 * every event found to its right.
	 */
	List<StockRightBean> stockRightBeans;
	/**
	 * Cache of the code's right events, filled by ExcludeRightThread or by findPreFactor's network
	 * fallback and reused by later passes.
	 */
	private List<StockRightBean> rights;
	/**
	 * Read without a null check in initContext, so it has to be assigned before the first getData
	 * call reaches initContext.
	 */
	protected SharedPreferences klineConfigPre;
	
	protected CheckBox rightCheckBox = null;
	
	/**
	 * isStock is false for index codes and hides the adjust option; isOption switches loading to
	 * database-first and makes addOptional's saved bars the source.
	 */
	protected boolean isStock = true;
	protected boolean isOption = false;
	
	/**
	 * Scale factor that computeLeftVolumes picks for the volume axis; raw volumes divided by it
	 * give the numbers printed in the labels.
	 */
	protected double divisor = 0.0;
	/**
	 * Set while a load or adjusted pass is running; getData ignores new requests and the zoom
	 * buttons show a wait toast until hideProgressBar or SHOW_NODATA clears it.
	 */
	protected boolean doingFresh = false;
    protected double unit = 0.0;
    
    /**
     * Once true, no more older bars are requested: doCache, doCacheMore and zoomOut read it to
     * stop prefetching and to tell a short history from one still loading.
     */
    boolean hasAll = false;
   
	/**
	 * Turns the adjusted-price mode on and off. Checking sends SHOW_PROGRESSBAR and
	 * Do_ExcludeRight to the handler, then computes in the background; unchecking redraws the
	 * current window from the unadjusted arrays.
	 */
	class OnRightCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				doingFresh = true;
				klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
				klineHandler.sendEmptyMessage(Do_ExcludeRight);
				// isPreRight must be set before the thread starts, because getStockRights returns
				// null and computeRightInfo skips event lookup while it is false.
				isPreRight = true;
				new Thread(new ExcludeRightThread(mCode)).start();
			} else {
				isPreRight = false;
				sendCancelExcludeRightMessage();
			}
		}
	} 
	

	/**
	 * Loads the code's events once and reuses them; with no events at all it posts No_RightInfos,
	 * whose toast unchecks the box again.
	 */
	class ExcludeRightThread implements Runnable {
		private String threadcode = null;

		public ExcludeRightThread(String code) {
			threadcode = code;
		}

		@Override
		public void run() {
			if (rights != null && rights.size() > 0) {
				computeRightInfo(threadcode);
			} else {
				rights = getStockRights(threadcode, "");
				if (rights != null && rights.size() > 0) {
					computeRightInfo(threadcode);
				} else {
					klineHandler.sendEmptyMessage(No_RightInfos);
				}
			}
		}
	}

	/**
	 * Builds tempRightInfos from tempDayInfos for the bars at and left of the window's right edge,
	 * walking leftward so each bar is adjusted by events found on newer bars. Bars to the right of
	 * the window are copied unchanged, then change values are recomputed from the adjusted closes
	 * and Show_ExcludeRight is posted.
	 */
	public void computeRightInfo(String code) {
		// Slot of the rightmost drawn bar, e.g. 200 columns with imgRightLocation 10 gives 189.
		int rightIndex = tempDayInfos[0].length - imgRightLocation -1;
		// Starts with no events, so the rightmost drawn bar keeps its own prices.
		stockRightBeans = null;
		for (int j = rightIndex; j >= 0; j --) {
			tempRightInfos[0][j] = computePreRightPrice(tempDayInfos[0][j],stockRightBeans);
			tempRightInfos[1][j] = computePreRightPrice(tempDayInfos[1][j],stockRightBeans);
			tempRightInfos[2][j] = computePreRightPrice(tempDayInfos[2][j],stockRightBeans);
			tempRightInfos[3][j] = computePreRightPrice(tempDayInfos[3][j],stockRightBeans);
			// The event found on bar j is added after bar j's prices are set, so it only affects
			// bars to its left; for weekly or monthly bars repairRightInfo first rebuilds bar j
			// from day bars.
			if (isPreRight) {
				if (tempRightStates[j] != null && !tempRightStates[j].equals(ChartType.CQCX_NO)) {
					StockRightBean stockRightBean = findPreFactor(tempDates[j],j > 0 ? tempDates[j - 1] : null,code,chartType);
					if (stockRightBean != null) {
						repairRightInfo(stockRightBean.getCode(),stockRightBean,tempDates[j],j,stockRightBeans);
						if(stockRightBeans != null) {
							stockRightBeans.add(stockRightBean);
						} else {
							stockRightBeans = new ArrayList<StockRightBean>();
							stockRightBeans.add(stockRightBean);
						}
					}
				}
			}
		}
		
		// Bars right of the window get unadjusted prices and averages.
		for (int i = rightIndex + 1, size = tempRightInfos[0].length - 1; i <= size; i++) {
			tempRightInfos[0][i] = tempDayInfos[0][i];
			tempRightInfos[1][i] = tempDayInfos[1][i];
			tempRightInfos[2][i] = tempDayInfos[2][i];
			tempRightInfos[3][i] = tempDayInfos[3][i];
			tempRightInfos[5][i] = tempDayInfos[5][i];
			tempRightInfos[6][i] = tempDayInfos[6][i];
			tempRightInfos[7][i] = tempDayInfos[7][i];
		}
		
		// Change is the close minus the previous close, and its percent is taken over the previous
		// close: closes 10.00 then 10.50 give 0.50 and 5.0; slot 0 has no neighbour and keeps its
		// old values.
		for (int j = 1, size = tempRightInfos[0].length; j < size; j ++) {
			tempRightZde[j] = tempRightInfos[3][j] - tempRightInfos[3][j - 1];
			if (tempRightInfos[3][j - 1] != 0.0) {
				tempRightZdf[j] = (tempRightZde[j] * 100.0) / tempRightInfos[3][j - 1];
			}		
		}
		
		sendShowExcludeRightMessage();
	}

	/**
	 * Posts Cancel_ExcludeRight with the current window bounds so the handler recopies it from the
	 * unadjusted arrays; e.g. 40 columns, imgRightLocation 0 and width 30 give 10 to 39.
	 */
	public void sendCancelExcludeRightMessage() {
		int totalCount = tempDayInfos[0].length;
		Message msg = new Message();
		msg.what = Cancel_ExcludeRight;
		int tempStart =  totalCount - imgRightLocation - Units_DayK;
		// A history shorter than the window would give a negative left edge.
		if (tempStart < 0) {
			tempStart = 0;
		}
		msg.arg1 = tempStart;
		msg.arg2 = totalCount - imgRightLocation - 1;
		klineHandler.sendMessage(msg);
	}

	/**
	 * Prefetches up to CacheCount older bars in the background. The result waits in cacheKlines
	 * until doCache merges it, and the caching flag keeps Cache_Start from launching a second task
	 * meanwhile.
	 */
	class ExpandCacheTask extends AsyncTask<Integer, Integer, List<KlineBean>>{

		@Override
		protected List<KlineBean> doInBackground(Integer... params) {
			int count = params[0];
			// Set on the worker thread; onPostExecute and onCancelled clear it, and the zoom wait
			// thread polls it.
			caching = true;
			// The database read starts one before the point of the last bar in klineList, so the
			// batch continues from where the loaded bars end.
			List<KlineBean> cacheKlines = stockChartDao.getKlinesFromDB(mCode, chartType, 0, klineList.get(klineList.size() - 1).getPoint() - 1, count);
			if (cacheKlines != null && !cacheKlines.isEmpty()) {
				int ksize = cacheKlines.size();
				// When the database holds fewer than count bars, the remainder is requested from
				// the web and appended; an empty web answer sets hasAll.
				if (ksize < count) {
					List<KlineBean> list = stockChartDao.getKlinesHistoryFromWeb(mCode, chartType, count - ksize, 0);
					if (list != null && !list.isEmpty()) {
						cacheKlines.addAll(list);
						if (cacheKlines.size() < count - ksize) {
							hasAll = true;
						}
					} else {
						hasAll = true;
					}
				}
			} else {
				// With nothing in the database the whole batch comes from the web, and a null or
				// short answer sets hasAll so no further batches are requested.
				cacheKlines = stockChartDao.getKlinesHistoryFromWeb(mCode, chartType, count, 0);
				if (cacheKlines == null || (cacheKlines != null&&cacheKlines.size()<count)) {
					hasAll = true;
				}
			}
			return cacheKlines;
		}
		
		@Override
		protected void onPostExecute(List<KlineBean> result) {
			// Runs on the UI thread. The batch is added to cacheKlines for the next doCache and to
			// klineList, whose last entry sets the start point of the next prefetch.
			if (cacheKlines == null) {
				cacheKlines = new ArrayList<KlineBean>();
			}
			if (result != null && !result.isEmpty()) {
				cacheKlines.addAll(result);
				klineList.addAll(cacheKlines);
			}
			caching = false;
			klineHandler.sendEmptyMessage(HIDE_PROGRESSBAR);
		}
		
		@Override
		protected void onCancelled() {
			caching = false;
			super.onCancelled();
		}
	}
	
	/**
	 * Makes sure at least 19 bars lie left of excludeLocation before averaging, fetching four
	 * times the shortfall: excludeLocation 15 requests (19 - 15) * 4 = 16 bars, and the returned
	 * count shifts the location right.
	 */
	private void reComputeRightInfoMaValues(String code,int excludeLocation) {
		if (excludeLocation < 19) {
			int addDays = 19 - excludeLocation;
			addDays *= 4;
			excludeLocation = expandTempInfos(code,addDays,excludeLocation);
		}
		computeRightInfoMaValues(excludeLocation,20,10,5);
	}

	/**
	 * Recomputes the adjusted moving averages around lastExcludeLocation. Each average with enough
	 * bars to its left (more than maType - 1) gets a full window; the others are zeroed by
	 * computeNotEnoughEachValue.
	 */
	private void computeRightInfoMaValues(int lastExcludeLocation,int maxMa,int middleMa,int minMa) {
		int leftSpan_maxSpan = maxMa - 1;
		int leftSpan_middleSpan = middleMa - 1;
		int leftSpan_minSpan = minMa - 1;
		// Location 25 takes the first branch for all three averages; 15 zeroes MA20 and averages
		// the other two; 7 zeroes MA20 and MA10.
		if (lastExcludeLocation > (maxMa - 1)) {
			int left_MaxMa_Start = lastExcludeLocation - leftSpan_maxSpan;
			computeEnoughEachValue(left_MaxMa_Start, lastExcludeLocation, maxMa, 7);
			 
			int left_MiddleMa_Start = lastExcludeLocation - leftSpan_middleSpan;
			computeEnoughEachValue(left_MiddleMa_Start, lastExcludeLocation, middleMa, 6);
			
			int leftSpan_MinMa_Start = lastExcludeLocation - leftSpan_minSpan;
			computeEnoughEachValue(leftSpan_MinMa_Start, lastExcludeLocation, minMa, 5);
		} else if (lastExcludeLocation > (middleMa - 1)) {
			computeNotEnoughEachValue(0, lastExcludeLocation, maxMa, 7);
			
			int left_MiddleMa_Start = lastExcludeLocation - leftSpan_middleSpan;
			computeEnoughEachValue(left_MiddleMa_Start, lastExcludeLocation, middleMa, 6);
			
			int leftSpan_MinMa_Start = lastExcludeLocation - leftSpan_minSpan;
			computeEnoughEachValue(leftSpan_MinMa_Start, lastExcludeLocation, minMa, 5);
		} else if (lastExcludeLocation > (minMa - 1)) {
			computeNotEnoughEachValue(0, lastExcludeLocation, maxMa, 7);
			computeNotEnoughEachValue(0, lastExcludeLocation, middleMa, 6);
			
			int leftSpan_MinMa_Start = lastExcludeLocation - leftSpan_minSpan;
			computeEnoughEachValue(leftSpan_MinMa_Start, lastExcludeLocation, minMa, 5);
		} else {
			computeNotEnoughEachValue(0, lastExcludeLocation, maxMa, 7);
			computeNotEnoughEachValue(0, lastExcludeLocation, middleMa, 6);
			computeNotEnoughEachValue(0, lastExcludeLocation, middleMa, 5);
		}
	}

	/**
	 * Zeroes the first maType slots of the given row, marking averages that lack enough earlier
	 * bars.
	 */
	private void computeNotEnoughEachValue(int leftStart,int lastExcludeLocation, int maType,int index) {
		for (int j = leftStart; j < maType; j ++) {
			tempRightInfos[index][j] = 0.0;
		}
	}

	/**
	 * Computes up to maType averages of adjusted closes, starting at lastExcludeLocation, but
	 * never past the last column.
	 */
	private void computeEnoughEachValue(int leftStart, int lastExcludeLocation, int maType,int index) {
		int MAX_Location = tempRightInfos[0].length - 1;
		int span = MAX_Location - lastExcludeLocation;
		int count = 0;
		// With 30 columns and lastExcludeLocation 26 the span is 3, so only slots 26 to 28 are
		// updated even for a 20 bar average.
		if (span > maType) {
			count = maType;
		} else {
			count = span;
		}
		
		for (int i = 0; i < count; i ++) {
			double sum = 0.0;
			// Each average covers the maType closes ending at lastExcludeLocation + i: for maType
			// 5, leftStart 26 and lastExcludeLocation 30, the first pass sums columns 26 to 30 and
			// stores the result at 30.
			for (int j = leftStart + i; j <= lastExcludeLocation + i; j ++) {
				sum += tempRightInfos[3][j];
			}
			tempRightInfos[index][lastExcludeLocation + i] = Double.parseDouble(df.format(sum/maType));
		}
	}
	
	/**
	 * Fetches addDays more bars from the web, appends them to klineList and rebuilds the temp
	 * arrays from them; on an empty answer the location is returned unchanged.
	 */
	private int expandTempInfos(String code, int addDays, int excludeLocation) {
		List<KlineBean> klines = stockChartDao.getKlinesHistoryFromWeb(code, chartType, addDays,0);
		if (klines != null && klines.size() > 0) {
			klineList.addAll(klines);
			excludeLocation += klines.size();
			expandInfos(klines);
		}
		return excludeLocation;
	}

	/**
	 * Reallocates every temp array at the batch size, capped at 180, and fills them from klines
	 * alone, newest list entry in the rightmost slot. It returns false when a weekly or monthly
	 * repair could not get its day bars.
	 */
	private boolean expandInfos(List<KlineBean> klines) {
		boolean excludeRightResult = true;
		int size = klines.size();
		// A batch of 200 gives 180 columns; the loop stops once j drops below 0, so list entries
		// past 180 are not copied.
		int length = (size <= 180) ? size : 180;
		tempDayInfos = new double[8][length];
		tempRightInfos = new double[8][length];
		
		tempDates = new String[length];
		tempRightStates = new String[length];
		tempHsls = new double[length];
		tempZde = new double[length];
		tempZdf = new double[length];
		tempRightZde = new double[length];
		tempRightZdf = new double[length];
		
		int j = length - 1;
		DecimalFormat df5 = new DecimalFormat("#0.00000");
		for (int i = 0; i < size && j >= 0; i ++) {
			KlineBean klineBean = klines.get(i);
			tempDayInfos[0][j] = klineBean.getHighPrice();
			tempDayInfos[1][j] = klineBean.getLowPrice();
			tempDayInfos[2][j] = klineBean.getOpenPrice();
			tempDayInfos[3][j] = klineBean.getClosePrice();
			tempDayInfos[4][j] = klineBean.getTurnoverVolume();

			double sum5 = 0.0;
			if ((size - j) >= 5) {
				for (int k1 = j; k1 < (j + 5); k1 ++) {
					sum5 += klines.get(k1).getClosePrice();
				}
			}

			double sum10 = 0.0;
			if ((size - j - 5) >= 5) {
				sum10 = sum5;
				for (int k2 = j + 5; k2 < (j + 10); k2 ++) {
					sum10 += klines.get(k2).getClosePrice();
				}
			}

			double sum20 = 0.0;			
			if ((size - j - 10) >= 10) {
				sum20 = sum10;
				for (int k3 = j + 10; k3 < (j + 20); k3 ++) {
					sum20 += klines.get(k3).getClosePrice();
				}
			}

			double ma5Value, ma10Value, ma20Value;
			// The first letter of the code picks the rounding: A and B round averages to two
			// decimals, other codes to five, and E and N then move to two or three decimals on
			// either side of 0.5 or 1.0.
			if (mMarket.equals("A")||mMarket.equals("B")) {
				ma5Value = Double.valueOf(df.format(sum5 / 5));
				ma10Value = Double.valueOf(df.format(sum10 / 10));
				ma20Value = Double.valueOf(df.format(sum20 / 20));
			} else {
				ma5Value = Double.valueOf(df5.format(sum5 / 5));
				ma10Value = Double.valueOf(df5.format(sum10 / 10));
				ma20Value = Double.valueOf(df5.format(sum20 / 20));
					if (mMarket.equals("E")) {
						if (ma5Value >= 0.5) {
							ma5Value = Double.valueOf(df.format(ma5Value));
						} else if(ma5Value > 0.0){
							ma5Value = Double.valueOf(dfAverage.format(ma5Value));
						}
						if (ma10Value >= 0.5) {
							ma10Value = Double.valueOf(df.format(ma10Value));
						} else if(ma5Value > 0.0){
							ma10Value = Double.valueOf(dfAverage.format(ma10Value));
						}
						if (ma20Value >= 0.5) {
							ma20Value = Double.valueOf(df.format(ma20Value));
						} else if(ma5Value > 0.0){
							ma20Value = Double.valueOf(dfAverage.format(ma20Value));
						}
					} else if (mMarket.equals("N")){
						if (ma5Value >= 1.0) {
							ma5Value = Double.valueOf(df.format(ma5Value));
						} else if(ma5Value > 0.0){
							ma5Value = Double.valueOf(dfAverage.format(ma5Value));
						}
						if (ma10Value >= 1.0) {
							ma10Value = Double.valueOf(df.format(ma10Value));
						} else if(ma5Value > 0.0){
							ma10Value = Double.valueOf(dfAverage.format(ma10Value));
						}
						if (ma20Value >= 1.0) {
							ma20Value = Double.valueOf(df.format(ma20Value));
						} else if(ma5Value > 0.0){
							ma20Value = Double.valueOf(dfAverage.format(ma20Value));
						}
					}
			}
			

			tempDayInfos[5][i] = ma5Value;
			tempDayInfos[6][i] = ma10Value;
			tempDayInfos[7][i] = ma20Value;

			tempHsls[j] = klineBean.getTurnoverRate();
			tempDates[j] = klineBean.getTradingDay();
			tempRightStates[j] = klineBean.getCqcx();
			// In adjusted mode, bars left of an event found earlier in this batch get adjusted
			// prices; otherwise the adjusted row just mirrors the raw one.
			if (isPreRight && stockRightBeans != null && stockRightBeans.size() > 0) {
				tempRightInfos[0][j] = computePreRightPrice(klineBean.getHighPrice(),stockRightBeans);
				tempRightInfos[1][j] = computePreRightPrice(klineBean.getLowPrice(),stockRightBeans);
				tempRightInfos[2][j] = computePreRightPrice(klineBean.getOpenPrice(),stockRightBeans);
				tempRightInfos[3][j] = computePreRightPrice(klineBean.getClosePrice(),stockRightBeans);
				tempRightInfos[4][j] = tempDayInfos[4][j];
			} else {
				tempRightInfos[0][j] = tempDayInfos[0][j];
				tempRightInfos[1][j] = tempDayInfos[1][j];
				tempRightInfos[2][j] = tempDayInfos[2][j];
				tempRightInfos[3][j] = tempDayInfos[3][j];
				tempRightInfos[5][j] = tempDayInfos[5][j];
				tempRightInfos[6][j] = tempDayInfos[6][j];
				tempRightInfos[7][j] = tempDayInfos[7][j];
				tempRightInfos[4][j] = tempDayInfos[4][j];
			}

			// The previous bar's date is the next list entry, since the list runs opposite to the
			// array; the last entry has none, and findPreFactor then falls back to the start of
			// its year.
			if (isPreRight && !klineBean.getCqcx().equals(ChartType.CQCX_NO)) {
				StockRightBean stockRightBean = findPreFactor(tempDates[j], i < (size - 1) ? klines.get(i + 1).getTradingDay() : null, klineBean.getCode(),chartType);
				if (stockRightBean != null) {
					boolean result = repairRightInfo(stockRightBean.getCode(), stockRightBean,tempDates[j],j,stockRightBeans);
					if (!result) {
						excludeRightResult = false;
					}
					if (stockRightBeans != null) {
						stockRightBeans.add(stockRightBean);
					} else {
						stockRightBeans = new ArrayList<StockRightBean>();
						stockRightBeans.add(stockRightBean);
					}
				}
			}
			j --;
		}
		return excludeRightResult;
	}
	
	/**
	 * Callback for the slide readout: slideData gets formatted prices, change and date of the
	 * selected bar, and maData its three averages as plain strings.
	 */
	public interface OnKLineChartI {
		public void slideData(String hi, String open, String low, String close,
				String change, String date);
		public void maData(String ma5,String ma10,String ma20);
	}
	
	public OnKLineChartI kLineChartI;
	
	public void setKlineChartI(OnKLineChartI kLineChartI) {
		this.kLineChartI = kLineChartI;
	}
	
	public OnKLineChartI getKlineChartI() {
		return kLineChartI;
	}


	private StockChartDao stockChartDao;
	/**
	 * Every constructor creates its own StockChartImpl from the given context; nothing else is set
	 * until getData runs.
	 */
	public KlineChart(Context context) {
		super(context);
		stockChartDao = new StockChartImpl(context);
	}

	public KlineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		stockChartDao = new StockChartImpl(context);
	}
	
	public KlineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		stockChartDao = new StockChartImpl(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Sets the window width before loading and derives the zoom step from it: units 60 gives
	 * zoomOutCount 60 / 30 - 1 = 1.
	 */
	public void getData(Context context, String code, String klinetype, String fttype, int units) {
		this.Units_DayK = units;
		zoomOutCount = (this.Units_DayK/defaultDays)- 1;
		getData(context, code, klinetype, fttype);
	}
	
	/**
	 * Starts a load unless one is running. With a code already drawn it reloads only for a
	 * different code; the first call, or one after a failed load, sets up the view and loads
	 * whatever code is passed.
	 */
	public void getData(Context context, String code, String klinetype, String fttype) {
		mKlineType = klinetype;
		if (!doingFresh) {
			isStock = !UtilTool.isIndex(code);
			chartType = klinetype;
			if (mCode != null && !isNoData) {				
				if (!code.equals(mCode)) {
					hideIndexPanel();
					// Clears state from the previous code before the new load starts: pending
					// cache, klineList and the running ChartThread.
					mIsDraw = false;//绘图内容清空过程中哪些地方不能响应事件
					this.doingFresh = true;
					if (cacheKlines != null) {
						cacheKlines.clear();
					}
					klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					if (chartThread != null) {
						chartThread.shutdown();
					}
					klineList = new ArrayList<KlineBean>();
					chartThread = new ChartThread(code, klinetype, Units_DayK);
					new Thread(chartThread).start();
				}
			} else {
				initContext(context);
				// Nothing is loaded while the keyguard is in restricted input mode; mCode is still
				// recorded below, so a later call for the same code goes through the first branch.
				KeyguardManager keyGuardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
				if(!keyGuardManager.inKeyguardRestrictedInputMode()){
					doingFresh = true;
					klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					if (chartThread != null) {
						chartThread.shutdown();
					}
					klineList = new ArrayList<KlineBean>();
					chartThread = new ChartThread(code, klinetype, Units_DayK);
					new Thread(chartThread).start();
				}
				// The indicator type restored from preferences in initContext becomes the current
				// one.
				ftType = last_index;
			}
			mCode = code;
			// mMarket, the code's first letter, drives the rounding in initInfos, expandInfos and
			// getSlideData.
			if (!UtilTool.isNull(code)) {
				mMarket = code.substring(0, 1);				
			}
		}
	}
	
	/**
	 * Saves the loaded bars to the database and makes later loads read from it first.
	 */
	public void addOptional() {
		if (klineList != null && !klineList.isEmpty()) {
			stockChartDao.addKlineToDB(klineList);
			isOption = true;
		}
	}
	
	/**
	 * Only acts after a failed load: restarts ChartThread for the same code and type and hides the
	 * refresh text.
	 */
	public void refresh() {
		if (isNoData) {
			doingFresh = true;
			klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
			if (chartThread != null) {
				chartThread.shutdown();
			}
			chartThread = new ChartThread(mCode, chartType, Units_DayK);
			new Thread(chartThread).start();
			hideRefresh();
		}
	}
	
	/**
	 * One-time view setup: axis row counts and text size from resources, zoom buttons, the saved
	 * indicator choice and the refresh text's click handler. The refresh text must exist in the
	 * layout, since it is used without a null check.
	 */
	private void initContext(Context context) {
		mIsShow = true;
		mContext = context;
		shou = "0";
		Resources resource = context.getResources();
		textsize_time_kline = mContext.getResources().getDimension(R.dimen.textsize_time_kline);
		rowNoPrice = resource.getInteger(R.integer.kline_price_row_no);
		rowNoVolume  = resource.getInteger(R.integer.kline_volume_row_no);
		
		initZoomButtons();
		// FT_ZB1 is the default; only FT_ZB2 and FT_ZB3 change the checked radio button.
		last_index = klineConfigPre.getString("Local_Kline_FTIndex", ChartType.FT_ZB1);
		if (indexPanel != null) {
			if (last_index.equals(ChartType.FT_ZB2)) {
				indexPanel.check(R.id.index_macd);
			} else if (last_index.equals(ChartType.FT_ZB3)) {
				indexPanel.check(R.id.index_kdj);
			}
		}
		refreshText = (TextView)findViewById(R.id.kline_chart_refresh);
		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}
	
	/**
	 * Hooks both zoom buttons to one listener and disables zoom in, since zoomOutCount starts at
	 * its minimum.
	 */
	private void initZoomButtons() {
		zoomOnclickListener = new ZoomOnclickListener();
		zoomIn = (ImageView)findViewById(R.id.button_zoom_in);
		if (zoomIn != null) {
			zoomIn.setOnClickListener(zoomOnclickListener);
		}
		zoomOut = (ImageView)findViewById(R.id.button_zoom_out);
		if (zoomOut != null) {
			zoomOut.setOnClickListener(zoomOnclickListener);
		}
		klineHandler.sendEmptyMessage(ZoomIn_un);
	}
	
	/**
	 * Handles both zoom buttons. Zoom in needs zoomOutCount above 0 and zoom out needs it below
	 * ZoomOutMax; otherwise the matching disable message is sent. While loading or mid-zoom a
	 * click only shows the wait toast.
	 */
	class ZoomOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!doingFresh&&!operating){
				if(v.getId()==R.id.button_zoom_in){
					if (zoomOutCount > 0) {
						operating = true;
						// Target width after zooming in is zoomOutCount * 30: from step 2 the
						// window shrinks from 90 to 60 bars.
						int count = (zoomOutCount - 1) * defaultDays + defaultDays;
						doZoomIn(count,ZoomType_Button_Click);
					} else {
						sendZoomUnMessage(ZoomIn_un,ZoomType_Button_Click);
					}
				} else if(v.getId()==R.id.button_zoom_out){
					if (zoomOutCount < ZoomOutMax) {
						operating = true;
						// Target width after zooming out is (zoomOutCount + 2) * 30: from step 1
						// the window grows from 60 to 90 bars.
						int count = (zoomOutCount + 1) * defaultDays + defaultDays;
						doZoomOut(count,ZoomType_Button_Click);
					} else {
						sendZoomUnMessage(ZoomOut_un,ZoomType_Button_Click);
					}
				}
			}else{
				if (mIsShow) {
					klineHandler.sendEmptyMessage(Doing_Waiting);
				}
			}
		}
	}
	
	/**
	 * Background load of one code and bar type. Results go into the shared klineList and temp
	 * arrays, and End_Init tells the handler to draw.
	 */
	class ChartThread implements Runnable {
		/**
		 * Checked only once when run starts, so shutdown stops a thread that has not started its
		 * load but not one already inside it.
		 */
		private boolean flag = false;
		private String threadCode;
		private String klinetype;
		private int klineUnits = defaultDays;
		
		public ChartThread(String code, String klinetype) {
			threadCode = code;
			this.klinetype = klinetype;
		}
		
		public ChartThread(String code, String klinetype, int days) {
			this(code, klinetype);
			// Twenty extra bars are fetched so every drawn bar has 20 bars behind it for the MA20:
			// a 30 bar window asks for 50, and the leftmost drawn bar averages list entries 29 to
			// 48.
			this.klineUnits = days + 20;
		}
		
		public void run() {
			if (!Thread.currentThread().isInterrupted() && !flag) {
				doKline(threadCode, klinetype, klineUnits, 0, isOption);
			}
		}
	
		
		/**
		 * Without the database flag, bars come from the web, or SHOW_NODATA when there is no
		 * network. With it, stored bars are drawn first and a web request starting at the newest
		 * stored point then refreshes them.
		 */
		private void doKline(String code, String klineType, int count, int isPreRight,boolean isOption) {
			if (!isOption) {
				if(UtilTool.checkNetworkState(mContext)){
					doWebKline(code, klineType, 0, count, isPreRight, isOption);
				}else{
					klineHandler.sendEmptyMessage(SHOW_NODATA);
				}
			} else {
				List<KlineBean> klines = stockChartDao.getKlinesFromDB(code, klineType, isPreRight, 0, count);
				if (klines != null && klines.size() > 0) {
					klineList.addAll(klines);
					initInfos(klineUnits, klines);
					klineHandler.sendEmptyMessage(End_Init);
					klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
					
					// Passes the newest stored point as starttime, so doWebKline drops that bar
					// before inserting the web bars in front.
					doWebKline(code, klineType, klineList.get(0).getPoint(), 0, isPreRight,isOption);
				} else {
					doWebKline(code, klineType, 0, count, isPreRight,isOption);
				}
			}
		}
		
		/**
		 * On a non-empty answer the web bars go to the front of klineList, the arrays are rebuilt
		 * and End_Init draws them. An empty first load shows no data, while an empty refresh keeps
		 * the stored bars and still starts prefetching.
		 */
		private void doWebKline(String code, String klineType, int starttime, int count, int isPreRight,boolean isOption) {
			List<KlineBean> klines = stockChartDao.getKlinesFromWeb(code, klineType, count, isPreRight);
			if (klines != null && klines.size() > 0) {
				if (starttime > 0) {
					klineList.remove(0);										
				}
				klineList.addAll(0, klines);
				// Fewer bars than requested means there is not enough history to fill a wider
				// window, so the zoom buttons stay hidden.
				if (klines.size() < klineUnits) {
					isShowZoomButton = false;
				}
				initInfos(klineUnits, klineList);
				klineHandler.sendEmptyMessage(End_Init);				
				
				// A full answer starts prefetching older bars.
				if (klineList.size() < count) {
					//已经是最后一根，不需要再保存数据
					hasAll = true;
				} else {
					klineHandler.sendEmptyMessage(Cache_Start);
				}
				klineHandler.sendEmptyMessage(HIDE_PROGRESSBAR);
			} else {
				if (starttime == 0) {
					klineHandler.sendEmptyMessage(SHOW_NODATA);
				} else {
					klineHandler.sendEmptyMessage(Cache_Start);
					klineHandler.sendEmptyMessage(HIDE_PROGRESSBAR);
				}
			}
		}

		/**
		 * Only sets the flag read at the start of run.
		 */
		public void shutdown() {
			flag = true;
		}
	}

	/**
	 * 设置左侧价格标尺的值和对应的高度
	 * @param maxPrice  最高价
	 * @param minPrice 最低价
	 * @param tempVolume 最大成交量
	 */
	private void setPriceVolumeMacdKdj(double maxPrice, double minPrice, double tempVolume) {
		computeLeftPrices(maxPrice, minPrice);
		computeLeftVolumes(tempVolume);
	}

	/**
	 * Picks a scale for the largest visible volume, stores the unit label in slot 0 and the scaled
	 * maximum with one decimal in the top slot, and spaces the rest evenly. Label widths are
	 * measured with the axis text size for layout.
	 */
	private void computeLeftVolumes(double tempVolume) {
		tempVolumes = new String[rowNoVolume];
		tempWidthVolumes = new int[rowNoVolume];
		// A maximum of 2,500,000 takes the 1,000,000 branch: it becomes 25.0 with divisor 100000,
		// and with three rows the labels are the unit, 12.5 and 25.0.
		if (tempVolume >= 1000000000) {
			tempVolume = tempVolume / 100000000;
			divisor = 100000000.0;
			tempVolumes[0] = "亿";
		} else if (tempVolume >= 10000000) {
			tempVolume = tempVolume / 10000000; 
			divisor = 10000000.0;
			tempVolumes[0] = "千万";
		} else if (tempVolume >= 10000000) {
			tempVolume = tempVolume / 1000000;
			divisor = 1000000.0;
			tempVolumes[0] = "百万";
		} else if (tempVolume >= 1000000) {
			tempVolume = tempVolume / 100000;
			divisor = 100000.0;
			tempVolumes[0] = "十万";
		} else if (tempVolume >= 100000) {
			tempVolume = tempVolume / 10000;
			divisor = 10000.0;
			tempVolumes[0] = "万";
		} else if (tempVolume >= 10000) {
			tempVolume = tempVolume / 1000;
			divisor = 1000.0;
			tempVolumes[0] = "千";
		} else if (tempVolume >= 1000) {
			tempVolume = tempVolume / 100;
			divisor = 100.0;
			tempVolumes[0] = "百";
		} else if (tempVolume >= 100) {
			tempVolume = tempVolume / 10;
			divisor = 10.0;
			tempVolumes[0] = "十";
		} else {
			divisor = 1.0;
			tempVolumes[0] = shou;
		}
		mPaintCharacter.setTextSize(textsize_time_kline);
		mPaintCharacter.getTextBounds(tempVolumes[0], 0, tempVolumes[0].length(), rect);
		tempWidthVolumes[0] = rect.width();
		
		// Slot 0 holds the unit label, not a value, so the loop writes only the rows between it
		// and the top.
		double volumeUnit = tempVolume / (rowNoVolume - 1);
		DecimalFormat tempDF = new DecimalFormat("##0.0");
		
		tempVolumes[rowNoVolume - 1] = tempDF.format(tempVolume);
		mPaintCharacter.getTextBounds(tempVolumes[rowNoVolume - 1], 0, tempVolumes[rowNoVolume - 1].length(), rect);
		tempWidthVolumes[rowNoVolume - 1] = rect.width();
		for (int i = 1; i < rowNoVolume - 1; i++) {
			tempVolumes[i] = tempDF.format(i*volumeUnit);
			mPaintCharacter.getTextBounds(tempVolumes[i], 0, tempVolumes[i].length(), rect);
			tempWidthVolumes[i] = rect.width();
		}		
	}

	/**
	 * Builds rowNoPrice labels from minPrice up to maxPrice: with five rows, 10.00 to 12.00 gives
	 * a step of 0.5 and labels 10.00, 10.50, 11.00, 11.50, 12.00.
	 */
	private void computeLeftPrices(double maxPrice, double minPrice) {
		tempPrices = new String[rowNoPrice];
		double priceUnit = (maxPrice - minPrice) / (rowNoPrice - 1);
		DecimalFormat f = null;
		// Prices below 0.5 get three decimals and a step of at least 0.001; others two decimals
		// and at least 0.01.
		if (minPrice < 0.5) {
			f = setDecimalDigits("##0.000");
			if (priceUnit < 0.001) {
				priceUnit = 0.001;
			}
		} else {
			f = setDecimalDigits("##0.00");
			if (priceUnit < 0.01) {
				priceUnit = 0.01;
			}
		}
		//防止左侧两个相邻的价格相同
		if (priceUnit == 0.001||priceUnit == 0.01) {
			tempPrices[rowNoPrice - 1] = f.format(maxPrice);
			for (int i = 0; i < rowNoPrice-1; i ++) {
				tempPrices[rowNoPrice - 2 - i] = f.format(maxPrice - (i + 1) * priceUnit);
			}
			mMinPrice = Double.valueOf(tempPrices[0]);
			return;
		}
		tempPrices[0] = f.format(minPrice);
		tempPrices[rowNoPrice - 1] = f.format(maxPrice);
		
		for (int i = 1; i < rowNoPrice - 1; i++) {
			tempPrices[i] = f.format(i*priceUnit + minPrice);
		}
	}
	

	private DecimalFormat setDecimalDigits(String digit) {
		return new DecimalFormat(digit);
	}
	
	/**
	 * Reallocates every temp array at the window width days, dropping anything an earlier
	 * expandInfos added.
	 */
	private void initMember(int days) {
		tempUnits_Dayk = days;	
		tempDates = new String[tempUnits_Dayk];
		tempRects = new Rect[tempUnits_Dayk];
		tempDayInfos = new double[8][tempUnits_Dayk];
		tempRightStates = new String[tempUnits_Dayk];
		tempRightInfos = new double[8][tempUnits_Dayk];
		tempHsls = new double[tempUnits_Dayk];
		tempZdf = new double[tempUnits_Dayk];
		tempRightZdf = new double[tempUnits_Dayk];
		tempZde = new double[tempUnits_Dayk];
		tempRightZde = new double[tempUnits_Dayk];
	}

	/**
	 * Fills the temp arrays from list, with units being the fetched count including the 20 extra
	 * bars. List entry j goes into array slot tempDaysCount - 1 - j, and each bar's averages are
	 * taken over it and the entries after it in the list.
	 */
	private void initInfos(int units, List<KlineBean> list) {
		// With units 50 the arrays hold 30 slots; a list of 45 bars fills all 30, a list of 25
		// fills 25, starting from the left.
		initMember(units - 20);
		int size = list.size();
		size = size < units ? size : units;
		
		if (size > units - 20) {
			tempDaysCount = units - 20;
		} else {
			tempDaysCount = size;
		}
		
		// Adjustment restarts from the rightmost bar on every load.
		stockRightBeans = null;
		
		boolean computeZdf = false;
		DecimalFormat df5 = new DecimalFormat("#0.00000");
		for (int i = tempDaysCount - 1, j = 0; i >= 0; i--, j++) {
			KlineBean klineBean = list.get(j);
			tempDayInfos[0][i] = klineBean.getHighPrice();
			tempDayInfos[1][i] = klineBean.getLowPrice();
			tempDayInfos[2][i] = klineBean.getOpenPrice();
			tempDayInfos[3][i] = klineBean.getClosePrice();

			double sum5 = 0.0;
			// A bar with fewer than 5, 10 or 20 list entries from it to the end keeps that average
			// at 0, which setTempDataToMember later leaves out of the price range.
			if ((size - j) >= 5) {
				for (int k1 = j; k1 < (j + 5); k1++) {
					sum5 += list.get(k1).getClosePrice();
				}
			}

			double sum10 = 0.0;
			if ((size - j - 5) >= 5) {
				sum10 = sum5;
				for (int k2 = j + 5; k2 < (j + 10); k2++) {
					sum10 += list.get(k2).getClosePrice();
				}
			}

			double sum20 = 0.0;			
			if ((size - j - 10) >= 10) {
				sum20 = sum10;
				for (int k3 = j + 10; k3 < (j + 20); k3++) {
					sum20 += list.get(k3).getClosePrice();
				}
			}

			double ma5Value, ma10Value, ma20Value;
			// Same first-letter rounding rules as in expandInfos.
			if (mMarket.equals("A")||mMarket.equals("B")) {
				ma5Value = Double.valueOf(df.format(sum5 / 5));
				ma10Value = Double.valueOf(df.format(sum10 / 10));
				ma20Value = Double.valueOf(df.format(sum20 / 20));
			} else {
				ma5Value = Double.valueOf(df5.format(sum5 / 5));
				ma10Value = Double.valueOf(df5.format(sum10 / 10));
				ma20Value = Double.valueOf(df5.format(sum20 / 20));
					if (mMarket.equals("E")) {
						if (ma5Value >= 0.5) {
							ma5Value = Double.valueOf(df.format(ma5Value));
						} else if(ma5Value > 0.0){
							ma5Value = Double.valueOf(dfAverage.format(ma5Value));
						}
						if (ma10Value >= 0.5) {
							ma10Value = Double.valueOf(df.format(ma10Value));
						} else if(ma5Value > 0.0){
							ma10Value = Double.valueOf(dfAverage.format(ma10Value));
						}
						if (ma20Value >= 0.5) {
							ma20Value = Double.valueOf(df.format(ma20Value));
						} else if(ma5Value > 0.0){
							ma20Value = Double.valueOf(dfAverage.format(ma20Value));
						}
					} else if (mMarket.equals("N")){
						if (ma5Value >= 1.0) {
							ma5Value = Double.valueOf(df.format(ma5Value));
						} else if(ma5Value > 0.0){
							ma5Value = Double.valueOf(dfAverage.format(ma5Value));
						}
						if (ma10Value >= 1.0) {
							ma10Value = Double.valueOf(df.format(ma10Value));
						} else if(ma5Value > 0.0){
							ma10Value = Double.valueOf(dfAverage.format(ma10Value));
						}
						if (ma20Value >= 1.0) {
							ma20Value = Double.valueOf(df.format(ma20Value));
						} else if(ma5Value > 0.0){
							ma20Value = Double.valueOf(dfAverage.format(ma20Value));
						}
					}
			}
			tempDayInfos[5][i] = ma5Value;
			tempDayInfos[6][i] = ma10Value;
			tempDayInfos[7][i] = ma20Value;
			
			tempDates[i] = klineBean.getTradingDay();

			tempDayInfos[4][i] = klineBean.getTurnoverVolume();
			tempHsls[i] = klineBean.getTurnoverRate();
			
			// The loop runs right to left, so stockRightBeans already holds events from every
			// newer bar.
			if (stockRightBeans != null && stockRightBeans.size() > 0) {
				tempRightInfos[0][i] = computePreRightPrice(klineBean.getHighPrice(),stockRightBeans);
				tempRightInfos[1][i] = computePreRightPrice(klineBean.getLowPrice(),stockRightBeans);
				tempRightInfos[2][i] = computePreRightPrice(klineBean.getOpenPrice(),stockRightBeans);
				tempRightInfos[3][i] = computePreRightPrice(klineBean.getClosePrice(),stockRightBeans);
			} else {
				tempRightInfos[0][i] = tempDayInfos[0][i];
				tempRightInfos[1][i] = tempDayInfos[1][i];
				tempRightInfos[2][i] = tempDayInfos[2][i];
				tempRightInfos[3][i] = tempDayInfos[3][i];
				tempRightInfos[5][i] = tempDayInfos[5][i];
				tempRightInfos[6][i] = tempDayInfos[6][i];
				tempRightInfos[7][i] = tempDayInfos[7][i];
			}

			// Slot i - 1 is still empty because the loop has not reached it, so the date normally
			// comes from the next list entry through getFormerKlineDate.
			if (isPreRight && (!klineBean.getCqcx().equals(ChartType.CQCX_NO))) {
				String formerKlineDate = null;
				if (i > 0) {
					if (tempDates[i - 1] != null) {
						formerKlineDate = tempDates[i - 1];
					} else {
						formerKlineDate = getFormerKlineDate(j, list);
					}
				}
				StockRightBean stockRightBean = findPreFactor(tempDates[i],formerKlineDate, klineBean.getCode(),chartType);
				if (stockRightBean != null) {
					repairRightInfo(stockRightBean.getCode(),stockRightBean,tempDates[i],i,stockRightBeans);
					if (stockRightBeans != null) {
						stockRightBeans.add(stockRightBean);
					} else {
						stockRightBeans = new ArrayList<StockRightBean>();
						stockRightBeans.add(stockRightBean);
					}
				}
			}
			
			// The previous close is recovered as close minus change: close 10.50 with change 0.50
			// gives 0.50 * 100 / 10.00 = 5.0.
			tempZde[i] = klineBean.getZde();
			tempZdf[i] = (tempZde[i] * 100.0) / (tempDayInfos[3][i] - tempZde[i]);
	
			// The adjusted change for slot i + 1 needs the close in slot i, which is only set now;
			// the first pass skips it because the rightmost slot has no right neighbour.
			if (computeZdf) {
				tempRightZde[i + 1] = tempRightInfos[3][i + 1] - tempRightInfos[3][i];
				tempRightZdf[i + 1] = (tempRightZde[i + 1] * 100.0) / tempRightInfos[3][i];
			} else {
				computeZdf = true;
			}
			
			tempRightStates[i] = klineBean.getCqcx();
			tempRightInfos[4][i] = tempDayInfos[4][i];
		}
	}

	/**
	 * Date of the list entry after j, which lands one slot left of j; null for the last entry.
	 */
	private String getFormerKlineDate(int j, List<KlineBean> list) {
		String result = null;
		if (j < list.size() - 1) {
			KlineBean klineBean = list.get(j + 1);
			if (klineBean != null){
				result = klineBean.getTradingDay();
			}
		}
		return result;
	}
	
	/**
	 * @param originPrice 显示价格
	 * @param stockRightBeans 需要除权的事件
	 * @return 除权后的价格
	 */
	private double computePreRightPrice(double originPrice, List<StockRightBean> stockRightBeans) {
		double result = originPrice;
		if (stockRightBeans != null && stockRightBeans.size() > 0) {
			for (int i = stockRightBeans.size() - 1; i >= 0; i --) {  
				StockRightBean stockRightBean = stockRightBeans.get(i);
				// Price 11.00 with xjhl 10, pgjg 0 and ltgfbdbl 0 gives 11.00 - 1.00 = 10.00; with
				// ltgfbdbl 0.1 instead it gives 10.00 / 1.1 = 9.09.
				result =(result - stockRightBean.getXjhl() / 10.0
							       + stockRightBean.getPgjg() * stockRightBean.getLtgfbdbl()) 
							/ (1 + stockRightBean.getLtgfbdbl()); 
			}
		}
		return Double.parseDouble(df.format((result)));
	}
	
	/**
	 * For weekly and monthly bars, rebuilds the bar at index from the adjusted day bars of its
	 * period; day bars need no repair and return true. Missing day bars or no network post
	 * Miss_DayKlines_Right and return false.
	 */
	private boolean repairRightInfo(String code, StockRightBean stockRightBean,String date, int index,
			List<StockRightBean> stockRightBeans) {
		boolean flag = true;
		String firstDay = null, endDay = null;
		// Week periods run from Monday to Saturday and month periods from the first to the last
		// day, both clamped to the current trading day by the helpers.
		if (chartType.equals(ChartType.WEEK)) {
			firstDay = findOneDayOfWeek(date, Calendar.MONDAY);
			endDay = findOneDayOfWeek(date, Calendar.SATURDAY);
		} else if (chartType.equals(ChartType.MONTH)) {
			firstDay = UtilTool.substring(date, 0, 8) + "01";
			endDay = findEndDayOfMonth(date);
		}
		if(chartType.equals(ChartType.WEEK)||chartType.equals(ChartType.MONTH)){
			if(UtilTool.checkNetworkState(mContext)){
				List<KlineBean> dayKlines = stockChartDao.getRepairDayKlines(code, firstDay, endDay, isOption, klineList.get(0).getPoint());
				if (dayKlines != null && dayKlines.size() > 0) {			
					repairValues(dayKlines, stockRightBean, index,stockRightBeans);
				} else {
					flag = false;
					klineHandler.sendEmptyMessage(Miss_DayKlines_Right);
				}
			}else{
				flag = false;
				klineHandler.sendEmptyMessage(Miss_DayKlines_Right);
			}
		}
		return flag;
	}

	/**
	 * Returns the month's last day in yyyy-MM-dd, or the index quote's trading day when that comes
	 * earlier. If parsing fails, day stays 30 and is appended to the input's prefix.
	 */
	private String findEndDayOfMonth(String date) {
        int day = 30;
        SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd");     
        Calendar cal=Calendar.getInstance();     
        try {
			cal.setTime(simpleDateFormat.parse(date));
			int year = cal.get(Calendar.YEAR);
	        int month = cal.get(Calendar.MONTH) + 1; 
	        // February gets 29 days in a leap year and 28 otherwise; the other months take their
	        // fixed lengths.
	        if(1 == month || 3 == month || 5 == month || 7 == month || 8 == month  
	                || 10 == month || 12 == month) {  
	            day = 31;  
	        } else if(4 == month || 6 == month || 9 == month || 11 == month) {  
	            day = 30;  
	        } else if(2 == month) { 
	            if(leapYear(year)) { 
	                day = 29;  
	            } else {  
	                day = 28;  
	            }   
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String result = UtilTool.substring(date, 0, 8)+day;
        if (OpeOption.getOptionOpe(mContext).getIndexQuote() != null) {
			try {
				long lastDayTime = simpleDateFormat.parse(result).getTime();
				String nowDate = UtilTool.substring(OpeOption.getOptionOpe(mContext).getIndexQuote().getTradingDay(), 0, 10);
				long nowDayTime = simpleDateFormat.parse(nowDate).getTime();
				if (lastDayTime > nowDayTime) {
					result = nowDate;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
        
		return result;
	}

	/**
	 * A year divisible by 4 is a leap year unless it is divisible by 100 and not by 400.
	 */
	private boolean leapYear(int year) {
		boolean leap;
		if (year % 4 == 0)  
          { 
              if (year % 100 == 0)  
              { 
                  if (year % 400 == 0)  
                      leap = true; 
                  else  
                      leap = false;
              }  
              else  
                  leap = true; // 普通闰年  
          }  
          else  
              leap = false; // 非闰年 
		return leap;
	}

	/**
	 * Adjusts each day bar of one weekly or monthly period and writes the period's high, low, open
	 * and close into tempRightInfos at index. The caller's list is copied first, so events added
	 * here do not leak into it.
	 */
	private void repairValues(List<KlineBean> dayKlines, StockRightBean stockRightBean,int index,
			List<StockRightBean> stockRightBeans) {
		List<StockRightBean> temp = null;
		if (stockRightBeans != null && stockRightBeans.size() > 0) {
			temp = new ArrayList<StockRightBean>();
			temp.addAll(stockRightBeans);
		}
		// Starting values that any real adjusted high and low replace on the first day.
		double maxHigh = -10000, minLow = 1000000;
		double[][] dayInfos = new double[4][dayKlines.size()];
		// Day bars are stored in reverse order, so dayInfos index 0 holds the last entry of
		// dayKlines.
		for (int j = 0, i = dayKlines.size() - 1; j <= dayKlines.size() - 1 && i >= 0; j++, i--){
			KlineBean klineBean = dayKlines.get(j);
			dayInfos[0][i] = computePreRightPrice(klineBean.getHighPrice(), temp);
			dayInfos[1][i] = computePreRightPrice(klineBean.getLowPrice(), temp);
			dayInfos[2][i] = computePreRightPrice(klineBean.getOpenPrice(), temp);
			dayInfos[3][i] = computePreRightPrice(klineBean.getClosePrice(), temp);
			if (dayInfos[0][i] > maxHigh) {
				maxHigh = dayInfos[0][i];
			}
			if (dayInfos[1][i] < minLow) {
				minLow = dayInfos[1][i];
			}
			if (!klineBean.getCqcx().equals(ChartType.CQCX_NO)) { //周期里如果有除权息事件，那么后面的需要再处理一次
				if (temp != null) {
					temp.add(stockRightBean);
				} else {
					temp = new ArrayList<StockRightBean>();
					temp.add(stockRightBean);
				}
			}
		}
		
		// High and low are the extremes over the period; open comes from dayInfos index 0 and
		// close from the last index, the two ends of the reversed day list.
		tempRightInfos[0][index] = maxHigh;
		tempRightInfos[1][index] = minLow;
		tempRightInfos[2][index] = dayInfos[2][0];
		tempRightInfos[3][index] = dayInfos[3][dayInfos[3].length - 1];
	}

	/**
	 * Moves date to the given weekday within its Sunday-first calendar week, clamped to the index
	 * quote's trading day when that comes earlier.
	 */
	private String findOneDayOfWeek(String date,int value){
		String result = date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();     
		try {
			// The input is parsed and output as yyyy-MM-dd. On a parse failure the input is
			// returned unchanged.
			cal.setTime(sdf.parse(date));    
			int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
			// A Wednesday (DAY_OF_WEEK 4) moves back two days for MONDAY (2) and forward three for
			// SATURDAY (7).
			cal.add(Calendar.DATE, value - dayWeek);     
	        result = sdf.format(cal.getTime());
	        if (OpeOption.getOptionOpe(mContext).getIndexQuote() != null) {
	        	long lastDayTime = cal.getTime().getTime();
				String nowDate = UtilTool.substring(OpeOption.getOptionOpe(mContext).getIndexQuote().getTradingDay(), 0, 10);
				long nowDayTime = sdf.parse(nowDate).getTime();
				if (lastDayTime > nowDayTime) {
					result = nowDate;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} 
        return result;
	}
	
	/**
	 * Combines every event dated after the previous bar and up to this bar into one
	 * StockRightBean, summing ltgfbdbl, pgjg and xjhl and keeping the first matched cqr. Two
	 * events with ltgfbdbl 0.1 and 0.2 give 0.3; null means none.
	 */
	private StockRightBean findPreFactor(String nowKlineDate, String formerKlineDate, String code,String type) {
		StockRightBean result = null;
		boolean find = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long dateTime = 0, cqcxTime = 0, formerKlineTime = 0;
		try {
			dateTime = df.parse(nowKlineDate).getTime();
			if (formerKlineDate != null) {
				formerKlineTime = df.parse(formerKlineDate).getTime();
			} else {
				// With no previous bar, the window starts on the first of January of the bar's
				// year, taken from the first five characters.
				formerKlineTime = df.parse(UtilTool.substring(nowKlineDate, 0, 5) + "01-01").getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		double ltgfbdbl = 0.0, pgjg = 0.0, xjhl = 0.0;
		String date = null;
		if (rights != null && rights.size() > 0) {
			try {
				for (int i = 0, size = rights.size(); i <= size - 1; i ++) {
					StockRightBean stockRightBean = rights.get(i);
					cqcxTime = df.parse(UtilTool.substring(stockRightBean.getCqr(), 0, 10)).getTime();
					if (cqcxTime <= dateTime) {
						// The scan stops at the first event at or before the previous bar, so
						// entries after it in the list are never examined.
						if (cqcxTime <= formerKlineTime) {
							break;
						}
						if (date == null) {
							date = stockRightBean.getCqr();
						}
						ltgfbdbl += stockRightBean.getLtgfbdbl();
						pgjg += stockRightBean.getPgjg();
						xjhl += stockRightBean.getXjhl();
						find = true;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Only when the cached list has nothing for this bar is the network asked, and its answer
		// replaces the cache.
		if (!find) {
			List<StockRightBean> temp = getNetworkRights(code);
			if (temp != null && temp.size() > 0) {
				for (int i = 0, size = temp.size(); i <= size - 1; i ++){
					StockRightBean stockRightBean = temp.get(i);
					try {
						cqcxTime = df.parse(UtilTool.substring(stockRightBean.getCqr(), 0, 10)).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 除权日在本K线之后的不计入
					if (cqcxTime > dateTime) {
						continue;
					}
					if (cqcxTime <= formerKlineTime) {
						break;
					}
					if (date == null) {
						date = stockRightBean.getCqr();
					}
					ltgfbdbl += stockRightBean.getLtgfbdbl();
					pgjg += stockRightBean.getPgjg();
					xjhl += stockRightBean.getXjhl();
					find = true;
				}
				rights = temp;
			}
		}
		if (find) {
			result = new StockRightBean();
			result.setCode(code);
			result.setLtgfbdbl(ltgfbdbl);
			result.setPgjg(pgjg);
			result.setXjhl(xjhl);
			result.setCqr(date);
		}
		return result;
	}
	
	/**
	 * Returns events only for stocks in adjusted mode; with the database flag set, stored events
	 * come first and the network is asked only when none are stored.
	 */
	public List<StockRightBean> getStockRights(String code, String date) {
		List<StockRightBean> result = null;
		if (isStock && isPreRight) {
			if (isOption) {
				result = stockChartDao.getStockRightsFromDB(code);
				if (UtilTool.isListNull(result)) {
					result = getNetworkRights(code);				}
			} else {
				result = getNetworkRights(code);			}
		}
		return result;
	}
	
	/**
	 * Returns null without a network connection instead of calling the DAO.
	 */
	public List<StockRightBean> getNetworkRights(String code) {
		List<StockRightBean> result = null;
		if (UtilTool.checkNetworkState(mContext)) {
			result = stockChartDao.getStockRights(code, isOption);
		}
		return result;
	}
	
	/**
	 * Narrows the window to count bars ending at the same right edge and posts ZoomUpdate, which
	 * applies the new width and clears operating.
	 */
	protected void doZoomIn(int count, int zoomType) {
		tempDaysCount = count;
		// Matches count, computed before zoomOutCount is decremented.
		tempUnits_Dayk = (zoomOutCount - 1) * defaultDays + defaultDays;
		tempRects = new Rect[tempUnits_Dayk];
		zoomOutCount--;
		
		int totalCount = tempDayInfos[0].length;
		formatImgRightLocation(totalCount,count);
		
		Message msg = new Message();
		msg.what = ZoomUpdate;
		// 200 columns, imgRightLocation 0 and count 60 give the window 140 to 199.
		msg.arg1 =  totalCount - imgRightLocation - count;
		msg.arg2 = (totalCount - imgRightLocation - 1);
		klineHandler.sendMessage(msg);
		
		sendZoomUnMessage(ZoomInSuccess,zoomType);
	}
	
	/**
	 * Merges a pending prefetched batch into the temp arrays, then asks for another when fewer
	 * than 60 loaded bars lie left of the window, e.g. 200 columns, imgRightLocation 0 and width
	 * 30 leave 170 and request nothing.
	 */
	public boolean doCache() {
		boolean result = true;
		if (cacheKlines != null && cacheKlines.size() > 0) {
			result = expandInfos(cacheKlines);
			cacheKlines.clear();
		}
        if (!hasAll && (tempDayInfos[0].length - imgRightLocation - Units_DayK < 60)) {
        	klineHandler.sendEmptyMessage(Cache_Start);
		}
        return result;
	}

	/**
	 * Adjusted-mode variant: only requests a new batch when none is pending and leaves a pending
	 * batch unmerged.
	 */
	public void doCacheMore(){
		if ((cacheKlines == null || cacheKlines.isEmpty()) && !hasAll && 
				(tempDayInfos[0].length - imgRightLocation - Units_DayK < 60)) {
        	klineHandler.sendEmptyMessage(Cache_Start);
		}
	}
	
	/**
	 * Keeps the right offset within range for a window of count bars: 100 columns, count 30 and
	 * offset 80 clamp to 70. Clamping at the left edge also sets hasAll, which ends prefetch
	 * requests.
	 */
	private void formatImgRightLocation(int totalCount, int count) {
		if (imgRightLocation < 0 || totalCount < count) {
			imgRightLocation = 0;
		} else {
			if (imgRightLocation >= totalCount - count) {
				imgRightLocation = totalCount - count;
				hasAll = true;
			} 
		}
	}
	
	/**
	 * Zoom steps run from 0 to 3, giving windows of 30, 60, 90 and 120 bars with defaultDays 30.
	 */
	protected final int ZoomOutMax = 3;
	protected final int ZoomOutMin = 0;
	protected final int defaultDays = 30;
	private final int multiple = 4;
	protected int zoomOutCount = 0;
	protected boolean isNoData = false;
	private boolean caching = false;
	/**
	 * Widens the window to targetCount bars. When a batch is pending in adjusted mode, or fewer
	 * bars are loaded than needed and more may exist, it waits on a helper thread for the
	 * prefetch; otherwise it zooms at once.
	 */
	protected void doZoomOut(int targetCount,int zoomType) {
		if(!isPreRight){
			doCache();
		}else{
			doCacheMore();
		}
		int max = tempDayInfos[0].length - 1;
		// A load in progress drops the zoom and clears operating so the next click is accepted.
		if(doingFresh){
			operating = false;
		}else if(isPreRight&&cacheKlines!=null&&cacheKlines.size()>0||
				(!hasAll&&(max - imgRightLocation + 1) < targetCount)){
			klineHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
			new Thread(){
				public void run(){
					try {
						int wait = 0;
						Thread.sleep(300);
						// Polls every 300 ms and gives up after about 10 seconds of waiting on
						// caching.
						while(caching&&wait<10000){
							Thread.sleep(300);
							wait+=300;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If the prefetch is still running after the wait, or the merge fails, this
					// zoom is dropped and operating is cleared so that later zooms run.
					if(!caching){
						boolean result = doCache();
						if (result) {
							zoomOut(tempDayInfos[0].length - 1,targetCount,zoomType);
						} else {
							operating = false;
						}
					} else {
						operating = false;
					}
				}
			}.start();
		}else{
			zoomOut(max,targetCount,zoomType);
		}
	}
	
	/**
	 * Decides how a zoom out with max + 1 loaded columns plays out, in this order: nothing more to
	 * show and more may come just ends the operation; nothing more and everything loaded disables
	 * zoom out; everything fits shows all of it; otherwise it shows targetCount bars at the same
	 * right edge.
	 */
	private void zoomOut(int max, int targetCount, int zoomType) {
		formatImgRightLocation(max + 1,targetCount);
		if(!hasAll&&(max + 1) <= tempDaysCount){
			operating = false;
		}else if(hasAll&&(max + 1) <= tempDaysCount){
			Message msg = new Message();
			msg.what = ZoomOut_un;
			msg.arg1 = zoomType;
			klineHandler.sendMessage(msg);
		}else if(hasAll&&(max + 1)<= targetCount){
			tempDaysCount = max+1;
			tempUnits_Dayk = targetCount;
			tempRects = new Rect[tempUnits_Dayk];
			zoomOutCount = zoomOutCount + 1;
			Message msg = new Message();
			msg.what = ZoomUpdate;
			msg.arg1 = 0;
			msg.arg2 = max;
			klineHandler.sendMessage(msg);
			sendZoomUnMessage(ZoomOutSuccess,zoomType);
			Message msg2 = new Message();
			msg2.what = ZoomOut_un;
			msg2.arg1 = zoomType;
			klineHandler.sendMessage(msg2);
		}else{
			// max 199, imgRightLocation 10 and target 90 give the window 100 to 189.
			tempDaysCount = targetCount;
			tempUnits_Dayk = (zoomOutCount + 1) * defaultDays + defaultDays;
			tempRects = new Rect[tempUnits_Dayk];
			zoomOutCount = zoomOutCount + 1;
			Message msg = new Message();
			msg.what = ZoomUpdate;
			msg.arg1 = max - imgRightLocation - targetCount + 1;
			msg.arg2 = max - imgRightLocation;
			klineHandler.sendMessage(msg);
			sendZoomUnMessage(ZoomOutSuccess,zoomType);
		}
	}
	
	private void sendZoomUnMessage(int what, int type) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = type;
		klineHandler.sendMessage(msg);
	}
	
	/**
	 * Merges or requests prefetched bars before the scroll, then posts the window for the current
	 * offset unless a load is running.
	 */
	protected void doScroll() {
		if (!isPreRight) {
			doCache();
		} else {
			doCacheMore();
		}
		int totalCount = tempDayInfos[0].length;
		if (doingFresh) {
			operating = false;
		} else {
			scroll(totalCount);
		}
	}

	/**
	 * Posts ScrollUpdate for the window ending imgRightLocation bars from the right: 200 columns,
	 * offset 20 and width 30 give 150 to 179.
	 */
	private void scroll(int totalCount) {
		formatImgRightLocation(totalCount,Units_DayK);
		Message msg = new Message();
		msg.what = ScrollUpdate;
		int left = totalCount - imgRightLocation - Units_DayK;
		if(left<0){
			left = 0;
		}
		msg.arg1 = left ;
		msg.arg2 = (totalCount - imgRightLocation - 1);
		klineHandler.sendMessage(msg);
	}
	
	/**
	 * The left edge is not clamped here; setTempDataToMember raises a negative one to 0.
	 */
	private void sendShowExcludeRightMessage() {
		int max = tempDayInfos[0].length - 1;
		Message msg = new Message();
		msg.what = Show_ExcludeRight;
		msg.arg1 = max - imgRightLocation - Units_DayK + 1;
		msg.arg2 = max - imgRightLocation;
		klineHandler.sendMessage(msg);
	}

	/**
	 * Created in a field initialiser, so it binds to the looper of the thread that constructs the
	 * view; background threads post here and every widget change happens in handleMessage.
	 */
	protected Handler klineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsShow = true;
			// dayBar is looked up on each message, so the chart works whether or not the layout
			// contains it.
			dayBar = findViewById(R.id.dayBar);
			switch (msg.what) {
			case SHOW_PROGRESSBAR:
				showProgressBar();
				break;
				
			case HIDE_PROGRESSBAR:
				hideProgressBar();
				break;

			// Falls through into Cancel_ExcludeRight: showing adjusted prices first switches the
			// indicator panel to volume, then both cases redraw the window given in arg1 and arg2.
			case Show_ExcludeRight:
				specialIndexStateWhenPreright();
			case Cancel_ExcludeRight:
				setTempDataToMember(msg.arg1, msg.arg2);
				if (rightCheckBox != null) {
					rightCheckBox.setClickable(true);
				}
				mIsDraw = true;
				hideProgressBar();
				postInvalidate();
				showUpper();
				break;

			case No_RightInfos:
				if (dayBar != null) {
					dayBar.setVisibility(View.INVISIBLE);
				}
				showToast(No_RightInfos);
				break;

			case Miss_DayKlines_Right:
				if (dayBar != null) {
					dayBar.setVisibility(View.INVISIBLE);
				}
				showToast(Miss_DayKlines_Right);
				break;

			case Do_ExcludeRight:
				if (rightCheckBox != null) {
					rightCheckBox.setClickable(false);
				}
				break;
								
			// Sent empty, so arg1 and arg2 are 0 and setTempDataToMember draws the leftmost
			// Units_DayK slots.
			case End_Init:
				isNoData = false;
				showRightCheckBox();
				if (isPreRight) {
					specialIndexStateWhenPreright();
				}				
				setTempDataToMember(msg.arg1, msg.arg2);
				mIsDraw = true;
				hideProgressBar();
				postInvalidate();
				showUpper();
				if (isShowZoomButton) {
					showZoomButtons();

				}
				showIndexPanel();
				break;

			// Failed load: clears the drawing, hides controls, shows the refresh text and ends
			// doingFresh so getData and refresh are accepted again.
			case SHOW_NODATA:
				isNoData = true;
				mIsDraw = false;
				if (dayBar != null) {
					dayBar.setVisibility(View.INVISIBLE);
				}
				postInvalidate();
				showRefresh();
				hideIndexPanel();
				hideRightCheckBoxNoData();
				hideZoomButtons();
				doingFresh = false;
				break;
				
				
			// Also the normal end of a zoom out that could not widen, so it clears operating; the
			// toast appears only for two-finger zooms.
			case ZoomOut_un:
				operating = false;
				if(zoomOut!=null){
					zoomOut.setEnabled(false);
					zoomOut.setImageResource(R.drawable.zoom_out_click);
					if(msg.arg1==ZoomType_DoubleFinger_Scroll){
						showToastTiny(ZoomOut_un);
					}
				}
				break;

			case ZoomIn_un:
				if(zoomIn!=null){
					zoomIn.setEnabled(false);
					zoomIn.setImageResource(R.drawable.zoom_in_click);
					if(msg.arg1==ZoomType_DoubleFinger_Scroll){
						showToastTiny(ZoomIn_un);
					}
				}
				break;
				
			// After widening, zoom out stays available only below ZoomOutMax and with a full
			// window; zoom in is always enabled again.
			case ZoomOutSuccess:
				if((zoomOutCount==ZoomOutMax||daysCount<Units_DayK)&&zoomOut!=null){
					zoomOut.setEnabled(false);
					zoomOut.setImageResource(R.drawable.zoom_out_click);
					if(msg.arg1==ZoomType_DoubleFinger_Scroll){
						showToastTiny(ZoomOut_un);
					}
				}
				if(zoomIn!=null){
					zoomIn.setEnabled(true);
					zoomIn.setImageResource(R.drawable.zoom_in_selector);
				}
				break;

			case ZoomInSuccess:
				if((zoomOutCount==ZoomOutMin)&&zoomIn!=null){
					zoomIn.setEnabled(false);
					zoomIn.setImageResource(R.drawable.zoom_in_click);
					if(msg.arg1==ZoomType_DoubleFinger_Scroll){
						showToastTiny(ZoomIn_un);
					}
				}
				if(zoomOut!=null){
					zoomOut.setEnabled(true);
					zoomOut.setImageResource(R.drawable.zoom_out_selector);
				}
				break;
				
			// Drops the tiny overlay and reselects the rightmost bar.
			case ClearTiny:
				drawTiny = false;
				location = daysCount - 1;
				postInvalidate();
				showUpper();
				break;
				
			case Special_Tiny_On_Preright:
				showToastTiny(Special_Tiny_On_Preright);
				break;
			
			case ScrollUpdate:
				isNoData = false;
				setTempDataToMember(msg.arg1, msg.arg2);
				mIsDraw = true;
				hideProgressBar();
				postInvalidate();
				showUpper();
				scrolling = false;
				operating = false;
				break;
				
			case ZoomUpdate:
				isNoData = false;
				setTempDataToMember(msg.arg1, msg.arg2);
				if (dayBar != null) {
					dayBar.setVisibility(View.INVISIBLE);
				}
				mIsDraw = true;
				hideProgressBar();
				postInvalidate();
				showUpper();
				scrolling = false;
				operating = false;
				break;
				
			// Launches a prefetch only when none is running and no merged-pending batch waits in
			// cacheKlines.
			case Cache_Start:
				if(!caching){
					if (cacheKlines != null) {
						if (cacheKlines.size() == 0) {
							expandCacheTask = new ExpandCacheTask();
							expandCacheTask.execute(CacheCount);
						}
					} else {
						expandCacheTask = new ExpandCacheTask();
						expandCacheTask.execute(CacheCount);
					}
				}
				break;
				
			case Cache_End:
				caching = false;
				break;
				
			case Left_Start:
				showToastTiny(Left_Start);
				break;
			
			case Right_End:
				showToastTiny(Right_End);
				break;
			// Falls through into default, which only breaks.
			case Doing_Waiting:
				showToastTiny(Doing_Waiting);
			default:
				break;
			}
		}
	};
	
	/**
	 * Marks a load as running; the right checkbox stays unclickable until hideProgressBar.
	 */
	private void showProgressBar(){
		doingFresh = true;
		if (dayBar != null) {
			dayBar.setVisibility(View.VISIBLE);
		}
		if (rightCheckBox != null) {
			rightCheckBox.setClickable(false);
		}
	}
	
	/**
	 * Ends the running state that getData and the zoom listener check.
	 */
	private void hideProgressBar(){
		doingFresh = false;
		if (dayBar != null) {
			dayBar.setVisibility(View.INVISIBLE);
		}
		if (rightCheckBox != null) {
			rightCheckBox.setClickable(true);
		}
	}

	/**
	 * Copies columns left to right of the temp arrays, or of the adjusted arrays in adjusted mode,
	 * into the m* fields. It applies the pending width and bar count, then derives the price and
	 * volume range and the axis labels from the copied bars.
	 */
	private void setTempDataToMember(int left, int right) {
		this.Units_DayK = tempUnits_Dayk;
		this.daysCount = tempDaysCount;
		int tempLeft,tempRight;
		// Both bounds 0, as from an empty message, mean the leftmost Units_DayK columns: width 30
		// gives 0 to 29.
		if (left <= 0 && right <= 0) {
			tempLeft = 0;
			tempRight = Units_DayK - 1;
		} else {
			tempLeft = left;
			tempRight = right;
		}
		mDates = new String[this.Units_DayK];
		mHsls = new double[this.Units_DayK];
		zde = new double[this.Units_DayK];
		zdf = new double[this.Units_DayK];
		mDayInfos = new double[8][Units_DayK];
		rightStates = new String[Units_DayK];
		// Start values any real low and moving average replace; a max of 0 stays only if no bar is
		// copied.
		double tempMinPrice = 300000, tempMaxPrice = 0, tempVolume = 0,
		tempMinMa5 = 300000, tempMaxMa5 = 0, tempMinMa10 = 300000, tempMaxMa10 = 0,
		tempMinMa20 = 300000, tempMaxMa20 = 0;
		if (tempLeft < 0) {
			tempLeft = 0;
		}
		if (tempRight > tempDayInfos[0].length - 1) {
			tempRight = tempDayInfos[0].length - 1;
		}
 		if (!isPreRight) {
			  //从左到右
			for (int i = 0, j = tempLeft; i <= daysCount - 1 && j <= tempRight; i ++, j ++) {
				mDayInfos[0][i] = tempDayInfos[0][j];
				mDayInfos[1][i] = tempDayInfos[1][j];
				mDayInfos[2][i] = tempDayInfos[2][j];
				mDayInfos[3][i] = tempDayInfos[3][j];
				mDayInfos[4][i] = tempDayInfos[4][j];
				mDayInfos[5][i] = tempDayInfos[5][j];
				mDayInfos[6][i] = tempDayInfos[6][j];
				mDayInfos[7][i] = tempDayInfos[7][j];
				mDates[i] = tempDates[j];
				rightStates[i] = tempRightStates[j];
				mHsls[i] = tempHsls[j];
				zde[i] = tempZde[j];
				zdf[i] = tempZdf[j];
				
				if (tempMinPrice > mDayInfos[1][i]) {
					tempMinPrice = mDayInfos[1][i];
				}
				if (tempMaxPrice < mDayInfos[0][i]) {
					tempMaxPrice = mDayInfos[0][i];
				}
				
				if (tempVolume < mDayInfos[4][i]) {
					tempVolume = mDayInfos[4][i];
				}
				
				if (tempMinMa5 > mDayInfos[5][i]) {
					tempMinMa5 = mDayInfos[5][i];
				}
				if (tempMaxMa5 < mDayInfos[5][i]) {
					tempMaxMa5 = mDayInfos[5][i];
				}
				if (tempMinMa10 > mDayInfos[6][i]) {
					tempMinMa10 = mDayInfos[6][i];
				}
				if (tempMaxMa10 < mDayInfos[6][i]) {
					tempMaxMa10 = mDayInfos[6][i];
				}
				if (tempMinMa20 > mDayInfos[7][i]) {
					tempMinMa20 = mDayInfos[7][i];
				}
				if (tempMaxMa20 < mDayInfos[7][i]) {
					tempMaxMa20 = mDayInfos[7][i];
				}
			}  
		} else {
			for (int i = 0, j = tempLeft; i <= daysCount - 1 && j <= tempRight; i ++, j ++) {
				mDayInfos[0][i] = tempRightInfos[0][j];
				mDayInfos[1][i] = tempRightInfos[1][j];
				mDayInfos[2][i] = tempRightInfos[2][j];
				mDayInfos[3][i] = tempRightInfos[3][j];
				mDayInfos[4][i] = tempRightInfos[4][j];
				mDayInfos[5][i] = tempRightInfos[5][j];
				mDayInfos[6][i] = tempRightInfos[6][j];
				mDayInfos[7][i] = tempRightInfos[7][j];
				
				mDates[i] = tempDates[j];
				mHsls[i] = tempHsls[j];
				rightStates[i] = tempRightStates[j];
				zde[i] = tempRightZde[j];
				zdf[i] = tempRightZdf[j];
				
				if (tempMinPrice > mDayInfos[1][i]) {
					tempMinPrice = mDayInfos[1][i];
				}
				if (tempMaxPrice < mDayInfos[0][i]) {
					tempMaxPrice = mDayInfos[0][i];
				}
				
				if (tempVolume < mDayInfos[4][i]) {
					tempVolume = mDayInfos[4][i];
				}
				
				if (tempMinMa5 > mDayInfos[5][i]) {
					tempMinMa5 = mDayInfos[5][i];
				}
				if (tempMaxMa5 < mDayInfos[5][i]) {
					tempMaxMa5 = mDayInfos[5][i];
				}
				if (tempMinMa10 > mDayInfos[6][i]) {
					tempMinMa10 = mDayInfos[6][i];
				}
				if (tempMaxMa10 < mDayInfos[6][i]) {
					tempMaxMa10 = mDayInfos[6][i];
				}
				if (tempMinMa20 > mDayInfos[7][i]) {
					tempMinMa20 = mDayInfos[7][i];
				}
				if (tempMaxMa20 < mDayInfos[7][i]) {
					tempMaxMa20 = mDayInfos[7][i];
				}
			}  
		}
		
		// The top of the price axis includes the averages, so their lines stay inside the chart.
		mMaxPrice = Math.max(tempMaxPrice, Math.max(tempMaxMa5, Math.max(tempMaxMa10, tempMaxMa20)));
		// Any average of 0, from a bar without enough history, would pull the axis down to 0, so
		// then only bar lows count.
		if (Math.min(tempMinMa5, Math.min(tempMinMa10, tempMinMa20)) <= 0) {
			mMinPrice = tempMinPrice;
		} else {
			mMinPrice = Math.min(tempMinPrice, Math.min(tempMinMa5, Math.min(tempMinMa10, tempMinMa20)));
		}
		
		mMaxVolume = tempVolume;
		// Labels are built into the temp arrays and then swapped in as a set.
		setPriceVolumeMacdKdj(mMaxPrice, mMinPrice, tempVolume);
		prices = tempPrices;
		rects = tempRects;
		volumes = tempVolumes;
		widthVolumes = tempWidthVolumes;
		location = daysCount - 1;
	}
	
	public Handler getChartHandler() {
		return klineHandler;
	}
	
	protected void showRefresh(){
		if (refreshText != null) {
			refreshText.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideRefresh(){
		if (refreshText != null) {
			refreshText.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the selected bar's three averages to the listener; skipped while no data is shown.
	 */
	protected void showUpper() {
		if (!isNoData) {
			if (kLineChartI != null) {
				kLineChartI.maData(Double.toString(mDayInfos[5][location]),
						Double.toString(mDayInfos[6][location]), Double.toString(mDayInfos[7][location]));
			}
		}
	}
	
	protected void showIndexPanel() {
		if (indexPanel != null) {
			int visibility = indexPanel.getVisibility();
			if(visibility == View.INVISIBLE||visibility == View.GONE){
				indexPanel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void hideIndexPanel() {
		if(indexPanel!=null){
			int visibility = indexPanel.getVisibility();
			if(visibility == View.VISIBLE){
				indexPanel.setVisibility(View.INVISIBLE);
			}
		}
	}
	

	/**
	 * Both failure toasts are shown only while the view is active. Either message then turns
	 * adjusted mode off: if the box was checked, unchecking it fires OnRightCheckedChangeListener,
	 * which posts Cancel_ExcludeRight.
	 */
	protected void showToast(int msg) {
		if (msg == Miss_DayKlines_Right) {
			if (mIsShow) {
				Toast.makeText(mContext,
						"无法获取有效K线数据，请检查网络！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (msg == No_RightInfos) {
			if (mIsShow) {
				Toast.makeText(mContext,"请检查此股是否有分红扩股历史记录", Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (rightCheckBox != null) {
			rightCheckBox.setChecked(false);
		}
		isPreRight = false;
		postInvalidate();
		showUpper();
	}
	
	protected final int ZoomType_Button_Click = 1;
	protected final int ZoomType_DoubleFinger_Scroll = 2;
	/**
	 * The wait toast also drops queued Doing_Waiting messages, so repeated clicks during a load do
	 * not stack toasts.
	 */
	protected void showToastTiny(int msg) {
		if (msg == Doing_Waiting) {
			Toast.makeText(mContext, "进行中，请稍候……", Toast.LENGTH_SHORT).show();
			klineHandler.removeMessages(Doing_Waiting);
		} else if (msg == Special_Tiny_On_Preright) {
			Toast.makeText(mContext, "暂不支持前复权情景下查看", Toast.LENGTH_SHORT).show();
		} else if (msg == ZoomOut_un) {
			Toast.makeText(mContext, "最小了", Toast.LENGTH_SHORT).show();
		} else if (msg == ZoomIn_un) {
			Toast.makeText(mContext, "最大了", Toast.LENGTH_SHORT).show();
		} else if (msg == Left_Start) {
			Toast.makeText(mContext, "最多查看最近一年的数据", Toast.LENGTH_SHORT).show();
		} else if (msg == Right_End) {
			Toast.makeText(mContext, "已经到最前了", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private ImageView zoomIn = null;
	private ImageView zoomOut = null;
	private boolean isShowZoomButton = true;
	/**
	 * Zoom out is disabled when the history is shorter than the window or the step is at its
	 * maximum, and zoom in is enabled above step 0. The two buttons are assumed present here,
	 * since these calls do not check for null.
	 */
	private void showZoomButtons() {
		if (zoomIn != null) {
			zoomIn.setVisibility(View.VISIBLE);
		}
		if (zoomOut != null) {
			zoomOut.setVisibility(View.VISIBLE);
		}
		if((daysCount<Units_DayK)||(zoomOutCount==ZoomOutMax)){
			zoomOut.setImageResource(R.drawable.zoom_out_click);
			zoomOut.setEnabled(false);
		}
		if (zoomOutCount > ZoomOutMin) {
			zoomIn.setEnabled(true);
			zoomIn.setImageResource(R.drawable.zoom_in_selector);
		}
	}
	
	private void hideZoomButtons(){
		if(zoomIn!=null){
			zoomIn.setVisibility(View.INVISIBLE);
		}
		if (zoomOut != null) {
			zoomOut.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Indexes and the no-code case switch adjusted mode off; for stocks the box mirrors isPreRight
	 * and gets a new listener on every load.
	 */
	protected void showRightCheckBox() {
		if (mCode == null || (!isStock)) {
			isPreRight = false;
		} else {
				if (rightCheckBox != null) {
					rightCheckBox.setVisibility(View.VISIBLE);
					if (isPreRight) {
						rightCheckBox.setChecked(true);
					} else {
						rightCheckBox.setChecked(false);
					}
					rightCheckBox.setOnCheckedChangeListener(new OnRightCheckedChangeListener());
				}
		} 
	}
	
	private void hideRightCheckBoxNoData(){
		if(isStock&&rightCheckBox!=null&&rightCheckBox.getVisibility()==View.VISIBLE){
			rightCheckBox.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Message codes shared by every sender and handleMessage; each value must stay distinct from
	 * the others.
	 */
	protected final int ZoomIn_un = 102;
	protected final int ZoomOut_un = 104; 
	protected final int ZoomInSuccess = 201;
	protected final int ZoomOutSuccess = 203;
	protected final int ScrollUpdate = 302;
	protected final int ClearTiny = 301;
	protected final int Special_Tiny_On_Preright = 304;
	protected final int ZoomUpdate = 303;
	protected final int Cache_Start = 601;
	protected final int Cache_End = 602;
	protected final int Left_Start = 603;
	protected final int Right_End = 604;
	
	protected final int SHOW_PROGRESSBAR = 1;
	protected final int HIDE_PROGRESSBAR = -1;
	protected final int SHOW_NODATA = 2;
	
	protected final int End_Init = 0;
	
	protected final int Do_ExcludeRight = 5;
	protected final int Show_ExcludeRight = 3;
	protected final int Cancel_ExcludeRight = 10;
	protected final int No_RightInfos = 4;
	protected final int Miss_DayKlines_Right = 7;//不管是周线还是月线，都有可能在某一点有缺失数据
	protected final int Doing_Waiting = 701;
	protected boolean scrolling = false;
	/**
	 * Older bars fetched by ExpandCacheTask and not yet merged; doCache empties it, and a
	 * non-empty list blocks further prefetch.
	 */
	List<KlineBean> cacheKlines = null;
	/**
	 * Batch size for each prefetch, passed to ExpandCacheTask.execute.
	 */
	final int CacheCount = 200;
	protected String mMarket = "";
	/**
	 * Set when a zoom starts and cleared by the update and disable messages or the failure paths;
	 * while set, zoom clicks only show the wait toast.
	 */
	protected boolean operating = false;
	protected String chartType = ChartType.DAY;
	
	protected String last_index = ChartType.FT_ZB1;//1: vol，2：macd，3：kdj
	protected String ftType = ChartType.FT_ZB2;
	protected String mKlineType = "";
	protected RadioGroup indexPanel = null;
	private ZoomOnclickListener zoomOnclickListener = null;
	private ExpandCacheTask expandCacheTask;
	private ChartThread chartThread;
	
	public int getCurrentKlineViewNO(){
		return Units_DayK;
	}
	
	public boolean hasDraw(){
		return mIsDraw;
	}
	
	private void specialIndexStateWhenPreright(){
		if (indexPanel != null) {
			indexPanel.check(R.id.index_vol);
			ftType = ChartType.FT_ZB1;
		}
	}
	
	/**
	 * Formats the selected bar for the readout and sends it with its averages to the listener. E
	 * and N codes show three decimals below 0.5 and 1.0 respectively; other codes always show two.
	 */
	protected void getSlideData(){
		if(mIsDraw&&!isNoData&&mCode!=null){
			String date = mDates[location];
			String change = "";
			String hi,open,low,close;
			DecimalFormat df3 = new DecimalFormat("##0.000");
			String market = mCode.substring(0, 1);
			if(market.equals("E")){
				double value = mDayInfos[0][location];
				if (value < 0.5) {
					hi = df3.format(value);
				} else {
					hi = df.format(value);
				}
				value = mDayInfos[2][location];
				if (value < 0.5) {
					open  = df3.format(value);
				} else {
					open = df.format(value);
				}
				value = mDayInfos[1][location];
				if (value < 0.5) {
					low = df3.format(value);
				} else {
					low = df.format(value);
				}
				value = mDayInfos[3][location];
				if (value < 0.5) {
					close = df3.format(value);
				} else {
					close = df.format(value);
				}
				
			} else if(market.equals("N")){
				double value = mDayInfos[0][location];
				if ( value < 1) {
					hi = df3.format(value);
				} else {
					hi = df.format(value);
				}
				value = mDayInfos[2][location];
				if (value < 1) {
					open  = df3.format(value);
				} else {
					open = df.format(value);
				}
				value = mDayInfos[1][location];
				if (value < 1) {
					low = df3.format(value);
				} else {
					low = df.format(value);
				}
				value = mDayInfos[3][location];
				if (value < 1.0) {
					close = df3.format(value);
				} else {
					close = df.format(value);
				}
			} else {
				hi = df.format(mDayInfos[0][location]);
				open = df.format(mDayInfos[2][location]);
				low = df.format(mDayInfos[1][location]);
				close = df.format(mDayInfos[3][location]);
			}
			
			// Change is taken against the previous close: 10.00 then 10.50 gives "0.50(5.00%)".
			if (location - 1 >= 0) {
				double zd = mDayInfos[3][location]
						- mDayInfos[3][location - 1];
				change = df.format(zd) + "("+ df.format(zd / mDayInfos[3][location - 1] * 100)+ "%)";
			} else {
				// The leftmost bar has no previous close, so close minus open is divided by the
				// close: open 10.00, close 10.50 gives "0.50(4.76%)".
				double zd = mDayInfos[3][location]
						- mDayInfos[2][location];
				change = df.format(zd) + "("
						+ df.format(zd / mDayInfos[3][location]* 100) + "%)";
			}
			if (kLineChartI != null) {
				kLineChartI.slideData(hi, open, low, close, change,date);
				kLineChartI.maData(Double.toString(mDayInfos[5][location]),
					Double.toString(mDayInfos[6][location]), Double.toString(mDayInfos[7][location]));
			}
		}
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Cancels a running prefetch; onCancelled then clears caching so later Cache_Start messages
	 * can start a new one.
	 */
	public void stopTask() {
		if (expandCacheTask != null) {
			expandCacheTask.cancel(true);
		}
	}
}
