/*
 * Calls FundHttp.getFunds against the running server and checks that six funds come back, along
 * with the first fund's code and update date, so it depends on the server's fund data.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;

import com.quadera.KexTestRunner;
import com.quadera.bean.FundInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The fund list over https from the stubs/ server. */
@RunWith(KexTestRunner.class)
public class FundHttpTest {
    @Test
    public void listsTheFundsWithTheirNetValues() throws Exception {
        stubserver.StubServer.ensureStarted();
        List<FundInfoBean> funds = new FundHttp(RuntimeEnvironment.getApplication()).getFunds();
        assertEquals(6, funds.size());
        assertEquals("000001", funds.get(0).getCode());
        assertEquals("2026-12-17", funds.get(0).getGxDate());
    }
}
