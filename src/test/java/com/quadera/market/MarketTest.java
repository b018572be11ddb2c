/*
 * Drives the market tab end to end. Each test launches MainActivity with no trade account, opens
 * the market tab and waits until the HK losers list has rows. Expected figures are read straight
 * from the quote server through server(), apart from the app, and compared with view texts via
 * text() and with list contents via rows(). Screens the market page starts for result are only
 * recorded by Robolectric; started() takes the recorded intent, the test builds that activity
 * itself, and returnToMain replays the pause, restart, result delivery and resume that the system
 * would perform.
 */
package com.quadera.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.bean.QuoteBean;
import com.quadera.fragment.HkMarketFragment;
import com.quadera.ui.stock.HkMarketZdRankingsActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.UsMarketZdRankingsActivity;
import com.quadera.util.UtilTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The market tab on the stubs/ server: HK and US pages, the full rankings, and a stock opened from a list. */
@RunWith(KexTestRunner.class)
public class MarketTest {
    /**
     * Kept so that tests can drive MainActivity's lifecycle, as returnToMain and the test that
     * closes the app do.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMarketTab() throws Exception {
        stubserver.StubServer.ensureStarted();
        // Clearing the static account makes each test start logged out, which the buy-to-login
        // test depends on.
        MainActivity.mTraAccount = null;
        controller = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        main = controller.get();
        main.findViewById(R.id.itbtn_market).performClick();
        // Rows in the losers list mark the HK page as loaded.
        assertTrue(Ui.waitFor(() -> rows(main, R.id.lv_market_zf_down_rankings).size() > 0, 10000));
    }

    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Test
    public void hkPageShowsTheServersIndexesAndGainersByChange() throws Exception {
        // stockpicks is read with a POST body that names the three index codes in the same order
        // as lastIds.
        JSONArray indexes = server("/price/stockpicks", "{\"list\":[\"EHSI\",\"EHSCCI\",\"EHSCEI\"]}")
                .getJSONObject("data").getJSONArray("list");
        int[] lastIds = { R.id.txt_index_hk_hsi, R.id.txt_index_hk_hscci, R.id.txt_index_hk_hscei };
        // Each index shows "--" until its data arrives; the third index is waited for before all
        // three are compared.
        assertTrue(Ui.waitFor(() -> !text(main, R.id.txt_index_hk_hscei).equals("--"), 10000));
        for (int i = 0; i < 3; i++)
            assertEquals(indexes.getJSONObject(i).getString("xj"), text(main, lastIds[i]));

        List<QuoteBean> gainers = rows(main, R.id.lv_market_zf_up_rankings);
        // The tab shows ten gainers, ordered by net change with the largest first.
        assertEquals(10, gainers.size());
        assertSorted(gainers, false);
    }

    @Test
    public void usPageShowsItsIndexesAndBothLists() throws Exception {
        main.findViewById(R.id.txt_market_us).performClick();
        assertTrue(Ui.waitFor(() -> rows(main, R.id.lv_market_tech_zf_up_rankings).size() > 0, 10000));

        // In the US page data, zs holds the indexes with their price in zxj, zgg the concept-share
        // list and ustec the tech list; each list must show the server's codes in the server's
        // order.
        JSONObject data = server("/Price/mktUs", null).getJSONObject("data");
        int[] lastIds = { R.id.txt_index_us_dj, R.id.txt_index_us_ndx, R.id.txt_index_us_sp500 };
        for (int i = 0; i < 3; i++)
            assertEquals(data.getJSONArray("zs").getJSONObject(i).getString("zxj"), text(main, lastIds[i]));
        assertEquals(codes(data.getJSONArray("zgg")), codes(rows(main, R.id.lv_market_ccs_zf_up_rankings)));
        assertEquals(codes(data.getJSONArray("ustec")), codes(rows(main, R.id.lv_market_tech_zf_up_rankings)));
    }

    @Test
    public void hkLoadsThatOverlapLeaveTenRowsInEachList() throws Exception {
        // two returns to the page while the first load still runs, their replies taken together
        HkMarketFragment hk = (HkMarketFragment) main.getSupportFragmentManager().findFragmentByTag("market_hk");
        // Two loads started back to back overlap the one the page began on opening, and each list
        // must still end with exactly ten rows.
        hk.getData();
        hk.getData();
        // A real-time sleep followed by Ui.settle gives the network replies time to arrive and be
        // shown.
        Thread.sleep(2000);
        Ui.settle(2000);
        assertEquals(10, rows(main, R.id.lv_market_zf_up_rankings).size());
        assertEquals(10, rows(main, R.id.lv_market_zf_down_rankings).size());
    }

    @Test
    public void theAppClosedWhileTheUsPageLoadsDropsItsLateReply() throws Exception {
        main.findViewById(R.id.txt_market_us).performClick();
        // the page starts its load at once, and the app is closed before the reply comes
        main.getSupportFragmentManager().executePendingTransactions();
        // The latest dialog here is the page's loading dialog; the test passes once it stops
        // showing after the activity is destroyed.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertTrue(Ui.waitFor(() -> !loading.isShowing(), 10000));
    }

    @Test
    public void hkFullRankingTogglesToLosers() throws Exception {
        // The show-all tap only records a startActivityForResult, so the rankings screen is built
        // by hand from that intent.
        main.findViewById(R.id.text_show_all_up).performClick();
        Activity all = Robolectric.buildActivity(HkMarketZdRankingsActivity.class,
                started(HkMarketZdRankingsActivity.class, 1015)).setup().get();
        // More than ten rows shows that the full ranking replaced the ten-row summary.
        assertTrue(Ui.waitFor(() -> rows(all, R.id.prlv_market_zd_rankings_all).size() > 10, 10000));
        assertEquals(all.getString(R.string.zf_up_rankings), text(all, R.id.title_market_rankings_sortType));
        assertSorted(rows(all, R.id.prlv_market_zd_rankings_all), false);

        // Tapping the net-change header flips the sort; the title switching to the losers label
        // marks the reload.
        all.findViewById(R.id.header_net_change_market_rankings).performClick();
        assertTrue(Ui.waitFor(() -> all.getString(R.string.zf_down_rankings)
                .equals(text(all, R.id.title_market_rankings_sortType)), 10000));
        assertSorted(rows(all, R.id.prlv_market_zd_rankings_all), true);

        // a pull shows when the list was last loaded
        pull(all.findViewById(R.id.prlv_market_zd_rankings_all));
        // Only the fixed prefix of the sub text is checked, because the time that follows it
        // varies.
        assertTrue(Ui.waitFor(() -> text(all, R.id.pull_to_refresh_sub_text).startsWith("最后更新 "), 10000));
    }

    @Test
    public void usFullRankingTogglesBetweenAscAndDesc() throws Exception {
        main.findViewById(R.id.txt_market_us).performClick();
        assertTrue(Ui.waitFor(() -> rows(main, R.id.lv_market_ccs_zf_up_rankings).size() > 0, 10000));
        main.findViewById(R.id.text_ccs_show_all_up).performClick();
        Activity all = Robolectric.buildActivity(UsMarketZdRankingsActivity.class,
                started(UsMarketZdRankingsActivity.class, 1018)).setup().get();
        // The title must name the China concept list whose show-all link was tapped.
        assertEquals(main.getString(R.string.china_concept_shares), text(all, R.id.title_market_rankings_sortType));
        assertTrue(Ui.waitFor(() -> rows(all, R.id.prlv_market_zd_rankings_all).size() > 0, 10000));
        // The first, descending order is kept so that both toggles can be compared with it.
        List<QuoteBean> desc = rows(all, R.id.prlv_market_zd_rankings_all);
        assertSorted(desc, false);

        // One tap on the sort arrow reverses to ascending; the wait ends once the order of codes
        // differs from desc.
        all.findViewById(R.id.img_zdf_desc_market_rankings).performClick();
        assertTrue(Ui.waitFor(() -> !codes(rows(all, R.id.prlv_market_zd_rankings_all)).equals(codes(desc)), 10000));
        assertSorted(rows(all, R.id.prlv_market_zd_rankings_all), true);

        // A second tap must return exactly to the first order.
        all.findViewById(R.id.img_zdf_desc_market_rankings).performClick();
        assertTrue(Ui.waitFor(() -> codes(rows(all, R.id.prlv_market_zd_rankings_all)).equals(codes(desc)), 10000));
    }

    @Test
    public void firstGainerOpensItsQuoteAndABuyWithNoAccountLandsOnLogin() throws Exception {
        // Row 0 of the gainers is the row tapped, so its code must travel in the quote intent.
        QuoteBean first = rows(main, R.id.lv_market_zf_up_rankings).get(0);
        Intent quote = tapFirstGainer();
        assertEquals(first.getCode(), quote.getStringExtra("code"));

        // plain back: MainActivity was stopped under the quote and comes back on the same market page
        returnToMain(quote, Activity.RESULT_CANCELED, null);
        assertEquals("market", MainActivity.currFragTag);
        // The HK page fragment must be visible again, not only the market tag restored.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("market_hk").isVisible());

        quote = tapFirstGainer();
        // The quote screen is built from the recorded intent and its buy button tapped; with no
        // account the screen finishes with a result.
        Activity screen = Robolectric.buildActivity(StockQuoteActivity.class, quote).setup().get();
        screen.findViewById(R.id.btn_quote_buy).performClick();
        assertTrue(screen.isFinishing());
        // The result code and intent that Robolectric captured from the screen are handed back to
        // MainActivity as the system would.
        returnToMain(quote, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The result moves MainActivity to the login tab, keeps the stock code and the buy flag
        // for after login, and detaches the market fragment.
        assertEquals("login", MainActivity.currFragTag);
        assertEquals(first.getCode(), MainActivity.mCode);
        assertEquals("buy", MainActivity.mTradeFlag);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("market").isDetached());
    }

    @Test
    public void aUsStockFollowedFromItsListShowsOnTheWatchList() throws Exception {
        main.findViewById(R.id.txt_market_us).performClick();
        assertTrue(Ui.waitFor(() -> rows(main, R.id.lv_market_tech_zf_up_rankings).size() > 0, 10000));
        ListView tech = (ListView) main.findViewById(R.id.lv_market_tech_zf_up_rankings);
        // performItemClick on child 0 goes through the list's item click listener, as a tap on the
        // first row would.
        tech.performItemClick(tech.getChildAt(0), 0, 0);
        Intent quote = started(StockQuoteActivity.class, 1017);
        Activity screen = Robolectric.buildActivity(StockQuoteActivity.class, quote).setup().get();
        // mQuote is read by reflection; once it is set the quote has loaded, so the follow button
        // has a quote to add.
        assertTrue(Ui.waitFor(() -> ReflectionHelpers.getField(screen, "mQuote") != null, 10000));
        screen.findViewById(R.id.btn_quote_optional).performClick();
        // finish is called by hand so that the screen has a result to hand back, as a back press
        // would.
        screen.finish();
        returnToMain(quote, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        main.findViewById(R.id.itbtn_optional).performClick();
        String code = quote.getStringExtra("code");
        // The server's current price for the followed code is the figure the watch list row must
        // show.
        String price = server("/price/stkinfo?code=" + code, null).getJSONObject("data").getString("xj");
        assertTrue(Ui.waitFor(() -> {
            PullToRefreshListView watch = (PullToRefreshListView) main.findViewById(R.id.optional_slideListView);
            // The followed stock is expected at child 1, after one header child of the watch list.
            View row = watch == null ? null : watch.getRefreshableView().getChildAt(1);
            return row != null && UtilTool.GetCodeWithType(code).equals(text(row, R.id.optional_item_code))
                    && price.equals(text(row, R.id.optional_item_current_price));
        }, 10000));
    }

    private Intent tapFirstGainer() throws Exception {
        ListView up = (ListView) main.findViewById(R.id.lv_market_zf_up_rankings);
        up.performItemClick(up.getChildAt(0), 0, 0);
        // Each list has its own request code to check; a tap on an HK gainer must use 1016, while
        // the US tech list uses 1017.
        return started(StockQuoteActivity.class, 1016);
    }

    /** The intent of the screen the market page started for result, with its request code checked. */
    private Intent started(Class<? extends Activity> cls, int requestCode) {
        // Robolectric removes the entry it returns, so each call takes the next screen that was
        // started.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because FragmentActivity keeps a fragment's own
        // request code there and puts the fragment's index in the bits above.
        assertEquals(requestCode, started.requestCode & 0xffff);
        return started.intent;
    }

