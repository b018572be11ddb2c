/*
 * Drives the home-screen widget under Robolectric against the local stub server. Before each test,
 * two stocks are stored as followed. A widget is then created through the shadowed
 * AppWidgetManager, the widget service is started, and the service's list factory is loaded. Host
 * stands in for the launcher: it keeps each widget's RemoteViews, merges partial updates into
 * them, and records which widgets were told their list changed. The tests then call
 * factory.onDataSetChanged themselves as the host's answer. rotate rebuilds the widget from the
 * kept views, so checks after it see only what the updates sent to the host left behind.
 */
package com.quadera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.SetingActivity;
import com.quadera.appwedget.KexAppWidgetProvider;
import com.quadera.appwedget.KexAppWidgetService;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.SearchStockBean;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.network.QuoteHttp;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.ui.stock.StockSearchActivity;
import com.quadera.util.UtilTool;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The widget on the home screen; AppWidgetManager, Host and the test play the host's part. */
@RunWith(KexTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {
    /**
     * Paired by index. serverQuote asks the server for exactly these codes, so every row the tests
     * look up must be one of them.
     */
    private static final String[] CODES = { "E00388", "E01299" };
    private static final String[] NAMES = { "香港交易所", "友邦保险" };

    private Application app;
    private int widgetId;
    /**
     * Replaced by rotate, so later lookups must go through this field rather than a view saved
     * earlier.
     */
    private View widget;
    private KexAppWidgetService service;
    private RemoteViewsFactory factory;

    /** Follows two stocks as the search screen's "+" does, adds the widget and loads its list as the host does. */
    @Before
    public void addWidget() throws Exception {
        // The server must be up before the service is created, because the service fetches quotes
        // at creation.
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        OptionalStockImpl dao = new OptionalStockImpl(app);
        for (int i = 0; i < CODES.length; i++) {
            SearchStockBean stock = new SearchStockBean();
            stock.setCode(CODES[i]);
            stock.setName(NAMES[i]);
            stock.setTypeCode("E");
            dao.setStockCodeToDB(stock);
            // Only the code is set on this quote, so any price a row shows later has to come from
            // a fetch from the server.
            QuoteBean empty = new QuoteBean();
            empty.setCode(CODES[i]);
            dao.saveOneQuoteToDB(empty, "all");
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        widgetId = shadowOf(awm).createWidget(KexAppWidgetProvider.class, R.layout.kex_appwidget_layout);
        widget = shadowOf(awm).getViewFor(widgetId);

        service = Robolectric.setupService(KexAppWidgetService.class);
        // The service's own fetch at creation ends by posting to the main looper; waiting for it
        // keeps it from answering a later request.
        Looper main = Looper.getMainLooper();
        // The first idle runs what is already queued. The loop then sleeps in 10 ms steps until
        // the creation fetch posts to the main looper, or 10 s pass. The second idle runs that
        // post.
        shadowOf(main).idle();
        for (long end = System.currentTimeMillis() + 10000; shadowOf(main).isIdle()
                && System.currentTimeMillis() < end;)
            Thread.sleep(10);
        shadowOf(main).idle();
        // The widget id travels in the intent extra, so this factory serves only this widget's
        // list.
        factory = service.onGetViewFactory(
                new Intent(app, KexAppWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate and then onDataSetChanged, the order the host uses before it asks for any row.
        factory.onCreate();
        factory.onDataSetChanged();
    }

    @Test
    public void listsTheFollowedStocksWithTheServersPrices() throws Exception {
        // One row per entry of CODES.
        assertEquals(2, factory.getCount());
        for (int i = 0; i < CODES.length; i++) {
            View row = row(i);
            QuoteBean q = serverQuote(text(row, R.id.appwidget_item_code));
            assertEquals(q.getName(), text(row, R.id.appwidget_item_name));
            assertEquals(q.getLast(), text(row, R.id.appwidget_item_current_price));
            // A positive change gets a leading "+" and every change gets "%": "1.25" shows as
            // "+1.25%", "-0.80" as "-0.80%", and "0.00" as "0.00%".
            float zdf = Float.valueOf(q.getNetChange());
            assertEquals((zdf > 0 ? "+" : "") + q.getNetChange() + "%", text(row, R.id.appwidget_item_net_change));
            // zd_show_flag 0: rises red, falls green
            int color = app.getResources().getColor(zdf > 0 ? R.color.red : zdf < 0 ? R.color.green : R.color.price_unchange);
            assertEquals(color, ((TextView) row.findViewById(R.id.appwidget_item_net_change)).getCurrentTextColor());
        }
        // After a rebuild from the kept views, the date must read as two-digit fields such as
        // "12-17 11:45:00".
        rotate();
        assertTrue(text(widget, R.id.appwidget_txt_date).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aSecondWidgetKeepsTheFetchedPrices() throws Exception {
        String price = text(row(0), R.id.appwidget_item_current_price);
        // A second widget on the same running service; only onCreate is called for its factory.
        int second = shadowOf(AppWidgetManager.getInstance(app)).createWidget(KexAppWidgetProvider.class,
                R.layout.kex_appwidget_layout);
        // the host binds the running service for the second widget
        RemoteViewsFactory other = service.onGetViewFactory(
                new Intent(app, KexAppWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second));
        other.onCreate();
        // The first widget's rows must still show the prices fetched before the second widget was
        // added.
        assertEquals(price, text(row(0), R.id.appwidget_item_current_price));
        assertEquals(2, other.getCount());
    }

    @Test
    public void refreshFetchesNewPrices() throws Exception {
        String code = text(row(0), R.id.appwidget_item_code);
        String before = text(row(0), R.id.appwidget_item_current_price);
        // The stub server reads stub.clock as its current time, so moving it changes the price the
        // server derives.
        String clock = System.getProperty("stub.clock");
        System.setProperty("stub.clock", "2026-12-17T11:45:00+08:00");
        try {
            String now = serverQuote(code).getLast();
            // The new clock must give a different price, or a refresh could not be told from no
            // refresh.
            assertNotEquals(before, now);

            widget.findViewById(R.id.appwidget_img_refresh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // While a refresh is under way, the progress bar replaces the refresh icon.
            assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_bar).getVisibility());
            assertEquals(View.GONE, widget.findViewById(R.id.appwidget_img_refresh).getVisibility());

            // The fetch started by the click is answered here. The row must then show the new
            // server price, and the icon must be back in place of the bar.
            factory.onDataSetChanged(); // the host's answer to notifyAppWidgetViewDataChanged
            assertEquals(now, text(row(0), R.id.appwidget_item_current_price));
            assertEquals(View.GONE, widget.findViewById(R.id.appwidget_bar).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_img_refresh).getVisibility());

            // After a rebuild from the kept views, the refresh click must still work, which holds
            // only if the partial updates were merged into them.
            rotate();
            widget.findViewById(R.id.appwidget_img_refresh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_bar).getVisibility());
        } finally {
            System.setProperty("stub.clock", clock);
        }
    }

    @Test
    public void tappingARowOpensItsQuoteScreenAndTheIconTheApp() throws Exception {
        // The host's adapter: each row from the factory, marked as a collection item as the
        // service's binder marks it, under the widget's list with its click template.
        ListView list = (ListView) widget.findViewById(R.id.appwidget_lv_optional);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return factory.getCount();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return factory.getItemId(position);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews rv = factory.getViewAt(position);
                // Without this flag, apply would not treat the row as a list child, and the row's
                // fill-in click would not be joined to the list's click template.
                rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return rv.apply(app, parent);
            }
        });
        // Children exist only after layout, so without these two calls getChildAt(1) would give
        // null.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        // Position 1 and id 1, the second row.
        list.performItemClick(row, 1, 1);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StockQuoteActivity.class.getName(), started.getComponent().getClassName());
        // The extra holds the code in the server's form, so it is turned into the displayed form
        // before comparing.
        assertEquals(text(row, R.id.appwidget_item_code), UtilTool.GetCodeWithType(started.getStringExtra("code")));
        assertEquals(text(row, R.id.appwidget_item_name), started.getStringExtra("name"));
        assertEquals("KexAppWidgetService", started.getStringExtra("caller"));

        widget.findViewById(R.id.appwidget_img_icon_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingTheUpDownColourRecoloursTheList() throws Exception {
        // The first row's change, read before the colour setting is switched.
        float zdf = Float.valueOf(serverQuote(text(row(0), R.id.appwidget_item_code)).getNetChange());
        SetingActivity seting = Robolectric.buildActivity(SetingActivity.class,
                new Intent(app, SetingActivity.class).putExtra("flag", 102)).setup().get();
        seting.findViewById(R.id.layout_green_up).performClick();
        // Choosing "green up" must broadcast START_KEX, and the widget provider must be among the
        // receivers for it.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.quadera.appwidget.START_KEX", sent.getAction());
        assertTrue(shadowOf(app).getReceiversForIntent(sent).get(0) instanceof KexAppWidgetProvider);
        shadowOf(Looper.getMainLooper()).idle();
        rotate();
        // The broadcast leads to a full update, so the rebuilt widget shows a date.
        assertNotEquals("", text(widget, R.id.appwidget_txt_date));

        factory.onDataSetChanged();
        // After the switch, rises are green and falls red, the reverse of the first test.
        int color = app.getResources().getColor(zdf > 0 ? R.color.green : R.color.red);
        assertEquals(color, ((TextView) row(0).findViewById(R.id.appwidget_item_net_change)).getCurrentTextColor());
    }

    @Test
    public void followingAStockFromTheSearchReloadsTheList() throws Exception {
        StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class,
                new Intent(app, StockSearchActivity.class)).setup().get();
        ListView found = (ListView) search.findViewById(R.id.lv_result);
        ((EditText) search.findViewById(R.id.search_content)).setText("BIDU");
        View progress = search.findViewById(R.id.search_progressbar);
        // Waits up to 10 s for the search to finish and list at least one result.
        assertTrue(Ui.waitFor(() -> progress.getVisibility() == View.GONE && found.getChildCount() > 0, 10000));
        // reloaded is static and shared across tests, so it is cleared before the action being
        // checked.
        Host.reloaded.clear();
        found.getChildAt(0).findViewById(R.id.image_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adding from the search must notify exactly this widget's list, once.
        assertEquals(Arrays.asList(widgetId), Host.reloaded);
        String price = new QuoteHttp(app).getQuotes("8888", new JSONArray(Arrays.asList("NBIDU"))).get(0).getLast();

        factory.onDataSetChanged(); // the host's answer to notifyAppWidgetViewDataChanged
        // The new stock makes three rows, and it comes first, shown as "BIDU.US".
        assertEquals(3, factory.getCount());
        View row = row(0);
        assertEquals("BIDU.US", text(row, R.id.appwidget_item_code));
        assertEquals(price, text(row, R.id.appwidget_item_current_price));
    }

    /**
     * The home screen's side of AppWidgetManager: the views kept for each widget, with partial
     * updates merged into them, and which widgets were told to reload their lists.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Static, so both maps outlive one test and are shared by all widgets.
         */
        static final List<Integer> reloaded = new ArrayList<Integer>();
        static final Map<Integer, RemoteViews> kept = new HashMap<Integer, RemoteViews>();

        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            kept.put(appWidgetId, views);
            super.updateAppWidget(appWidgetId, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Relies on a full update having been kept for this id before. The partial views are
            // merged into the kept ones for later rebuilds, and are also applied at once to the
            // shown view.
            kept.get(appWidgetId).mergeRemoteViews(views);
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // Only notifications for the stock list are recorded; other view ids are ignored.
            for (int id : appWidgetIds)
                if (viewId == R.id.appwidget_lv_optional)
                    reloaded.add(id);
        }
    }

    /** The server's quote for a code as the widget shows it, e.g. "00388.HK". */
    private QuoteBean serverQuote(String shown) {
        // Matches on the displayed code. If no quote matches, it fails with the shown code as the
        // message.
        for (QuoteBean q : new QuoteHttp(app).getQuotes("8888", new JSONArray(Arrays.asList(CODES))))
            if (UtilTool.GetCodeWithType(q.getCode()).equals(shown))
                return q;
        throw new AssertionError(shown);
    }

    /** The host builds the widget again from the views it keeps, as when the phone turns. */
    private void rotate() {
        // The rebuild replaces the view, so the field is read again.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    private View row(int position) {
        // Applied with the widget's list as the parent, as the host would lay out a row.
        return factory.getViewAt(position).apply(app, (ListView) widget.findViewById(R.id.appwidget_lv_optional));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
