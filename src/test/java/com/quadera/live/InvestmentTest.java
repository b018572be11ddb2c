/*
 * Checks the investment tab against the server's own data. Each test first reads the fund list
 * straight from the server, then launches MainActivity, switches the bottom panel and waits until
 * the list holds exactly as many fund rows as the server returned. The tests then compare what the
 * views display with that JSON, tap rows to check the detail popup, or cut the network to check
 * the refresh error. Every activity a test launched is stopped after it through Ui.stopLaunched.
 */
package com.quadera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.List;

/** The investment tab: the index headers and the fund list from api/fund/list, and a fund's detail popup. */
@RunWith(KexTestRunner.class)
public class InvestmentTest {
    private MainActivity main;
    private ListView list;
    /**
     * The server's fund array, read before launch so every test compares the screen with the same
     * data the tab loads.
     */
    private JSONArray funds;

    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Before
    public void openInvestmentTab() throws Exception {
        // The server has to be running before the direct read on the next line and before the app
        // loads the tab.
        stubserver.StubServer.ensureStarted();
        funds = new JSONObject(LiveTest.get("http://dian.broker.example/api/fund/list")).getJSONArray("list");
        main = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // The panel value is passed as it stands; the wait below is what confirms that the
        // investment list appeared.
        main.onBottomPanelClick(0x10);
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.investment_listView) != null, 10000));
        // Header and footer views are subtracted in the wait below so that only fund rows are
        // compared with the server's count; 6 funds with one header and one footer give an adapter
        // count of 8.
        list = ((PullToRefreshListView) main.findViewById(R.id.investment_listView)).getRefreshableView();
        assertTrue(Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount()
                - list.getHeaderViewsCount() - list.getFooterViewsCount() == funds.length(), 10000));
    }

    @Test
    public void listsTheServersFundsUnderTheIndexHeaders() throws Exception {
        // Gives the index headers, which load apart from the list, time to fill in before the
        // texts are collected.
        Ui.settle(500);
        List<String> shown = Ui.texts(main.findViewById(R.id.investment_fragment_layout));
        for (int i = 0; i < funds.length(); i++) {
            JSONObject fund = funds.getJSONObject(i);
            // The whole text list is the failure message, so a missing name shows what was
            // displayed instead.
            assertTrue(shown.toString(), shown.contains(fund.getString("name")));
            assertTrue(shown.contains(fund.getString("code")));
            // The net value must appear with four decimals; 1.2 formats as 1.2000 and 12.34567 as
            // 12.3457.
            assertTrue(shown.contains(new DecimalFormat("##0.0000").format(fund.getDouble("jz"))));
        }
        // Both index prices are read from the quote server directly and compared as strings, so
        // the app must show the server's price text unchanged.
        JSONObject sh = new JSONObject(LiveTest.get("http://hq.quotes.example/price/stkinfo?code=B1A0001"));
        JSONObject sz = new JSONObject(LiveTest.get("http://hq.quotes.example/price/stkinfo?code=A399001"));
        assertEquals(sh.getJSONObject("data").getString("xj"), text(main.findViewById(R.id.investment_txt_index_sh)));
        assertEquals(sz.getJSONObject("data").getString("xj"), text(main.findViewById(R.id.investment_txt_index_sz)));
    }

    @Test
    public void tappingASecondFundShowsItsOwnFigures() throws Exception {
        for (int i = 0; i < 2; i++) {
            // List positions include the header views, so the first fund sits at
            // getHeaderViewsCount(), not at 0.
            int position = list.getHeaderViewsCount() + i;
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
            // Robolectric's record of the newest popup is used, so each pass checks the popup this
            // tap opened and not the one closed in the previous pass.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            JSONObject fund = funds.getJSONObject(i);
            assertEquals(fund.getString("name"), text(popup.getContentView().findViewById(R.id.pop_fund_txt_name)));
            assertEquals(new DecimalFormat("##0.0000").format(fund.getDouble("jz")),
                    text(popup.getContentView().findViewById(R.id.pop_fund_txt_unit_net_worth)));
            // each figure is laid out beside its label, wide enough for its text
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[] { R.id.pop_fund_txt_unit_net_worth, R.id.pop_fund_txt_qg_sum, R.id.pop_fund_txt_sxf,
                    R.id.pop_fund_txt_day_change, R.id.pop_fund_txt_seven_change, R.id.pop_fund_txt_month_change }) {
                TextView figure = (TextView) popup.getContentView().findViewById(id);
                // A figure narrower than its measured text would be clipped; text measured at 40
                // px needs a width of at least 40.
                assertTrue(figure.getWidth() >= figure.getPaint().measureText(text(figure)));
            }
            // The popup must be closed before the second pass, so the second tap has to open a
            // fresh one.
            popup.getContentView().findViewById(R.id.pop_fund_img_close).performClick();
            assertTrue(!popup.isShowing());
        }
    }

    @Test
    public void aPullWithoutANetworkEndsWithTheConnectionError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and the wifi entry leaves the shadow ConnectivityManager with
        // no network of either type.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.investment_listView);
        // A downward pull from the top; pull() itself asserts that the refresh started.
        LiveTest.pull(ptr, 1);
        assertTrue(Ui.waitFor(() -> !ptr.isRefreshing(), 5000));
        // The failure is checked only through the latest toast text, which must equal the app's
        // connection_error string.
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Object view) {
        // Callers pass views found by id; a view that is not a TextView fails here with a
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