    /** What the system does when the started screen finishes: MainActivity restarts, gets the result, resumes. */
    private void returnToMain(Intent request, int resultCode, Intent data) throws Exception {
        // MainActivity is stopped first, as it was while the started screen covered it.
        controller.pause().stop();
        controller.restart();
        // receiveResult looks up the request code recorded for this intent and calls
        // onActivityResult with it.
        shadowOf(main).receiveResult(request, resultCode, data);
        controller.resume();
        // Gives the resumed activity half a second for the work the result triggers.
        Ui.settle(500);
    }

    /** A finger drawn down from the top of the list and let go. */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // The events start at (100, 100) and move down 50 px per step to y 700, 13 in all, timed 1
        // ms per pixel; the first is ACTION_DOWN and the rest ACTION_MOVE.
        for (int y = 0, action = MotionEvent.ACTION_DOWN; y <= 600; y += 50, action = MotionEvent.ACTION_MOVE)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, 100 + y, 0));
        // The release at y 700 ends a 600 px drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    private static List<QuoteBean> rows(Activity a, int listId) {
        List<QuoteBean> out = new ArrayList<QuoteBean>();
        Object v = a.findViewById(listId);
        // Accepts either a pull-to-refresh wrapper or a plain ListView; a view that is not found
        // gives an empty list rather than an error.
        ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        ListAdapter adapter = lv == null ? null : lv.getAdapter();
        // Only QuoteBean items are kept, so entries of any other type, such as header or footer
        // items, are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof QuoteBean)
                out.add((QuoteBean) adapter.getItem(i));
        return out;
    }

    private static void assertSorted(List<QuoteBean> rows, boolean ascending) {
        for (int i = 1; i < rows.size(); i++) {
            // Net changes are parsed as floats, so a non-numeric value fails with
            // NumberFormatException; equal neighbours pass in either order.
            float a = Float.parseFloat(rows.get(i - 1).getNetChange()), b = Float.parseFloat(rows.get(i).getNetChange());
            // For example, -1.5 followed by 2.0 passes as ascending and fails as descending.
            assertTrue(rows.get(i).getCode() + " out of order", ascending ? a <= b : a >= b);
        }
    }

    private static List<String> codes(List<QuoteBean> rows) {
        List<String> out = new ArrayList<String>();
        for (QuoteBean q : rows)
            out.add(q.getCode());
        return out;
    }

    private static List<String> codes(JSONArray rows) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.length(); i++)
            out.add(rows.getJSONObject(i).getString("code"));
        return out;
    }

    private static String text(Activity a, int id) {
        // Searches the whole window, so views outside the activity's content view are found as
        // well.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stubs/ server's own answer, read past the app. */
    private static JSONObject server(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://hq.quotes.example" + path).openConnection();
        // setDoOutput with a body makes the request a POST; without a body it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The reply is decoded as UTF-8 and parsed as a single JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
