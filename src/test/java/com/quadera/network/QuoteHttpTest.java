/*
 * Exercises QuoteHttp's watch-list, market-status, ranking, quote-page, US-market and forum calls
 * against the stub server. The stub is started before each test, and each test gets a fresh
 * QuoteHttp built on the Robolectric application. Several assertions check one call against
 * another, such as a watch-list price against the quote page's price, so a mismatch between stub
 * endpoints fails here. The forum test sets the stub.down system property to make one request fail
 * and clears it in finally, so later tests reach a working server.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadera.KexTestRunner;
import com.quadera.bean.HkQuoteBean;
import com.quadera.bean.NewsForumF10Bean;
import com.quadera.bean.QuoteBean;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The quote calls against the stubs/ server (its clock is fixed at a Thursday 10:30 in Hong Kong). */
@RunWith(KexTestRunner.class)
public class QuoteHttpTest {
    private QuoteHttp http;

    @Before
    public void start() throws Exception {
        // Started before the client is built so that the first request has a server to answer it.
        stubserver.StubServer.ensureStarted();
        http = new QuoteHttp(RuntimeEnvironment.getApplication());
    }

    /**
     * Maps quotes to their codes so that whole lists can be compared with assertEquals, which also
     * checks their order.
     */
    private static List<String> codes(List<QuoteBean> quotes) {
        List<String> out = new ArrayList<String>();
        for (QuoteBean q : quotes)
            out.add(q.getCode());
        return out;
    }

    @Test
    public void watchListQuotesComeInRequestOrderAtThePriceOfTheQuotePage() {
        List<String> asked = Arrays.asList("NAAPL", "E00700", "B600000");
        List<QuoteBean> quotes = http.getQuotes("8888", new JSONArray(asked));
        // The reply has to keep the order of the JSONArray: sorting by code would give B600000,
        // E00700, NAAPL, and that order fails here.
        assertEquals(asked, codes(quotes));
        // Index 1 is E00700, so its watch-list price must equal the price its quote page shows.
        assertEquals(quotes.get(1).getLast(), http.getStockBasicQuote("E00700").getLast());
    }

    @Test
    public void hongKongIsOpenAtTheFixedClock() {
        assertEquals("O", http.getMarketStatus().getE());
    }

    @Test
    public void rankingsAreSortedByChangePercent() {
        // The second argument picks the direction: 0 gives the list checked here as descending by
        // change, and 1 gives the list used below.
        List<QuoteBean> up = new ArrayList<QuoteBean>(http.getMarketZdRankings("8888", 0, "E", 10, "A"));
        assertEquals(10, up.size());
        for (int i = 1; i < up.size(); i++)
            assertTrue(Float.valueOf(up.get(i - 1).getNetChange()) >= Float.valueOf(up.get(i).getNetChange()));
        List<QuoteBean> down = http.getMarketZdRankings("8888", 1, "E", 10, "A");
        // The first of the down list can be no higher than the tenth of the up list; for example,
        // if up ends at 1.2, down must start at 1.2 or below.
        assertTrue(Float.valueOf(down.get(0).getNetChange()) <= Float.valueOf(up.get(9).getNetChange()));
    }

    @Test
    public void quotePageCarriesItsTabsAndTheTradeButtonsForStocksOnly() {
        assertTrue(http.getStockBasicQuote("E00700") instanceof HkQuoteBean);
        List<Integer> ids = new ArrayList<Integer>();
        for (NewsForumF10Bean tab : http.getStockRelatedInfos())
            ids.add(tab.getId());
        assertEquals(Arrays.asList(102, 101, 103), ids);
        // The flag is read straight after a quote-page request because it follows the page most
        // recently fetched.
        assertTrue(http.getIsShowButtons());

        // A second page request turns the flag off again, which shows that it is set for each
        // quote and not once.
        assertEquals("B1A0001", http.getStockBasicQuote("B1A0001").getCode());
        assertFalse(http.getIsShowButtons());
    }

    @Test
    public void usPageHasThreeIndexesAndTopTensAndRankings() {
        assertEquals(Arrays.asList("NDJI", "NIXIC", "NINX"), codes(http.getUsMarketQuote()));
        assertEquals(10, http.getUsMarketCcsTop10().size());
        assertEquals(10, http.getUsMarketTechTop10().size());

        List<QuoteBean> asc = http.getUsMarketZdRankings("asc", "ustec");
        assertEquals(10, asc.size());
        // "asc" gives rising order, so the first change is at most the tenth.
        assertTrue(Float.valueOf(asc.get(0).getNetChange()) <= Float.valueOf(asc.get(9).getNetChange()));
    }

    @Test
    public void aDroppedForumRequestGivesNoForumAndAnErrorCodeUntilTheNextAnswer() {
        assertTrue(http.getForumData("E00700", 10).contains("\"result\":1"));
        // Makes the stub fail the forum request only while the try block runs.
        System.setProperty("stub.down", "/htm/stkbbs_json");
        try {
            assertNull(http.getForumData("E00005", 10));
            assertTrue(http.getErrorCode().startsWith("GetForumData: "));
        } finally {
            System.clearProperty("stub.down");
        }
        assertTrue(http.getForumData("E00005", 10).contains("\"result\":1"));
        // A successful answer resets the error code to an empty string instead of keeping the
        // earlier message.
        assertEquals("", http.getErrorCode());
    }
}
