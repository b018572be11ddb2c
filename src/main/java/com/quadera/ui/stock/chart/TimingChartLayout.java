/*
 * Draws an intraday minute chart whose price, average and volume series are fetched by background
 * threads through StockChartDao. The worker threads run initInfos, which fills the "new*" staging
 * fields and works out axis labels; doShow then posts SHOW_MIN to timeHandler, which copies the
 * staging fields into the "m*" fields on the handler's thread and invalidates the view. getData
 * must run first because it sets the context, the DAO, the code, the market and Units_Time. The
 * initial ChartThread enables the 30-second polling started by beginRefresh, and each poll runs a
 * RefreshThread.
 */
package com.quadera.ui.stock.chart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.bean.TimingBean;
import com.quadera.constant.StockChartConstant;
import com.quadera.dao.impl.StockChartDao;
import com.quadera.dao.impl.StockChartImpl;
import com.quadera.util.KEXLog;
import com.quadera.util.OpeOption;
import com.quadera.util.UtilTool;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Drawing code and showUpper read only the m* fields, and only setTempDataToMember replaces them
 * as a whole. Worker threads write the private new* fields and never touch the displayed arrays
 * directly.
 */
public class TimingChartLayout extends RelativeLayout {

    private final String TAG = "Min_Bs_Stat_Chart";

    // core attribute
    protected int Units_Time = 330;
    /**
     * Once a code is set and data has loaded (isNoData false), getData returns early, so a later
     * call with a different code is ignored.
     */
    protected String mCode;
    protected TextView time;
    protected ImageView price_pic;
    protected TextView price_char;
    protected ImageView average_pic;
    protected TextView average_char;
    protected DecimalFormat mDF;
    protected final DecimalFormat dfAverage = new DecimalFormat("##0.000");
    protected DecimalFormat df = new DecimalFormat("##0.00");
    protected ProgressBar timeBar;
    protected TextView index_char;
    protected TextView refreshText;
    /**
     * SHOW_MIN, SHOW_PROGRESSBAR and SHOW_NODATA are the message codes that
     * timeHandler.handleMessage acts on.
     */
    final int SHOW_PROGRESSBAR = 1;
    final int SHOW_NODATA = 2;
    final int SHOW_MIN = 0, SHOW_BS = 3, SHOW_STATIS = 4;
    final int DELIST = -1;
    protected String mMarket = "";
    /**
     * Slot index that showUpper reads from mPrices, mVolumes and timesTexts, so it must stay below
     * Units_Time and below the length of timesTexts.
     */
    protected int location = 0;
    /**
     * These defaults are overwritten by initContext from integer resources. volumeString below is
     * sized with the default of 3, but computeTwoSideVolumes reallocates it with the resource
     * value.
     */
    protected int LineTimeRowNO = 5;
    protected int LineVolumeRowNO = 3;
    protected int VolumeNO = 7;
    /**
     * Element 0 holds the unit label chosen by computeTwoSideVolumes, and the other elements hold
     * the volume axis labels.
     */
    protected String[] volumeString = new String[LineVolumeRowNO];
    protected double mMaxVolume = 0;
    private double newMaxVolume = 0;
    /**
     * Written directly by computeTwoSideVolumes rather than staged, and showUpper divides raw
     * volumes by it for display.
     */
    protected double divisor = 0;
    protected String indexDate = null;
    /**
     * Highest slot index that holds data, or -1 before any load. RefreshThread passes it to the
     * DAO as the starting position, clamped to 0.
     */
    protected int mMaxPosition = -1;
    private int newMaxPosition = -1;
    protected boolean isNoData = false;
    protected boolean isDelist = false;
    protected boolean mIsShow = true;
    protected boolean isStock = true;
    protected boolean isOption = false;
    protected boolean drawTiny = false;
    protected String[] mRightVaules = new String[2];// 右边纵坐标刻度值
    protected String[] mLeftVaules = new String[2];// 左边纵坐标刻度值
    protected double mMaxPrice;
    protected double mMinPrice;
    protected String stockState = null;
    protected String stockDate = null;
    protected int mMaxTimeDot = -1;
    /**
     * These arrays are sized with the initial Units_Time of 330. initMember later allocates the
     * staging arrays with the Units_Time that getData chose for the market.
     */
    protected double[] mPrices = new double[Units_Time];
    private double[] newPrices = new double[Units_Time];
    protected double[] mAverages = new double[Units_Time];
    private double[] newAverages = new double[Units_Time];
    protected long[] mVolumes = new long[Units_Time];
    private long[] newVolumes = new long[Units_Time];
    protected double mClose = 0;
    private double newClose = 0;
    private boolean doingFresh = false;
    /**
     * Set by ChartThread after the first load. The polling runnable starts no RefreshThread until
     * it is true.
     */
    private boolean couldRefresh = false;
    protected String[] timesTexts;
    private String[] newLeftValues;
    private String[] newRightValues;
    private String[] newVolumeString;
    private double newMaxPrice;
    protected double newMinPrice;

