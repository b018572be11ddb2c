/*
 * Runs LoginHttp against the server with a fresh instance for each test, covering refused and
 * accepted logins, the first-login flag, the cash list, a session ended by a second login, a
 * dropped login and the version check. A failure shows as a null result, and its details are read
 * afterwards from getErrorMessage, getErrorCode or getReset.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadera.KexTestRunner;
import com.quadera.bean.AccountFundBean;
import com.quadera.bean.TradeAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Login, first login and password change, funds and the version check against the stubs/ server. */
@RunWith(KexTestRunner.class)
public class LoginHttpTest {
    private LoginHttp http;

    @Before
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        http = new LoginHttp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginRefusesAWrongPasswordAndOpensASessionWithTheRightOne() {
        assertNull(http.login("90001", "wrong"));
        // A wrong password returns null and leaves the server's message for getErrorMessage.
        assertEquals("账号或密码错误", http.getErrorMessage());

        TradeAccount a = http.login("90001", "12345678");
        assertFalse(a.isFirst());
        assertEquals("90001", a.getAccountId());
        assertEquals("20261217103000", a.getSertime());
        // Only the shape of the last login time is checked: two digits, two digits and four digits
        // separated by slashes, then the time.
        assertTrue(a.getLastTime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void firstLoginLastsUntilThePasswordIsChanged() {
        TradeAccount first = http.login("90002", "22222222");
        assertTrue(first.isFirst());
        // changePwd takes the session, the account, the new password and then the old one, and
        // returns "1" on success; after that the old password is refused.
        assertEquals("1", http.changePwd(first.getSessionId(), "90002", "abcd1234", "22222222"));

        assertNull(http.login("90002", "22222222"));
        assertFalse(http.login("90002", "abcd1234").isFirst());
    }

    @Test
    public void cashListsTheTotalFirstThenEachCurrency() {
        TradeAccount a = http.login("90001", "12345678");
        List<AccountFundBean> funds = http.getAccountFundInfo(a.getSessionId(), a.getAccountId());
        assertEquals(4, funds.size());
        String[] order = { "HKD", "HKD", "CNY", "USD" };
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], funds.get(i).getCurrency());
            if (i > 0)
                sum += funds.get(i).getPurchasingPower() * funds.get(i).getExRate();
        }
        // A tolerance of 0.05 allows for rounding in the server's figures.
        assertEquals(sum, funds.get(0).getPurchasingPower(), 0.05);
    }

    @Test
    public void cashForASessionEndedByANewLoginIsRefusedNotTheEarlierCash() {
        TradeAccount a = http.login("90001", "12345678");
        assertEquals(4, http.getAccountFundInfo(a.getSessionId(), "90001").size());
        http.login("90001", "12345678");
        // Once a second login replaces the old session, a cash request on it returns null and
        // getReset reports 1.
        assertNull(http.getAccountFundInfo(a.getSessionId(), "90001"));
        assertEquals(1, http.getReset());
    }

    @Test
    public void aDroppedLoginIsReportedByItsErrorCode() {
        // stub.down makes the server drop the /its/login path for this test only; the finally
        // block clears it.
        System.setProperty("stub.down", "/its/login");
        try {
            assertNull(http.login("90001", "12345678"));
            assertTrue(http.getErrorCode().startsWith("LoginTradeErrorCode: "));
        } finally {
            System.clearProperty("stub.down");
        }
    }

    @Test
    public void versionCheckNamesTheInstalledVersion() {
        // The version name returned must match the version passed in.
        assertEquals("1.0", http.getVersion("android", "1.0", "robolectric", "15").getVersionName());
    }
}
