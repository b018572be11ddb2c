/*
 * Checks that SearchStockHttp resolves a pinyin-initials key and a numeric code to the expected
 * first match, against the stub server.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;

import com.quadera.KexTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Stock search against the stubs/ server: code or pinyin initials, any case. */
@RunWith(KexTestRunner.class)
public class SearchStockHttpTest {
    @Test
    public void findsByPinyinInitialsAndByCode() throws Exception {
        stubserver.StubServer.ensureStarted();
        SearchStockHttp http = new SearchStockHttp(RuntimeEnvironment.getApplication());
        assertEquals("E00700", http.getSearchStock("8888", "txkg", 20).get(0).getCode());
        assertEquals("B600519", http.getSearchStock("8888", "600519", 20).get(0).getCode());
        // A key that matches nothing comes back as an empty list, so calling size() on it works.
        assertEquals(0, http.getSearchStock("8888", "qqqqq", 20).size());
    }
}