    private OnRefreshForOther refreshForOther;

    private StockChartDao stockChartDao;

    protected Context mContext;

    /**
     * setWillNotDraw(false) is needed because a RelativeLayout skips its own onDraw by default.
     */
    public TimingChartLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TimingChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    protected void hidePricePic() {
        if (price_char != null) {
            price_char.setVisibility(View.INVISIBLE);
        }
        if (price_pic != null) {
            price_pic.setVisibility(View.INVISIBLE);
        }
        if (average_char != null) {
            average_char.setVisibility(View.INVISIBLE);
        }
        if (average_pic != null) {
            average_pic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the caller's thread, normally the UI thread. The code's first character picks the
     * market: A or B give 240 slots, N gives 390 and anything else gives 330, each with its own
     * time-label array. It then shows the progress bar, wires the refresh text and starts the
     * initial ChartThread.
     */
    public void getData(Context context, String code) {
        this.mContext = context;
        stockChartDao = new StockChartImpl(context);
        // Parsed as doingFresh || (mCode != null && !isNoData). A reload is allowed only before
        // the first code is set or after a load ended with no data.
        if (doingFresh || mCode != null && !isNoData) {
            return;
        }
        this.mCode = code;
        // 取出代码首字符作为市场标识
        if (!UtilTool.isNull(code)) {
            mMarket = code.substring(0, 1);
        }

        // If the code is empty, mMarket keeps its previous value, so it starts as "" and falls
        // into the 330-slot default branch.
        if (mMarket.equals("B") || mMarket.equals("A")) {
            Units_Time = 240;
            timesTexts = mContext.getResources().getStringArray(R.array.minute_texts_A);
        } else if (mMarket.equals("N")) {
            Units_Time = 390;
            timesTexts = mContext.getResources().getStringArray(R.array.minute_texts_N);
        } else {
            Units_Time = 330;
            timesTexts = mContext.getResources().getStringArray(R.array.minute_texts_E);
        }

        if (UtilTool.isNull(code)) {
            isStock = false;
        }
        // Posted before the thread starts, so the progress bar is queued ahead of any result
        // message.
        timeHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
        initContext(context);
        new Thread(new ChartThread(code)).start();
    }

    /**
     * Reads the row counts from resources. The layout must already contain a child with id
     * timing_chart_refresh, because its click listener is set without a null check.
     */
    private void initContext(Context context) {
        Resources res = context.getResources();

        LineTimeRowNO = res.getInteger(R.integer.timing_price_row_no);
        LineVolumeRowNO = res.getInteger(R.integer.timing_volume_row_no);
        VolumeNO = res.getInteger(R.integer.timing_price_volume_no);

        refreshText = (TextView) findViewById(R.id.timing_chart_refresh);
        refreshText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOnce();
            }
        });
    }

    /**
     * Runs on a worker thread. Each bean is stored at its own point index, and the method tracks
     * the high and low of last prices and averages and the largest volume. For example, with close
     * 10, prices from 9.8 to 10.3 and averages from 9.9 to 10.1, the merged range is 10.3 high and
     * 9.8 low. The list must be non-empty; both callers check this first.
     */
    private void initInfos(List<TimingBean> list, boolean initMember) {
        if (initMember) {
            initMember();
        }

        double maxVolume = 0;
        double twoHigh, twoLow;

        // The close comes from the first bean and also seeds the price range, so the range always
        // includes the close.
        TimingBean timingBean = list.get(0);
        double close = timingBean.getClose();
        twoHigh = close;
        twoLow = close;
        double averageHigh = 0;
        double averagerLow = 0;

        for (int i = 0; i < list.size(); i++) {

            timingBean = list.get(i);
            int position = timingBean.getPoint();
            // The loop stops at the first point outside the slot range, so any later beans are
            // also skipped.
            if (position >= Units_Time) {
                break;
            }

            if (position >= newMaxPosition) {
                newMaxPosition = position;
            }


            // 1、首先计算均价点
            if (i == 0) {

                if (timingBean.getAverage() == 0) {
                    // 均价为0时以最新价代替
                    averageHigh = timingBean.getLast();
                    averagerLow = timingBean.getLast();
                    newAverages[position] = timingBean.getLast();
                } else {
                    averageHigh = timingBean.getAverage();
                    averagerLow = timingBean.getAverage();
                    newAverages[position] = timingBean.getAverage();
                }
            } else {
                // Later averages are stored as received. A zero average still cannot lower
                // averagerLow because of the "> 0" check below.
                newAverages[position] = timingBean.getAverage();
            }

            // 2、临时最新价
            newPrices[position] = timingBean.getLast();
            // 3、临时成交量
            newVolumes[position] = timingBean.getVolume();


            if (newPrices[position] > twoHigh) {
                twoHigh = newPrices[position];
            }
            // Zero prices mark empty or missing slots and are kept out of the low.
            if (newPrices[position] < twoLow && newPrices[position] > 0) {
                twoLow = newPrices[position];
            }

            if (newAverages[position] > averageHigh) {
                averageHigh = newAverages[position];
            }
            if (newAverages[position] < averagerLow && newAverages[position] > 0) {
                averagerLow = newAverages[position];
            }

            if (newVolumes[position] > maxVolume) {
                maxVolume = newVolumes[position];
            }

        }

        // The average line must fit on the same axis, so the price range is widened to cover it.
        if (averageHigh > twoHigh) {
            twoHigh = averageHigh;
        }
        if (averagerLow < twoLow) {
            twoLow = averagerLow;
        }

        // A flat range would give a zero-height axis, so ±10% of close is used instead, rounded to
        // two decimals: close 10 gives 11.00 and 9.00.
        if (twoHigh == twoLow) {
            twoHigh = Double.valueOf(df.format(close * 1.1));
            twoLow = Double.valueOf(df.format(close * 0.9));
        }
        // Percentage labels divide by close, so replacing a zero close keeps them finite.
        if (close == 0) {
            //涨跌幅需要以最高价为基数
            close = twoHigh;
        }

        computeTwoSideVolumes(maxVolume);
        computeTwoSidesValues(twoHigh, close, twoLow);
    }

    /**
     * Picks a unit step from the magnitude and scales the maximum to it. Example: 250000 becomes
     * 25 with divisor 10000 and the 万 label. With LineVolumeRowNO 3, max is 2 and temp is 12.5, so
     * the labels are "12.5" and "25.0". newMaxVolume keeps the unscaled value.
     */
    private void computeTwoSideVolumes(double maxVolume) {

        newMaxVolume = maxVolume;

        newVolumeString = new String[LineVolumeRowNO];
        if (maxVolume >= 100000) {
            maxVolume /= 10000;
            divisor = 10000;
            newVolumeString[0] = "万";
        } else if (maxVolume >= 10000) {
            maxVolume /= 1000;
            divisor = 1000;
            newVolumeString[0] = "千";
        } else if (maxVolume >= 1000) {
            maxVolume /= 100;
            divisor = 100;
            newVolumeString[0] = "百";
        } else if (maxVolume >= 100) {
            maxVolume /= 10;
            divisor = 10;
            newVolumeString[0] = "十";
        } else {
            // Below 100 no scaling applies, and the unit slot holds the text "0".
            divisor = 1;
            newVolumeString[0] = "0";
        }

        int max = LineVolumeRowNO - 1;
        double temp = maxVolume / max;
        DecimalFormat tempDF = new DecimalFormat("##0.0");
        // i counts up while j counts down, so label i equals maxVolume*i/max. Index 0 is skipped
        // because it holds the unit.
        for (int i = 0, j = max; i < newVolumeString.length; i++, j--) {
            if (i != 0) {
                newVolumeString[i] = tempDF.format(maxVolume - (temp * j));
            }
        }
    }

    /**
     * The market picks the rule: A and B use the symmetric rule, E uses a 0.5 threshold for the
     * finer decimals and every other market uses 1. Setting HALF_UP here changes the shared df,
     * which later formatting also uses.
     */
    private void computeTwoSidesValues(double high, double close, double low) {
        df.setRoundingMode(RoundingMode.HALF_UP);
        double divide;
        newClose = close;
        newLeftValues = new String[2];
        newRightValues = new String[2];

        if (mMarket.equals("B") || mMarket.equals("A")) {
            computeTwoSidesValuesForA(high, close, low);
        } else if (mMarket.equals("E")) {
            divide = 0.5;
            computeTwoSidesValuesForEAndN(high, close, low, divide);
        } else {
            divide = 1;
            computeTwoSidesValuesForEAndN(high, close, low, divide);
        }

    }

    /**
     * Makes the axis symmetric around close by mirroring the larger move. Example: close 10, high
     * 10.3 and low 9.5 give up 0.30 and down -0.50. Since |down| > up, max is 10.50 and min is
     * 9.5, with labels "10.50"/"9.50" and "5.00%"/"-5.00%".
     */
    private void computeTwoSidesValuesForA(double high, double close, double low) {
        double up = Double.valueOf(df.format(high - close));
        double down = Double.valueOf(df.format(low - close));

        if (Math.abs(down) > up) {
            newMaxPrice = Double.valueOf(df
                    .format(Math.abs(down) + close));
            newMinPrice = low;

            newRightValues[0] = getDecimalDigits("#0.00%")
                    .format(Math.abs(down) / close);
            newRightValues[1] = getDecimalDigits("#0.00%").format(
                    down / close);
        } else if (Math.abs(down) < up) {
            newMinPrice = Double.valueOf(df.format(close - up));
            newMaxPrice = high;

            newRightValues[0] = getDecimalDigits("#0.00%").format(
                    up / close);
            newRightValues[1] = getDecimalDigits("#0.00%").format(
                    (0 - up) / close);
        } else {
            newMaxPrice = high;
            newMinPrice = low;

            newRightValues[0] = getDecimalDigits("#0.00%").format(
                    up / close);
            newRightValues[1] = getDecimalDigits("#0.00%").format(
                    down / close);
        }

        newLeftValues[0] = df.format(newMaxPrice);
        newLeftValues[1] = df.format(newMinPrice);

    }

    /**
     * Rounds the axis limits outward to price steps. up and down are the fractional moves from
     * close, rounded to three decimals. When they sum to at most 2%, a finer rounding by price
     * band applies; otherwise limits are rounded to one decimal, or to two when close is below
     * divide.
     */
    private void computeTwoSidesValuesForEAndN(double hi, double close, double low, double divide) {
        double up, down, fHi, fLow;
        Double totalFloor;

        //先折算 涨跌幅
        DecimalFormat f = getDecimalDigits("##0.000");
        df.setRoundingMode(RoundingMode.HALF_UP);
        up = Double.valueOf(f.format((hi - close) / close));
        down = Double.valueOf(f.format((close - low) / close));

        //涨跌幅较小时，按最小价位取整上下限
        if (Double.valueOf(f.format(up + down)) <= 0.02) {

            if (close >= divide) {
                if (up >= down) {
                    // 涨幅不小于跌幅
                    if (close >= 50) {
                        fHi = roundFloor(hi, "##0.00", "##0") + 0.5;

                        if (fHi > hi) {
                            newMaxPrice = fHi;
                        } else if (fHi == hi) {
                            newMaxPrice = hi + stockSpread(close);
                        } else {
                            newMaxPrice = roundCeiling(hi, "##0.00",
                                    "##0.0");
                        }
                    } else {
                        // Below 50, the high snaps to x.x5. hi 12.34 gives 12.3 + 0.05, which is
                        // at least hi, so that value is used. hi 12.37 exceeds it and is ceiled to
                        // 12.4.
                        fHi = roundFloor(hi, "##0.00", "##0.0") + 0.05;
                        if (fHi < hi) {
                            newMaxPrice = roundCeiling(hi, "##0.00",
                                    "##0.0");
                        } else {
                            newMaxPrice = fHi;
                        }
                    }
                    newMinPrice = roundFloor(low, "##0.00", "##0.0");

                } else {
                    // 跌幅大于涨幅
                    if (close >= 50) {
                        // This mirrors the high case. low 51.8 floors to 51 and gives 51.5, which
                        // is below low and becomes the minimum. An exact match moves one price
                        // step lower.
                        fLow = roundFloor(low, "##0.00", "##0") + 0.5;

                        if (fLow < low) {
                            newMinPrice = fLow;
                        } else if (fLow == low) {
                            newMinPrice = fLow - stockSpread(close);
                        } else {
                            newMinPrice = roundFloor(low, "##0.00",
                                    "##0.0");
                        }
                    } else {
                        // low 12.37 gives 12.35, which is not above low and is used. low 12.32
                        // gives 12.35, which is above low, so it floors to 12.3 instead.
                        fLow = roundFloor(low, "##0.00", "##0.0") + 0.05;
                        if (fLow > low) {
                            newMinPrice = roundFloor(low, "##0.00",
                                    "##0.0");
                        } else {
                            newMinPrice = fLow;
                        }
                    }
                    newMaxPrice = roundCeiling(hi, "##0.00", "##0.0");
                }

                newLeftValues[0] = df.format(newMaxPrice);
                newLeftValues[1] = df.format(newMinPrice);

            } else {
                //close  小于 divide元
                if (up >= down) {
                    fHi = roundFloor(hi, "##0.000", "##0.00") + 0.005;
                    if (fHi < hi) {
                        newMaxPrice = roundCeiling(hi, "##0.000",
                                "##0.00");
                    } else {
                        newMaxPrice = fHi;
                    }
                    newMinPrice = roundFloor(low, "##0.000", "##0.00");
                } else {
                    fLow = roundFloor(low, "##0.000", "##0.00") + 0.005;
                    newMaxPrice = roundCeiling(hi, "##0.000", "##0.00");
                    if (fLow > low) {
                        newMinPrice = roundFloor(low, "##0.000",
                                "##0.00");
                    } else {
                        newMinPrice = fLow;
                    }
                }

                newLeftValues[0] = f.format(newMaxPrice);
                newLeftValues[1] = f.format(newMinPrice);
            }

        } else {
            //涨跌幅较大时直接取整，close 不小于 divide元时保留两位小数
            if (close >= divide) {

                newMaxPrice = roundCeiling(hi, "##0.00", "##0.0");
                newMinPrice = roundFloor(low, "##0.00", "##0.0");

                newLeftValues[0] = df.format(newMaxPrice);
                newLeftValues[1] = df.format(newMinPrice);

            } else {
                //保留三位小数
                newMaxPrice = roundCeiling(hi, "##0.000", "##0.00");
                newMinPrice = roundFloor(low, "##0.000", "##0.00");

                newLeftValues[0] = f.format(newMaxPrice);
                newLeftValues[1] = f.format(newMinPrice);
            }

        }

        // 添加使max值和min值不等于close的正确处理
        if ((newMaxPrice - close) / close == 0 && newMaxPrice != close) {
            totalFloor = 1.05 * close;
            newMaxPrice = totalFloor;
        }
        if ((newMinPrice - close) / close == 0 && newMinPrice != close) {
            totalFloor = 0.95 * close;
            newMinPrice = totalFloor;
        }

        // If the high or low equals close, that limit stays at close, so no band is added on that
        // side.
        if (hi==close){
            newMaxPrice=hi;
        }
        if (low==close) {
            newMinPrice=low;
        }

        // Labels are formatted by the magnitude of each limit: values below divide get three
        // decimals and others get two, which replaces the labels set above.
        if(newMaxPrice >= divide) {
            newLeftValues[0] = df.format(newMaxPrice);
        } else {
            newLeftValues[0] = f.format(newMaxPrice);
        }
        if(newMinPrice >= divide) {
            newLeftValues[1] = df.format(newMinPrice);
        } else {
            newLeftValues[1] = f.format(newMinPrice);
        }

        // Percentages are measured from close, so a limit below close gives a negative label.
        newRightValues[0] = getDecimalDigits("#0.00%")
                .format((newMaxPrice - close) / close);
        newRightValues[1] = getDecimalDigits("#0.00%")
                .format((newMinPrice - close) / close);
    }

    /**
     * Ceils to pattern2's decimals, then reformats with pattern1. 12.34 with "##0.0" gives 12.4.
     * Parsing the text back with Double.valueOf expects the default locale's DecimalFormat output
     * to use '.' as the decimal separator.
     */
    private double roundCeiling(double data, String pattern1, String pattern2) {
        DecimalFormat df1 = new DecimalFormat(pattern1);
        DecimalFormat df2 = new DecimalFormat(pattern2);
        df2.setRoundingMode(RoundingMode.CEILING);
        return Double.valueOf(df1.format(Double.valueOf(df2.format(data))));
    }

    /**
     * Same as roundCeiling but rounds toward negative infinity, so 12.37 with "##0.0" gives 12.3.
     */
    private double roundFloor(double data, String pattern1, String pattern2) {
        DecimalFormat df1 = new DecimalFormat(pattern1);
        DecimalFormat df2 = new DecimalFormat(pattern2);
        df2.setRoundingMode(RoundingMode.FLOOR);
        return Double.valueOf(df1.format(Double.valueOf(df2.format(data))));
    }

    /**
     * Returns the price step for the band that holds price. For example, 52 falls in 20 to 100 and
     * returns 0.05. Prices below 0.01 or above 9995 return 0.
     */
    private double stockSpread(double price) {
        double retVal = 0;

        if (price >= 0.01 && price < 0.25) {
            retVal = 0.001;
        } else if (price >= 0.25 && price < 0.5) {
            retVal = 0.005;
        } else if (price >= 0.5 && price < 10) {
            retVal = 0.01;
        } else if (price >= 10 && price < 20) {
            retVal = 0.02;
        } else if (price >= 20 && price < 100) {
            retVal = 0.05;
        } else if (price >= 100 && price < 200) {
            retVal = 0.1;
        } else if (price >= 200 && price < 500) {
            retVal = 0.2;
        } else if (price >= 500 && price < 1000) {
            retVal = 0.5;
        } else if (price >= 1000 && price < 2000) {
            retVal = 1;
        } else if (price >= 2000 && price < 5000) {
            retVal = 2;
        } else if (price >= 5000 && price <= 9995) {
            retVal = 5;
        }

        return retVal;
    }

    private DecimalFormat getDecimalDigits(String digit) {
        return new DecimalFormat(digit);
    }

    /**
     * Allocates fresh staging arrays instead of clearing them. The arrays already published to the
     * m* fields are therefore never overwritten while they are drawn.
     */
    private void initMember() {
        newMaxPosition = -1;
        newClose = 0.00;
        newVolumes = new long[Units_Time];
        newPrices = new double[Units_Time];
        newAverages = new double[Units_Time];
    }

    /**
     * initInfos must finish before this is called, because the handler publishes whatever the
     * staging fields hold at that moment.
     */
    public void doShow() {
        Message msg = new Message();
        msg.what = SHOW_MIN;
        timeHandler.sendMessage(msg);
    }

    /**
     * Runs the poll immediately, and the runnable then reposts itself every 30 seconds until
     * stopRefresh removes it.
     */
    public void beginRefresh() {
        handler.post(runnable);
    }

    public void stopRefresh() {
        handler.removeCallbacks(runnable);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. That is why
     * publishing, visibility changes and toasts run there and not on the worker threads.
     */
    private Handler timeHandler = new Handler() {
        // 重写消息处理函数
        @Override
        public void handleMessage(Message msg) {
            // mIsShow is set back to true on every message.
            mIsShow = true;
            timeBar = (ProgressBar) findViewById(R.id.timeBar);
            switch (msg.what) {
                case SHOW_MIN:
                    setTempDataToMember();
                    isNoData = false;
                    postInvalidate();
                    if (timeBar != null) {
                        timeBar.setVisibility(View.GONE);
                    }
                    doingFresh = false;
                    break;
                case SHOW_PROGRESSBAR:
                    if (timeBar != null) {
                        timeBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case SHOW_NODATA:
                    isNoData = true;
                    if (timeBar != null) {
                        timeBar.setVisibility(View.GONE);
                    }
                    postInvalidate();
                    showRefresh();
                    doingFresh = false;
                    // The DAO's error text, if any, is shown once for each no-data result.
                    if (!UtilTool.isNull(stockChartDao.getErrorMsg())) {
                        Toast.makeText(mContext, stockChartDao.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Copies references, not contents, and must run on the handler's thread so drawing sees either
     * the whole old state or the whole new one.
     */
    protected void setTempDataToMember() {
        KEXLog.v("TAG", "newMaxPosition" + "______" + newMaxPosition);
        mMaxPosition = newMaxPosition;
        mClose = newClose;
        mVolumes = newVolumes;
        mMaxVolume = newMaxVolume;
        mPrices = newPrices;
        mAverages = newAverages;
        mLeftVaules = newLeftValues;
        mRightVaules = newRightValues;
        volumeString = newVolumeString;
        mMaxPrice = newMaxPrice;
        mMinPrice = newMinPrice;

    }

    private Handler handler = new Handler();
    /**
     * Starts a RefreshThread only when the network check passes, the initial load has enabled
     * refreshing and the view is shown. It reposts itself even when a check fails, so polling
     * keeps going until stopRefresh.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (UtilTool.checkNetworkState(mContext)) {
                if (couldRefresh && mIsShow) {
                    if (OpeOption.getOpenState() || mMaxPosition < Units_Time) {
                        new Thread(new RefreshThread()).start();
                    }
                }
            }
            handler.postDelayed(this, 30000);
        }
    };


    /**
     * Fetches from the last filled slot. Because initInfos runs with initMember true, the staging
     * arrays are rebuilt only from this response before they are published.
     */
    class RefreshThread implements Runnable {
        @Override
        public void run() {
				int maxPosition = mMaxPosition;
				if (maxPosition < 0) {
					maxPosition = 0;
				}

				List<TimingBean> timingList = stockChartDao.getTimingsFromWeb(mCode, maxPosition, isOption);
                if (timingList != null && !timingList.isEmpty()) {

                	dealTimingList(timingList, true);

                } else {
					// On an empty response the current chart is kept, and a no-data state is
					// reported again only if one was already shown.
					if (isNoData) {
						timeHandler.sendEmptyMessage(SHOW_NODATA);
					}
				}

        }

        private void dealTimingList(List<TimingBean> timingList, boolean initMember) {
            if (timingList != null && !timingList.isEmpty()) {
                initInfos(timingList, initMember);
            }
            doShow();
        }

    }

    protected void showRefresh() {
        if (refreshText != null) {
            refreshText.setVisibility(View.VISIBLE);
        }
    }

    protected void hideRefresh() {
        if (refreshText != null) {
            refreshText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a delisted code. From a no-data state it brings back the progress bar and
     * hides the refresh text before fetching, then notifies any registered listener.
     */
    public void refreshOnce() {

        if (isDelist) {
            return;
        }
        if (isNoData) {
            timeHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
            hideRefresh();
        }
        new Thread(new RefreshThread()).start();
        if (refreshForOther != null) {
            refreshForOther.refreshForOther();
        }
    }

    protected void showUpper() {
        if (!isNoData) {
            // location must index within both the arrays and timesTexts. volumeString[0] is the
            // unit label set by computeTwoSideVolumes, so the volume is divided by its divisor.
            String price = df.format(mPrices[location]);
            // change is the absolute difference from close. With price 10.25 and close 10 it reads
            // "0.25", and a volume of 250000 with divisor 10000 reads "25.00万".
            String change = df.format(mPrices[location] - mClose);
            String volume = new StringBuilder(String.valueOf(df.format(mVolumes[location] / divisor)))
                    .append(volumeString[0]).toString();
            if (mTimingChartI != null) {
                mTimingChartI.slideQuoteData(price, change, volume, timesTexts[location]);
            }
        }
    }

    protected void showPricePic() {

        if (price_char != null) {
            price_char.setVisibility(View.VISIBLE);
        }
        if (price_pic != null) {
            price_pic.setVisibility(View.VISIBLE);
        }
        if (average_char != null) {
            average_char.setVisibility(View.VISIBLE);
        }
        if (average_pic != null) {
            average_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 手动刷新时通知其他组件的接口
     */
    public interface OnRefreshForOther {
        public void refreshForOther();
    }

    public void setRefreshForOther(OnRefreshForOther other) {
        refreshForOther = other;
    }

    public interface OnTimingChartLayoutI {
        public void slideQuoteData(String priceString, String changeString, String volumeString, String dateString);
    }

    /**
     * Receives the formatted quote for the slot at location whenever showUpper runs with data.
     */
    public TimingChartLayout.OnTimingChartLayoutI mTimingChartI;

    public void setTimingChartI(TimingChartLayout.OnTimingChartLayoutI timingI) {
        mTimingChartI = timingI;
    }

    /**
     * Performs the first load of a code, always from position 0.
     */
    class ChartThread implements Runnable {

        private int type;
        private String threadCode;

        public ChartThread(String code) {
            threadCode = code;
        }

        @Override
        public void run() {
            // If mIsShow is false no fetch happens, and type stays at its default of 0.
            if (!Thread.currentThread().isInterrupted()) {
                if (mIsShow) {
                    type = doOpen(threadCode, isOption);
                }
            }
            // doOpenNoLocalData always returns doFresh, so after any fetch polling is enabled,
            // even when no data came back.
            if (StockChartConstant.doFresh == type) {
                couldRefresh = true;
            }
        }

        private int doOpen(String code, boolean isOption) {
            return doOpenNoLocalData(code, isOption);
        }

        private int doOpenNoLocalData(String code, boolean isOption) {
            int result = StockChartConstant.doFresh;
            List<TimingBean> timingList = null;
			timingList = stockChartDao.getTimingsFromWeb(code, 0, isOption);

            if (timingList != null && !timingList.isEmpty()) {
                initInfos(timingList, true);
                doShow();
            } else {
                timeHandler.sendEmptyMessage(SHOW_NODATA);
            }
            return result;
        }

    }

}
