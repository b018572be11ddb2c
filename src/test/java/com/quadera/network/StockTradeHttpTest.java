/*
 * Drives StockTradeHttp through buy, modify, cancel and refused-sell flows for one stub account,
 * checking each result through positions, HKD cash and order lists. Each test logs in again in
 * @Before, and the order helper fills in the session, the account, code 00700 and the HK exchange.
 * In these tests, side 1 buys and side 2 sells, while type 1 places an order, 2 modifies it and 3
 * cancels it. The cash checks expect a fee of 0.1 % on top of price times quantity.
 */
package com.quadera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadera.KexTestRunner;
import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.PositionStockBean;
import com.quadera.bean.TradeAccount;
import com.quadera.bean.TradePriceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Orders, positions, cash and order lists against the stubs/ server, as the trade screens call them. */
@RunWith(KexTestRunner.class)
public class StockTradeHttpTest {
    private LoginHttp login;
    private StockTradeHttp http;
    private TradeAccount account;

    @Before
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        login = new LoginHttp(RuntimeEnvironment.getApplication());
        http = new StockTradeHttp(RuntimeEnvironment.getApplication());
        // Each test logs in again and gets a new session id; the last test relies on this to end
        // the previous session.
        account = login.login("90001", "12345678");
    }

    /**
     * orderId is empty for a new order and carries the server's id for a modify or cancel.
     */
    private OrderInfoBean order(double price, int qty, String orderId, int side, int type) {
        OrderInfoBean o = new OrderInfoBean();
        o.setSessionId(account.getSessionId());
        o.setAccountId(account.getAccountId());
        o.setCode("00700");
        o.setPrice(price);
        o.setQty(qty);
        o.setOrderId(orderId);
        o.setPtype("E");
        o.setExcode("HK");
        o.setSide(side);
        o.setOrderType(type);
        return o;
    }

    /**
     * Returns 0 when there is no E00700 position, so a first buy starts from zero.
     */
    private int held() {
        for (PositionStockBean p : http.getPositions(account.getSessionId(), account.getAccountId()))
            if (p.getCode().equals("E00700"))
                return p.getQuantity();
        return 0;
    }

    private double hkd(boolean onHold) {
        // list[1] is the first currency, HKD
        com.quadera.bean.AccountFundBean f = login.getAccountFundInfo(account.getSessionId(), account.getAccountId()).get(1);
        return onHold ? f.getCashOnHold() : f.getAvailableBalance();
    }

    @Test
    public void buyAtTheAskFillsIntoPositionAndCash() {
        TradePriceBean price = http.getTradePrice("00700");
        double ask = Double.valueOf(price.getSellPrice());
        int before = held();
        double cash = hkd(false);

        assertEquals(1, http.placeOrder(order(ask, 100, "", 1, 1)));
        assertEquals(before + 100, held());
        // Example: at an ask of 400.0, 100 shares cost 40,000 plus 0.1 %, which is 40,040 less
        // available HKD; the 0.01 tolerance allows for rounding.
        assertEquals(cash - ask * 100 * 1.001, hkd(false), 0.01);
        List<GeneratedOrderBean> fills = http.getAgencyOrders(account.getSessionId(), account.getAccountId(), null, null, "fill");
        assertEquals("filled", fills.get(0).getOrderStatus());
        assertEquals(100, fills.get(0).getDealQty());
    }

    @Test
    public void openOrderIsModifiedAndCancelledByItsId() {
        TradePriceBean price = http.getTradePrice("E00700");
        // Ten spreads below the bid keeps the order from filling, so it stays open for changes;
        // for example, a bid of 400 with a spread of 0.2 gives 398.
        double low = Double.valueOf(price.getBuyPrice()) - 10 * price.getSpread();
        assertEquals(1, http.placeOrder(order(low, 100, "", 1, 1)));
        List<GeneratedOrderBean> open = http.getAgencyOrders(account.getSessionId(), account.getAccountId(), null, null, "modify");
        assertEquals(1, open.size());
        String id = open.get(0).getOrderId();
        // An open buy holds its full cost plus the fee as cash on hold.
        assertEquals(low * 100 * 1.001, hkd(true), 0.01);

        // Type 2 with the server's id changes the quantity from 100 to 200 on the same order.
        http.placeOrder(order(low, 200, id, 1, 2));
        assertEquals(200, http.getAgencyOrders(account.getSessionId(), account.getAccountId(), null, null, "modify").get(0).getQty());
        http.placeOrder(order(low, 200, id, 1, 3));
        assertEquals(0, http.getAgencyOrders(account.getSessionId(), account.getAccountId(), null, null, "modify").size());
        // After the cancel, nothing is left on hold.
        assertEquals(0, hkd(true), 0.001);
    }

    @Test
    public void sellBeyondTheFreeSharesIsRefused() {
        double bid = Double.valueOf(http.getTradePrice("00700").getBuyPrice());
        // get(0) is taken as the position whose sellable quantity is exceeded by 100 shares.
        int free = http.getPositions(account.getSessionId(), account.getAccountId()).get(0).getQtySell();
        assertEquals(-1, http.placeOrder(order(bid, free + 100, "", 2, 1)));
        assertEquals("可卖数量不足", http.getErrorMessage());
    }

    @Test
    public void aSessionEndedByANewLoginAnswersReset() {
        String old = account.getSessionId();
        login.login("90001", "12345678");
        assertNull(http.getPositions(old, "90001"));
        // The null positions come with a result code of 1, which the client records for the ended
        // session.
        assertEquals(1, http.getResult());
    }
}
