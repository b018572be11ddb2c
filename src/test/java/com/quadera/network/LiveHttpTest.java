package com.quadera.network;

import static org.junit.Assert.assertEquals;

import com.quadera.KexTestRunner;
import com.quadera.bean.ZhLiveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The live feed against the stubs/ server: pages of n items, newest first, with the total count. */
@RunWith(KexTestRunner.class)
public class LiveHttpTest {
    @Test
    public void pagesCarryTheTotal() throws Exception {
        stubserver.StubServer.ensureStarted();
        LiveHttp http = new LiveHttp(RuntimeEnvironment.getApplication());
        List<ZhLiveBean> first = http.getLives(1, 20);
        assertEquals(20, first.size());
        assertEquals(45, first.get(0).getTotal());
        assertEquals("2026-12-17 10:30:00", first.get(0).getCreateDate());
        assertEquals(5, http.getLives(3, 20).size());
    }
}
