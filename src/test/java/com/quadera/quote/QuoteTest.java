/*
 * Robolectric tests that reach the stock quote screen the way a user does, through the market
 * tab's gainers list, the watch-list search and a push notification, and check what it shows
 * against JSON read straight from the local StubServer. Before each test, the static account and
 * tab state on MainActivity are cleared and a fresh launcher start is made. The helpers
 * fromHkMarketTab, search, fromSearch and open then tap rows and build the quote activity from the
 * intent the caller recorded. That intent stays in started, so a test can feed a result back to
 * its caller. Expectations come from server() and fetch(), so they follow whatever data the stubs
 * hold.
 */
package com.quadera.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.bean.NewsForumF10Bean;
import com.quadera.bean.QuoteBean;
import com.quadera.receiver.KexPushReceiver;
import com.quadera.ui.stock.InfomationActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.StockQuoteLandActivity;
import com.quadera.ui.stock.StockSearchActivity;
import com.quadera.ui.stock.chart.KlineChart;
import com.quadera.ui.stock.chart.KlineChartLand;
import com.quadera.view.NewsForumF10;
import com.quadera.ui.stock.chart.StockChartLand;
import com.quadera.ui.stock.chart.StockChartPort;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** The stock quote screen, opened from its real callers, on the stubs/ server. */
@RunWith(KexTestRunner.class)
public class QuoteTest {
    /**
     * The launcher-started main screen that every navigation helper taps through; it is replaced
     * in each start().
     */
    private MainActivity main;
    /**
     * The last screen start that open() recorded. The result-passing tests give started.intent
     * back to receiveResult, so open() has to run before they do.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void stop() {
        // Ends the screens started through Ui, so that timers and pending loads do not carry into
        // the next test.
        Ui.stopLaunched();
    }

    @Before
    public void start() throws Exception {
        // The quote, K-line, minute and news requests in these tests all go to this server, so it
        // has to be up before the launch.
        StubServer.ensureStarted();
        // As after an earlier run's stop: no account, no tab shown.
        MainActivity.mTraAccount = null;
        MainActivity.currFragTag = "";
        // The launch uses the launcher action and category, as the system does, so MainActivity
        // starts as it would from the home screen.
        main = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // Lets the launch's pending work run before any test taps the tabs.
        Ui.settle(300);
    }

    @Test
    public void hkAndUsStocksShowTheServersQuote() throws Exception {
        StockQuoteActivity hk = fromHkMarketTab();
        // code(hk) is the code in server form, with its market prefix, so it can go straight into
        // the stkinfo query.
        JSONObject d = server("/Price/stkinfo?code=" + code(hk)).getJSONObject("data");
        List<String> texts = Ui.texts(hk.getWindow().getDecorView());
        // The first two texts found in the window are expected to be the stock's name and then its
        // display code, in that order.
        assertEquals(d.getString("name"), texts.get(0));
        // The server's code carries a one-letter market prefix, which substring(1) drops before
        // ".HK" is added, so "E00700" becomes "00700.HK".
        assertEquals(d.getString("code").substring(1) + ".HK", texts.get(1));
        assertEquals(d.getString("xj"), text(hk, R.id.quoteinfo_current));
        assertEquals(d.getString("h52"), text(hk, R.id.quoteinfo_hi52));
        assertEquals(d.getString("l52"), text(hk, R.id.quoteinfo_lo52));
        assertEquals(d.getString("zxl"), text(hk, R.id.quoteinfo_divyield));

        StockQuoteActivity us = fromSearch("AAPL");
        // Searching "AAPL" is expected to open the quote whose server code is "NAAPL", so the
        // expected values are read for that code.
        d = server("/Price/stkinfo?code=NAAPL").getJSONObject("data");
        assertEquals("苹果", text(us, R.id.stock_name));
        assertEquals(d.getString("xj"), text(us, R.id.quoteinfo_current));
        String change = text(us, R.id.quoteinfo_netchange);
        // The net-change field joins the change and the percent change. Checking with contains and
        // endsWith leaves the separator and any sign formatting free, and requires only that the
        // percent comes last followed by "%".
        assertTrue(change, change.contains(d.getString("zd")) && change.endsWith(d.getString("zdf") + "%"));
        assertEquals(d.getString("eps"), text(us, R.id.quoteinfo_eps));
        assertEquals(d.getString("h52"), text(us, R.id.quoteinfo_hi52));
    }

    @Test
    public void dayKlineHoldsTheServersBarsInOrderWithMa5() throws Exception {
        KlineChart day = dayKline(fromSearch("00700"));
        // 80 bars are fetched although the chart holds 60, so the 5-bar average of the first shown
        // bar can be rebuilt from the 4 bars before it.
        JSONArray bars = server("/jybapp/price/stock/kline?code=E00700&type=day&count=80")
                .getJSONObject("data").getJSONArray("day");
        String[] dates = ReflectionHelpers.getField(day, "mDates");
        double[][] infos = ReflectionHelpers.getField(day, "mDayInfos");
        assertEquals(60, dates.length);
        for (int i = 0; i < 60; i++) {
            // Offset length-60 lines chart index 0 up with the 60th-newest bar, so index 59 is the
            // newest bar.
            JSONArray bar = bars.getJSONArray(bars.length() - 60 + i);
            String ymd = bar.getString(0);
            // Server dates are yyyyMMdd and the chart keeps them as yyyy-MM-dd, split at
            // characters 4 and 6.
            assertEquals(ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6), dates[i]);
            // Field 4 of a bar, which is also the field the average sums, is expected in row 3 of
            // mDayInfos.
            assertEquals(bar.getDouble(4), infos[3][i], 1e-9);
            double sum = 0;
            for (int k = 0; k < 5; k++)
                sum += bars.getJSONArray(bars.length() - 60 + i - k).getDouble(4);
            // The tolerance of just over half a cent allows the chart's average to be rounded to
            // two decimals.
            assertEquals(sum / 5, infos[5][i], 0.0051);
        }
    }

    @Test
    public void landscapeKlineOpensWithTheCrosshairPanel() throws Exception {
        StockQuoteActivity quote = fromSearch("00700");
        dayKline(quote).performClick();
        // Tapping the portrait K-line is expected to start the landscape screen and to pass the
        // chart type along as the "type" extra.
        Intent i = shadowOf(quote).getNextStartedActivity();
        assertEquals("day", i.getStringExtra("type"));
        StockQuoteLandActivity land = Robolectric.buildActivity(StockQuoteLandActivity.class, i).setup().get();
        ViewGroup frame = (ViewGroup) land.findViewById(R.id.landchart_framelayout);
        // The frame is ready when it holds exactly one K-line chart that has drawn its data.
        assertTrue(Ui.waitFor(() -> frame.getChildCount() == 1
                && ((KlineChart) frame.getChildAt(0)).hasDraw(), 10000));
        KlineChartLand chart = (KlineChartLand) frame.getChildAt(0);
        assertEquals("00700.HK", text(land, R.id.landchart_txt_code));

        // Drawing lays out the bars; a touch on the first one fills the crosshair panel.
        draw(chart);
        long t = SystemClock.uptimeMillis();
        // A press at x = 1 lies at the left edge of the 800-pixel layout from draw(), where the
        // first bar sits.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 200, 0));
        String[] dates = ReflectionHelpers.getField(chart, "mDates");
        assertEquals(dates[0], text(land, R.id.landchart_kline_detail_txt_date));
        // Releasing the touch is expected to clear the crosshair panel, which leaves the upper
        // content frame with no children.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 200, 0));
        Ui.settle(100);
        assertEquals(0, ((ViewGroup) land.findViewById(R.id.landchart_upper_content)).getChildCount());
    }

    @Test
    public void newsTabLoadsTheServersPageAndALinkOpensTheArticle() throws Exception {
        StockQuoteActivity quote = fromSearch("00700");
        ViewPager pager = (ViewPager) quote.findViewById(R.id.news_viewpager);
        // The news pager builds its pages later, so the wait covers both the first page existing
        // and its WebView having been given a URL.
        assertTrue(Ui.waitFor(() -> pager.getChildCount() > 0
                && shadowOf((WebView) pager.getChildAt(0)).getLastLoadedUrl() != null, 10000));
        WebView news = (WebView) pager.getChildAt(0);
        String url = shadowOf(news).getLastLoadedUrl();
        assertEquals("http://hq.quotes.example/Htm/StkNews?code=E00700", url);

        // The same news page is fetched here, and its first href becomes the link whose tap is
        // simulated.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(link.find());
        // Calling the WebViewClient directly does what a link tap inside the WebView does, and the
        // quote screen is expected to answer by starting InfomationActivity.
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, link.group(1));
        Intent i = shadowOf(quote).getNextStartedActivity();
        InfomationActivity info = Robolectric.buildActivity(InfomationActivity.class, i).setup().get();
        WebView article = (WebView) info.findViewById(R.id.infomation_webview_detail);
        assertEquals(link.group(1), shadowOf(article).getLastLoadedUrl());
        // the refresh icon loads the article again
        info.findViewById(R.id.Infomation_img_refresh).performClick();
        // Exactly one reload is expected, so the refresh icon has to call reload once and must not
        // load the URL again another way.
        assertEquals(1, shadowOf(article).getReloadInvocations());
    }

    @Test
    public void newsTabsNameTheirOwnPagesWhereverTheForumEntryStands() throws Exception {
        // Three tabs go in, and the one with id 102 is expected not to become a page. The count is
        // 2 and the titles stay paired with their own pages even though the dropped entry is not
        // last.
        ViewPager pager = newsPager(Arrays.asList(tab(101, "新闻"), tab(103, "F10"), tab(102, "股吧")));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("新闻", pager.getAdapter().getPageTitle(0));
        assertEquals("F10", pager.getAdapter().getPageTitle(1));
        // With one tab, the only page has to take its title from that tab rather than from a
        // position-based list.
        assertEquals("F10", newsPager(Arrays.asList(tab(103, "F10"))).getAdapter().getPageTitle(0));
    }

    @Test
    public void followFromSearchReturns1006WithIsOption() throws Exception {
        StockSearchActivity search = search("00941");
        StockQuoteActivity quote = open(search, (ListView) search.findViewById(R.id.lv_result));
        // Following from the quote screen switches the button to its delete label, which shows
        // that the watch-list state changed.
        quote.findViewById(R.id.btn_quote_optional).performClick();
        assertEquals(quote.getString(R.string.quote_delete_optional), text(quote, R.id.btn_quote_optional));
        quote.onBackPressed();
        // Back press is expected to finish with result 1006 and with extras saying the stock was
        // added and not deleted.
        assertEquals(1006, shadowOf(quote).getResultCode());
        Intent data = shadowOf(quote).getResultIntent();
        assertTrue(data.getBooleanExtra("isOption", false));
        assertFalse(data.getBooleanExtra("isDelete", true));

        // The result goes back to the search screen under the intent that open() recorded, as the
        // system would deliver it.
        shadowOf(search).receiveResult(started.intent, 1006, data);
        ListView lv = (ListView) search.findViewById(R.id.lv_result);
        Ui.settle(100);
        // The search screen is expected to mark the first result row as added once it has the
        // result.
        assertTrue(lv.getChildAt(0).findViewById(R.id.item_added).isShown());
    }

    @Test
    public void buyWithNoAccountReturnsTheCodeAndBuyToTheLoginTab() throws Exception {
        // start() cleared mTraAccount, so buying here happens with no one logged in.
        StockQuoteActivity quote = fromHkMarketTab();
        View buy = quote.findViewById(R.id.btn_quote_buy);
        assertTrue(buy.isShown());
        buy.performClick();
        // With no account, buy finishes the quote screen at once with result 1012 and does not
        // open a trade screen.
        assertTrue(quote.isFinishing());
        assertEquals(1012, shadowOf(quote).getResultCode());
        Bundle b = shadowOf(quote).getResultIntent().getExtras();
        assertEquals(code(quote), b.getString("code"));
        assertEquals("buy", b.getString("tradeFlag"));

        // MainActivity, which started the quote screen, gets the result and is expected to keep
        // the code and the buy flag in statics and to show the login tab.
        shadowOf(main).receiveResult(started.intent, 1012, shadowOf(quote).getResultIntent());
        Ui.settle(100);
        assertEquals(code(quote), MainActivity.mCode);
        assertEquals("buy", MainActivity.mTradeFlag);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login").isVisible());
    }

    @Test
    public void unknownCodeFromAPushShowsTheEmptyStateWithoutACrash() throws Exception {
        // The payload uses unquoted keys and single quotes. org.json parses this leniently, so the
        // receiver can read it as JSON.
        String alert = "{notificationType:'stockAlert',title:'t',name:'无此股',code:'E99999',type:'E',"
                + "price:'1.00',zdf:'0.00'}";
        Bundle push = new Bundle();
        push.putInt("action", 10001);
        push.putByteArray("payload", alert.getBytes());
        new KexPushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(push));
        // The notification's PendingIntent is read back for the intents it would start.
        Intent[] intents = shadowOf(shadowOf(main.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntents();
        // The second saved intent is the one that opens the quote screen, so it is built directly.
        StockQuoteActivity quote = Robolectric.buildActivity(StockQuoteActivity.class, intents[1]).setup().get();

        // Code E99999 has no quote on the server, so the screen is expected to show its refresh
        // button and the connection-error toast and not to crash.
        assertTrue(Ui.waitFor(() -> quote.findViewById(R.id.timing_chart_refresh) != null
                && quote.findViewById(R.id.timing_chart_refresh).isShown()
                && ShadowToast.showedToast(quote.getString(R.string.connection_error)), 10000));
        // Lacking a server quote, the price shown comes from the push payload.
        assertEquals("1.00", text(quote, R.id.quoteinfo_current));
        assertFalse(quote.findViewById(R.id.btn_quote_buy).isShown());
    }

    @Test
    public void shareHandsTheNameCodeAndPriceToTheSharePanel() throws Exception {
        StockQuoteActivity quote = fromSearch("00700");
        String price = server("/Price/stkinfo?code=E00700").getJSONObject("data").getString("xj");
        quote.findViewById(R.id.img_share).performClick();
        // The share panel is the latest dialog, and its texts are joined into one string to search
        // in.
        String panel = Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(panel, panel.contains("腾讯控股(00700.HK) " + price));
    }

    @Test
    public void zoomOutDroppedWhileThePrefetchRunsLeavesLaterZoomsWorking() throws Exception {
        // The K-line's history prefetch is held, then let run without its result reaching the
        // screen, as on a network slower than the zoom's 10 s wait.
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks now go into held instead of running, so the K-line's history prefetch does
        // not start until the test lets it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        KlineChart day = dayKline(fromSearch("00700"));
        Ui.settle(100);
        // The day K-line starts out showing 60 bars.
        assertEquals(60, day.getCurrentKlineViewNO());
        for (Runnable r : held)
            new Thread(r).start();
        long end = System.currentTimeMillis() + 10000;
        // The wait polls for up to 10 s until the chart sets its caching flag. That flag marks the
        // prefetch as under way, and the zoom then lands while it runs.
        while (!(boolean) ReflectionHelpers.getField(day, "caching") && System.currentTimeMillis() < end)
            Thread.sleep(10);
        day.findViewById(R.id.button_zoom_out).performClick();
        // 11 s is longer than the 10 s the zoom waits for the prefetch, so that wait runs out
        // before the next tap.
        Thread.sleep(11000);
        Ui.settle(300);

        day.findViewById(R.id.button_zoom_out).performClick();
        Ui.settle(300);
        // A later zoom must not find the earlier one still marked as running: no busy toast may
        // appear, and the view has to grow from 60 to 90 bars.
        assertFalse(ShadowToast.showedToast("进行中，请稍候……"));
        assertEquals(90, day.getCurrentKlineViewNO());
    }

    @Test
    public void portraitRefreshBegunBeforeThePagesAreBuiltRuns() throws Exception {
        // A host that begins the timing chart's refresh right after building the chart pager.
        StockChartPort port = new StockChartPort(main);
        port.setStockCode("E00700");
        // beginRefresh is private and is called by reflection, right after construction, before
        // any pages have been laid out.
        ReflectionHelpers.callInstanceMethod(port, "beginRefresh");
        Ui.settle(300);
        Object time = ReflectionHelpers.getField(port, "mTime");
        Handler timer = ReflectionHelpers.getField(time, "handler");
        // The refresh counts as started when the timing chart's handler has its periodic runnable
        // posted.
        assertTrue(timer.hasCallbacks(ReflectionHelpers.getField(time, "runnable")));
    }

    @Test
    public void landscapeChartsShowANewStocksBarsAndMinuteVolumesInTheAxisUnit() throws Exception {
        StockQuoteLandActivity land = Robolectric.buildActivity(StockQuoteLandActivity.class,
                new Intent(main, StockQuoteLandActivity.class).putExtra("code", "E00700").putExtra("type", "day"))
                .setup().get();
        ViewGroup frame = (ViewGroup) land.findViewById(R.id.landchart_framelayout);
        assertTrue(Ui.waitFor(() -> frame.getChildCount() == 1 && ((KlineChart) frame.getChildAt(0)).hasDraw(), 10000));

        // Another stock's quote: the day K-line then holds that stock's bars.
        QuoteBean other = new QuoteBean();
        other.setCode("E00941");
        other.setName("中国移动");
        ((StockChartLand) land.findViewById(R.id.chartland)).setBasicQuote(other, 1);
        assertTrue(Ui.waitFor(() -> frame.getChildCount() == 1 && ((KlineChart) frame.getChildAt(0)).hasDraw(), 10000));
        assertEquals("00941.HK", text(land, R.id.landchart_txt_code));
        // 110 bars are fetched and only the newest is compared. That newest bar is expected at
        // index 89, the last of the landscape chart's 90 positions.
        JSONArray bars = server("/jybapp/price/stock/kline?code=E00941&type=day&count=110")
                .getJSONObject("data").getJSONArray("day");
        double[][] infos = ReflectionHelpers.getField(frame.getChildAt(0), "mDayInfos");
        assertEquals(bars.getJSONArray(bars.length() - 1).getDouble(4), infos[3][89], 1e-9);

        // Its timing chart: a slide shows the minute's volume in the unit of the volume axis.
        ((StockChartLand) land.findViewById(R.id.chartland)).initData(R.id.landchart_rbtn_timing);
        View chart = frame.getChildAt(0);
        // mMaxPosition stays negative until minute data has arrived.
        assertTrue(Ui.waitFor(() -> (int) ReflectionHelpers.getField(chart, "mMaxPosition") >= 0, 10000));
        draw(chart);
        long t = SystemClock.uptimeMillis();
        // x = 799 is the right edge of the 800-pixel layout, and location holds the minute index
        // that the touch picked.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 799, 200, 0));
        int minute = ReflectionHelpers.getField(chart, "location");
        long volume = server("/Price/stkminute?code=E00941").getJSONObject("data").getJSONArray("list")
                .getJSONArray(minute).getLong(3);
        String shown = text(land, R.id.landchart_quote_detail_txt_volume);
        // The last character gives the unit through its place in "十百千万", and 10 raised to that
        // place plus one gives the factor. Place 3 gives 10^4, so "12.5" with that unit reads as
        // 125000. An unknown character gives place -1 and a factor of 1, which the next assert
        // rejects.
        double unit = Math.pow(10, "十百千万".indexOf(shown.charAt(shown.length() - 1)) + 1);
        assertTrue(shown, unit > 1);
        // The tolerance of one hundredth of the unit allows the shown number to be rounded to two
        // decimals.
        assertEquals(volume, Double.parseDouble(shown.substring(0, shown.length() - 1)) * unit, unit / 100);
    }

    /** The first row of the HK market tab's gainers, opened as a user taps it. */
    private StockQuoteActivity fromHkMarketTab() throws Exception {
        // Opens the market tab, whose gainers list loads from the server.
        main.findViewById(R.id.itbtn_market).performClick();
        // The list view appears only after the tab builds it, so null is checked before the
        // adapter.
        assertTrue(Ui.waitFor(() -> {
            ListView lv = (ListView) main.findViewById(R.id.lv_market_zf_up_rankings);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
        }, 10000));
        return open(main, (ListView) main.findViewById(R.id.lv_market_zf_up_rankings));
    }

