/*
 * Drives the watch-list tab end to end after a launcher start of MainActivity, using real views,
 * clicks and touch events against the stub server. Screens started for a result are built by hand
 * from the recorded intent, and their results are passed back with receiveResult, so openSearch,
 * type, back and handBack must run in that order. Ui.settle and Ui.waitFor run the looper until
 * the asynchronous server replies arrive. The row and column helpers read only the list children
 * that are laid out, so they see only visible rows.
 */
package com.quadera.optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.adapter.SearchStockAdapter;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.UserStockBean;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.fragment.OptionalFragment;
import com.quadera.network.QuoteHttp;
import com.quadera.ui.stock.EditStockActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.StockSearchActivity;
import com.quadera.util.ComparatorStock;
import com.quadera.view.PullToRefreshItemSlideListView;
import com.quadera.view.SlideView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The watch-list tab from the app's start, against the stubs/ server. */
@RunWith(KexTestRunner.class)
public class OptionalTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        // A launcher intent starts the app as it would start from the home screen.
        controller = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        main = controller.get();
        // Lets the start-up requests finish before the tests click anything.
        Ui.settle(300);
    }

    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Test
    public void followsThreeStocksBySearchAndShowsThemWithTheServersQuotes() throws Exception {
        // The add-stock image shows while the list is empty; after stocks are followed it is
        // hidden, as checked further down.
        assertTrue(main.findViewById(R.id.img_add_stock).isShown());

        // HFKG is a pinyin-initials key; its first match is E00005, as the expected codes below
        // show.
        StockSearchActivity search = follow("00700", "HFKG", "AAPL");
        // Following a stock sends ACTION_ADD_STOCK, which is the first broadcast recorded.
        assertEquals(SearchStockAdapter.ACTION_ADD_STOCK,
                shadowOf(search.getApplication()).getBroadcastIntents().get(0).getAction());

        // the latest followed comes first, each with the server's price and change
        List<String> codes = Arrays.asList("NAAPL", "E00005", "E00700");
        // Fetched directly so the rows can be compared with the same stub answer; the codes are
        // listed in row order.
        List<QuoteBean> quotes = new QuoteHttp(main).getQuotes("8888", new JSONArray(codes));
        waitForRows(3);
        // Rows show the code without its type letter, followed by a market suffix.
        assertEquals(Arrays.asList("AAPL.US", "00005.HK", "00700.HK"), column(R.id.optional_item_code));
        List<String> prices = column(R.id.optional_item_current_price);
        List<String> changes = column(R.id.optional_item_net_change);
        for (int i = 0; i < 3; i++) {
            assertEquals(quotes.get(i).getLast(), prices.get(i));
            // The row shows the change with a sign and a percent, for example +1.23%, which is
            // stripped here to compare with the raw value.
            assertEquals(quotes.get(i).getNetChange(), changes.get(i).replace("+", "").replace("%", ""));
            // by default a fall shows green and a rise red
            double change = Double.parseDouble(quotes.get(i).getNetChange());
            // A change of exactly zero uses price_unchange.
            int colour = change < 0 ? R.color.green : change > 0 ? R.color.red : R.color.price_unchange;
            assertEquals(main.getColor(colour),
                    ((ColorDrawable) row(i).findViewById(R.id.optional_item_net_change).getBackground()).getColor());
        }
        // The label is the last_refresh text followed by a timestamp whose year begins with 20.
        assertTrue(((TextView) main.findViewById(R.id.pull_to_refresh_sub_text)).getText().toString()
                .startsWith(main.getString(R.string.last_refresh) + "20"));
        assertTrue(!main.findViewById(R.id.img_add_stock).isShown());

        // pulling the list down fetches again, and the refresh ends with the answer
        final PullToRefreshItemSlideListView ptr = (PullToRefreshItemSlideListView) main
                .findViewById(R.id.optional_slideListView);
        // A 600-pixel drag down from the first row starts a refresh, which is checked at once,
        // before the reply.
        swipe(row(0), 0, 600);
        assertTrue(ptr.isRefreshing());
        assertTrue(Ui.waitFor(() -> !ptr.isRefreshing(), 10000));

        // a tap on a row opens the quote screen with its extras
        swipe(row(1), 0, 0);
        Ui.settle(200);
        IntentForResult quote = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StockQuoteActivity.class.getName(), quote.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a fragment that starts an activity has its
        // index packed into the upper bits of the request code.
        assertEquals(1003, quote.requestCode & 0xffff);
        Bundle b = quote.intent.getExtras();
        // The zdf extra carries the raw change, and type carries the type letter.
        assertEquals(Arrays.asList("E00005", "汇丰控股", prices.get(1), quotes.get(1).getNetChange(), "E"),
                Arrays.asList(b.getString("code"), b.getString("name"), b.getString("price"), b.getString("zdf"),
                        b.getString("type")));
    }

    @Test
    public void sortsByChangeDownUpAndBackToTheListsOrder() throws Exception {
        follow("00700", "00005", "00941");
        waitForRows(3);
        // The list's own order is saved before sorting so the third tap can be checked against it.
        final List<String> own = column(R.id.optional_item_code);

        View header = main.findViewById(R.id.layout_sort_netchange);
        // The first tap sorts by change, highest first.
        header.performClick();
        Ui.settle(100);
        List<Double> down = changes();
        List<Double> sorted = new ArrayList<Double>(down);
        Collections.sort(sorted, Collections.reverseOrder());
        assertEquals(sorted, down);

        // The second tap sorts by change, lowest first.
        header.performClick();
        Ui.settle(100);
        Collections.reverse(sorted);
        assertEquals(sorted, changes());

        header.performClick();
        // The third tap returns to the list order through a reload, so it is waited for instead of
        // settled.
        assertTrue(Ui.waitFor(() -> column(R.id.optional_item_code).equals(own), 10000));

        // a row without a price, as before its first quote, sorts as zero wherever it stands
        List<UserStockBean> rows = new ArrayList<UserStockBean>();
        for (String price : new String[] { "5", null, "3" }) {
            rows.add(new UserStockBean());
            rows.get(rows.size() - 1).setCurrentPrice(price);
        }
        // Example: 5, null, 3 sorted ascending; null counts as 0, so the order becomes null, 3, 5.
        Collections.sort(rows, new ComparatorStock("ASC", R.id.layout_sort_price));
        assertEquals(Arrays.asList(null, "3", "5"), Arrays.asList(rows.get(0).getCurrentPrice(),
                rows.get(1).getCurrentPrice(), rows.get(2).getCurrentPrice()));
    }

    @Test
    public void pollingRunsOnceAfterReloadsAndAgainAfterAPause() throws Exception {
        // The 5 s rate is saved before the stock is followed.
        new SystemSetingImpl(main).saveRefreshRateFlag(R.id.refresh_rate_5);
        follow("00700");
        waitForRows(1);
        // six taps on the change header: twice sorted down, up and back to the list's order, a reload
        for (int i = 0; i < 6; i++)
            main.findViewById(R.id.layout_sort_netchange).performClick();
        Ui.settle(1000);
        // each quote refresh toasts: one in 5 s, not one for each reload
        int toasts = ShadowToast.shownToastCount();
        Ui.settle(5500);
        assertTrue(ShadowToast.shownToastCount() - toasts <= 2);

        // a dialog over the app pauses it without stopping it
        controller.pause().resume();
        int paused = ShadowToast.shownToastCount();
        // Polling goes on after resume, so a toast arrives within 6 s, a little more than one 5 s
        // period.
        assertTrue(Ui.waitFor(() -> ShadowToast.shownToastCount() > paused, 6000));
    }

    @Test
    public void aMarketStatusAfterTheAppClosedIsHarmless() throws Exception {
        // Delays the stub's market-status answer by 1000 ms so it can arrive after the activity is
        // destroyed.
        System.setProperty("stub.statusDelay", "1000");
        try {
            follow("00700");
            OptionalFragment watchList = (OptionalFragment) main.getSupportFragmentManager().findFragmentByTag("optional");
            controller.pause().stop().destroy();
            // Waits past the delay; the test passes if the late answer is handled without an
            // exception.
            Ui.settle(2000);
            // The fragment's timer is stopped so that nothing is left polling after the test.
            watchList.stopTimer();
        } finally {
            System.clearProperty("stub.statusDelay");
        }
    }

    @Test
    public void editDragsMovesToTheTopAndDeletes() throws Exception {
        follow("00700", "00005", "00941");
        waitForRows(3);

        main.findViewById(R.id.btn_edit).performClick();
        // 1001 is the request code of the edit screen.
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, req.requestCode & 0xffff);
        EditStockActivity edit = Robolectric.buildActivity(EditStockActivity.class, req.intent).setup().get();
        Ui.settle(100);
        final ListView dslv = (ListView) edit.findViewById(R.id.dslv);
        // The edit list shows the newest stock first, in the same order as the watch-list.
        assertEquals(Arrays.asList("00941.HK", "00005.HK", "00700.HK"), editCodes(dslv));

        // the first row dragged by its handle below the second
        swipe(dslv.getChildAt(0).findViewById(R.id.drag_handle), 0, dslv.getChildAt(0).getHeight() * 1.2f);
        // A drag of 1.2 row heights moves the first row below the second, so 00941 and 00005 swap
        // places.
        assertTrue(Ui.waitFor(() -> editCodes(dslv).equals(Arrays.asList("00005.HK", "00941.HK", "00700.HK")), 5000));

        // Moves 00700, the third row, to the top.
        dslv.getChildAt(2).findViewById(R.id.img_totop).performClick();
        assertTrue(Ui.waitFor(() -> editCodes(dslv).equals(Arrays.asList("00700.HK", "00005.HK", "00941.HK")), 5000));

        // Deletes 00005, the second row, which needs the confirm dialog.
        dslv.getChildAt(1).findViewById(R.id.delete_handle).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_dlg_confirm).performClick();
        assertTrue(!dlg.isShowing());
        assertTrue(Ui.waitFor(() -> editCodes(dslv).equals(Arrays.asList("00700.HK", "00941.HK")), 5000));

        // Finishing returns the new order, which handBack passes to the watch-list.
        edit.findViewById(R.id.btn_finish).performClick();
        handBack(edit);
        assertTrue(Ui.waitFor(() -> column(R.id.optional_item_code).equals(Arrays.asList("00700.HK", "00941.HK")),
                10000));
    }

    @Test
    public void buyFromASlidRowWithNoAccountOpensTheLoginTab() throws Exception {
        follow("00700");
        waitForRows(1);

        // slide the row left past half the button holder
        final SlideView row = (SlideView) row(0);
        // A 200-pixel drag to the left opens the row.
        swipe(row, -200, 0);
        final View holder = row.findViewById(R.id.holder);
        // The row snaps open by exactly the holder's width, which shows the buttons.
        assertTrue(Ui.waitFor(() -> row.getScrollX() == holder.getWidth(), 5000));

        row.findViewById(R.id.btn_buy).performClick();
        Ui.settle(200);
        // With no trade account, buy switches to the login tab and stores the code and the trade
        // flag in MainActivity's static fields.
        assertEquals("login", MainActivity.currFragTag);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login").isVisible());
        assertEquals(Arrays.asList("E00700", "buy"), Arrays.asList(MainActivity.mCode, MainActivity.mTradeFlag));
    }

    @Test
    public void searchShowsTheHistoryAnEmptyListForNoMatchAndClearsTheHistory() throws Exception {
        follow("00700");
        StockSearchActivity search = openSearch();
        ListView lv = (ListView) search.findViewById(R.id.lv_result);
        assertTrue(search.findViewById(R.id.text_search).isShown());
        // The history lists the stock already followed, marked as added.
        assertEquals(1, lv.getCount());
        assertTrue(lv.getChildAt(0).findViewById(R.id.item_added).isShown());

        // A key with no match leaves the list empty, without the history.
        type(search, "QQQQ");
        assertEquals(0, lv.getCount());
        back(search);

        search = openSearch();
        lv = (ListView) search.findViewById(R.id.lv_result);
        assertEquals(1, lv.getCount());
        // Clearing the history empties the list and hides the text_search view.
        search.findViewById(R.id.text_clear_history).performClick();
        Ui.settle(100);
        assertEquals(0, lv.getCount());
        assertTrue(!search.findViewById(R.id.text_search).isShown());
        back(search);
        // The cleared history stays empty when the screen is opened again.
        assertEquals(0, ((ListView) openSearch().findViewById(R.id.lv_result)).getCount());
    }

    @Test
    public void aSearchClearedBeforeItsReplyLeavesTheListEmpty() throws Exception {
        StockSearchActivity search = openSearch();
        EditText box = (EditText) search.findViewById(R.id.search_content);
        box.setText("00700");
        // The text is cleared before the reply to 00700 arrives; 2 s later the late reply must not
        // fill the list again.
        box.setText("");
        Ui.settle(2000);
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_result)).getCount());
    }

    @Test
    public void unfollowFromAHistoryRowAfterASearchReplyReplacedTheList() throws Exception {
        follow("00700");
        StockSearchActivity search = openSearch();
        ListView lv = (ListView) search.findViewById(R.id.lv_result);
        // the history row tapped while a search's reply is still on the way
        ((EditText) search.findViewById(R.id.search_content)).setText("0070");
        // Taps history row 0 while the 0070 search is still waiting; the quote screen opens for
        // that stock.
        lv.performItemClick(null, 0, 0);
        IntentForResult req = shadowOf(search).getNextStartedActivityForResult();
        StockQuoteActivity quote = Robolectric.buildActivity(StockQuoteActivity.class, req.intent).setup().get();
        final View progress = search.findViewById(R.id.search_progressbar);
        // Waits for the search reply to replace the list.
        assertTrue(Ui.waitFor(() -> progress.getVisibility() == View.GONE, 10000));

        // The stock is followed, so this button unfollows it.
        quote.findViewById(R.id.btn_quote_optional).performClick();
        quote.onBackPressed();
        shadowOf(search).receiveResult(req.intent, shadowOf(quote).getResultCode(), shadowOf(quote).getResultIntent());
        Ui.settle(100);
        assertTrue(!search.isFinishing());
        // The row now on top comes from the search reply, and its added mark must reflect the
        // unfollow.
        assertTrue(!lv.getChildAt(0).findViewById(R.id.item_added).isShown());
    }

    /** Opens the search from the watch-list, follows the first match of each key, and goes back. */
    private StockSearchActivity follow(String... keys) throws Exception {
        StockSearchActivity search = openSearch();
        ListView lv = (ListView) search.findViewById(R.id.lv_result);
        for (String key : keys) {
            type(search, key);
            // Lets the adapter lay out the matches before getChildAt(0) is read.
            Ui.settle(100);
            lv.getChildAt(0).findViewById(R.id.image_add).performClick();
        }
        // follow returns the search screen so callers can inspect its broadcasts.
        back(search);
        return search;
    }

    /** Taps the watch-list's search icon and opens the screen it starts. */
    private StockSearchActivity openSearch() throws Exception {
        main.findViewById(R.id.img_search).performClick();
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // 1002 is the request code of the search screen.
        assertEquals(1002, req.requestCode & 0xffff);
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class, req.intent).setup().get();
        Ui.settle(100);
        return search;
    }

    private void back(StockSearchActivity search) throws Exception {
        // Back finishes the screen, and handBack then passes its result.
        search.onBackPressed();
        handBack(search);
    }

    /** Types key in the search box and waits for the server's answer. */
    private void type(StockSearchActivity search, String key) throws Exception {
        ((EditText) search.findViewById(R.id.search_content)).setText(key);
        final View progress = search.findViewById(R.id.search_progressbar);
        // The progress bar is hidden when the answer arrives, so waiting for GONE waits for the
        // reply.
        assertTrue(Ui.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
    }

    /** Hands a finished screen's result back to the watch-list. */
    private void handBack(Activity done) throws Exception {
        // Only a finishing screen has a result to hand back.
        assertTrue(done.isFinishing());
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A finger put down on the middle of v, moved by (dx, dy) in ten steps and lifted. */
    private static void swipe(View v, float dx, float dy) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of v in window coordinates, so that the root view can route the events.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart; for example, a dy of 600 moves 60 pixels at each step.
        for (int i = 1; i <= 10; i++) {
            Ui.settle(20);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        // The finger lifts at the full offset.
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx,
                y + dy, 0));
        // time passes before the looper runs again: the drag list's drop animation reposts itself at once
        // until its time is up, which a looper whose clock stands still never reaches
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
    }

    private void waitForRows(final int n) throws Exception {
        // Rows show 0.000 before their first quote, so the wait lasts until every row has a price.
        assertTrue(Ui.waitFor(() -> column(R.id.optional_item_current_price).size() == n
                && !column(R.id.optional_item_current_price).contains("0.000"), 10000));
    }

    private ListView listView() {
        return ((PullToRefreshItemSlideListView) main.findViewById(R.id.optional_slideListView)).getRefreshableView();
    }

    private View row(int i) {
        ListView lv = listView();
        // Children include header views and start at the first visible position; for example, with
        // one header and position 0 visible, row i is child i + 1.
        return lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition() + i);
    }

    private List<String> column(int id) {
        List<String> out = new ArrayList<String>();
        ListView lv = listView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView v = (TextView) lv.getChildAt(i).findViewById(id);
            // Children without this id, such as headers, are skipped.
            if (v != null)
                out.add(v.getText().toString());
        }
        return out;
    }

    private List<Double> changes() {
        List<Double> out = new ArrayList<Double>();
        for (String s : column(R.id.optional_item_net_change))
            out.add(Double.valueOf(s.replace("%", "")));
        return out;
    }

    private static List<String> editCodes(ListView dslv) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < dslv.getChildCount(); i++)
            out.add(((TextView) dslv.getChildAt(i).findViewById(R.id.txt_stock_code)).getText().toString());
        return out;
    }
}
