/*
 * Tests StockChartHttp's minute chart and K-line calls, using the quote-page price of E00700 from
 * QuoteHttp as the last price that both charts must end on. The @Before step reads that price for
 * each test, so chart values are compared with what the quote page shows at the stub's fixed
 * clock.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadera.KexTestRunner;
import com.quadera.bean.KlineBean;
import com.quadera.bean.TimingBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Minute chart and K-lines against the stubs/ server, whose clock is fixed at 10:30 in Hong Kong. */
@RunWith(KexTestRunner.class)
public class StockChartHttpTest {
    private StockChartHttp http;
    private double last;

    @Before
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        http = new StockChartHttp(RuntimeEnvironment.getApplication());
        last = Double.valueOf(new QuoteHttp(RuntimeEnvironment.getApplication()).getStockBasicQuote("E00700").getLast());
    }

    @Test
    public void minuteChartRunsFromTheOpenToTheLastPrice() {
        List<TimingBean> t = http.getTimings("E00700");
        // There is one point per minute, numbered 0 to 60, so the list holds 60 + 1 entries and
        // index i carries point i.
        assertEquals(61, t.size());
        assertEquals(60, t.get(60).getPoint());
        assertEquals(last, t.get(60).getLast(), 1e-9);
    }

    @Test
    public void klinesAreCountLimitedWithTodayFirst() {
        List<KlineBean> day = http.getKLines("E00700", "day", 80, 0);
        assertEquals(80, day.size());
        // Entry 0 is the current session's bar, so its close equals the live price.
        assertEquals("2026-12-17", day.get(0).getTradingDay());
        assertEquals(last, day.get(0).getClosePrice(), 1e-9);

        List<KlineBean> week = http.getKLines("E00700", "week", 110, 0);
        assertEquals(110, week.size());
        // Entry 1 is the previous week's bar, because entry 0 is the current week.
        assertEquals("2026-12-11", week.get(1).getTradingDay());
    }

    @Test
    public void aCodeTheServerRefusesGetsNoChartsOfTheStockBefore() {
        // Charts for a valid code are loaded first, so the nulls below show that no earlier
        // stock's result is left behind after a refused code.
        http.getTimings("E00700");
        http.getKLines("E00700", "day", 80, 0);
        assertNull(http.getTimings("E99999"));
        assertNull(http.getKLines("E99999", "day", 80, 0));
    }
}