    /** The watch-list's search screen with key typed in, once its results are in. */
    private StockSearchActivity search(String key) throws Exception {
        // Switches to the watch-list tab, whose search icon starts StockSearchActivity for a
        // result.
        main.findViewById(R.id.itbtn_optional).performClick();
        Ui.settle(100);
        main.findViewById(R.id.img_search).performClick();
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText(key);
        ListView lv = (ListView) search.findViewById(R.id.lv_result);
        assertTrue(Ui.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 10000));
        return search;
    }

    private StockQuoteActivity fromSearch(String key) throws Exception {
        StockSearchActivity search = search(key);
        return open(search, (ListView) search.findViewById(R.id.lv_result));
    }

    /** Taps the list's first row and starts the quote screen it asks for, until its quote is in. */
    private StockQuoteActivity open(Activity caller, ListView lv) throws Exception {
        // Clicks position 0 with no row view, which runs the list's item click listener.
        lv.performItemClick(null, 0, 0);
        // Recorded, so tests can later pass a result back to this caller.
        started = shadowOf(caller).getNextStartedActivityForResult();
        StockQuoteActivity quote = Robolectric.buildActivity(StockQuoteActivity.class, started.intent).setup().get();
        // mQuote is set once the server's quote has been parsed, so reading the screen after this
        // sees real values.
        assertTrue(Ui.waitFor(() -> ReflectionHelpers.getField(quote, "mQuote") != null, 10000));
        return quote;
    }

    /** The news/forum/F10 pages built from tabs, as the quote screen hands them over. */
    private ViewPager newsPager(List<NewsForumF10Bean> tabs) {
        // The view is built directly and given tabs, as the quote screen does, without a quote
        // screen around it.
        NewsForumF10 view = new NewsForumF10(main);
        view.setData(tabs);
        return (ViewPager) view.findViewById(R.id.news_viewpager);
    }

    /**
     * Every tab has the same code and URL, so only the id and title tell them apart.
     */
    private static NewsForumF10Bean tab(int id, String title) {
        NewsForumF10Bean b = new NewsForumF10Bean();
        b.setId(id);
        b.setTitle(title);
        b.setCode("E00700");
        b.setUrl("http://hq.quotes.example/Htm/StkNews?code=E00700");
        return b;
    }

    /** Swipes the chart tabs to the day K-line and waits for its bars. */
    private static KlineChart dayKline(StockQuoteActivity quote) throws Exception {
        ViewPager charts = (ViewPager) quote.findViewById(R.id.quote_viewpager);
        assertTrue(Ui.waitFor(() -> charts.getAdapter() != null, 10000));
        // Page 1 of the chart pager holds the K-line charts. The loop picks the one whose type
        // field is "day", because the pager may keep more than one K-line child.
        charts.setCurrentItem(1);
        Ui.settle(100);
        KlineChart day = null;
        for (int i = 0; i < charts.getChildCount(); i++)
            if (charts.getChildAt(i) instanceof KlineChart
                    && "day".equals(ReflectionHelpers.getField(charts.getChildAt(i), "mKlineType")))
                day = (KlineChart) charts.getChildAt(i);
        assertTrue(Ui.waitFor(day::hasDraw, 10000));
        return day;
    }

    /** Lays the chart out at 800 x 400 and draws it, which places the bars a touch picks from. */
    private static void draw(View chart) {
        // Exact 800 × 400 specs give a fixed size, and the tests' touch x positions (1 and 799)
        // are chosen against it.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 400);
        // Drawing to an off-screen bitmap runs the chart's drawing code, which places the bars
        // that a touch then maps to.
        chart.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
    }

    private static String code(StockQuoteActivity quote) {
        // The code extra is in server form, with the market prefix, for example "E00700".
        return quote.getIntent().getStringExtra("code");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject server(String path) throws Exception {
        // Requests go to the same host the app's quote calls use, so the tests read the data the
        // screen reads.
        return new JSONObject(fetch("http://hq.quotes.example" + path));
    }

    private static String fetch(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token, so next() returns the full body.
            // An empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
