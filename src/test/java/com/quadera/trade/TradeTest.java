/*
 * Robolectric tests of the trade flow against the local StubServer: login and the disclaimer,
 * forced and voluntary password changes, funds and positions, order entry checks, placing,
 * changing and cancelling orders, logout, session loss and the number keyboard. Each test gets a
 * fresh launcher start after the static account, code and trade flag are cleared. The helpers
 * stack: login types the credentials, openTrade also passes the disclaimer and builds
 * TradeActivity from the intent MainActivity recorded, orderPage adds a loaded quote, and
 * placeOpenBuy and order place orders. controller and tradeController hold the two activities'
 * lifecycles, so returnToMain can replay a finish-and-return and a test can destroy a screen while
 * a request runs.
 */
package com.quadera.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.PwdChangeActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.adapter.OrderChangeAdapter;
import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.PositionStockBean;
import com.quadera.dao.impl.LoginImpl;
import com.quadera.fragment.LoginFragment;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.UtilTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Trading from the trade tab on the stubs/ server; accounts 7000x are kept for these tests. */
@RunWith(KexTestRunner.class)
public class TradeTest {
    /**
     * The password the 7000x accounts expect, except 70002, whose first-login password is
     * 33333333.
     */
    private static final String PWD = "12345678";
    private MainActivity main;
    /**
     * Replaced by each launch(). returnToMain and the leave-while-loading test drive
     * MainActivity's lifecycle through it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by openTrade, so only the latest trade screen can be destroyed through it.
     */
    private ActivityController<TradeActivity> tradeController;

    @Before
    public void start() throws Exception {
        stubserver.StubServer.ensureStarted();
        MainActivity.mTraAccount = null;
        // The chained assignment clears the code on both activities and TradeActivity's trade
        // flag, so no earlier test's buy carries over.
        MainActivity.mCode = TradeActivity.mCode = TradeActivity.mTradeFlag = "";
        main = launch();
    }

    @After
    public void stop() {
        Ui.stopLaunched();
    }

    private MainActivity launch() throws Exception {
        // the screen before stops: its watch-list timer would toast into later steps
        Ui.stopLaunched();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Kept so that later steps can pause, restart and resume this exact MainActivity.
        controller = Ui.launch(launcher);
        Ui.settle(300);
        return controller.get();
    }

    @Test
    public void logsInRemembersTheAccountAndRefusesWrongOrMissingInput() throws Exception {
        // Empty fields are checked locally and answered with a toast, and each step's reset inside
        // login() keeps toasts from running together.
        login("", "");
        assertToast(R.string.put_trade_account);
        login("70001", "");
        assertToast(R.string.put_password);
        // A wrong password gets an alert dialog from the server's answer rather than a toast.
        login("70001", "wrong");
        waitFor(() -> dialogMessage() != null);
        assertEquals("账号或密码错误", dialogMessage());

        ((CheckBox) main.findViewById(R.id.check_account)).setChecked(true);
        login("70001", PWD);
        waitFor(() -> disclaimer() != null);
        ((CheckBox) disclaimer().findViewById(R.id.chb_disclaimer_is_show)).setChecked(true);
        disclaimer().findViewById(R.id.btn_disclaimer_confirm).performClick();
        assertTradeStarted();

        // the app starts again: the account is filled in and the disclaimer does not show again
        MainActivity.mTraAccount = null;
        main = launch();
        main.findViewById(R.id.itbtn_trade).performClick();
        Ui.settle(300);
        assertEquals("70001", text(main, R.id.edit_trade_account));
        login("70001", PWD);
        // With the disclaimer off, the login goes straight to starting the trade screen, so the
        // wait watches for that start.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTradeStarted();
    }

    @Test
    public void firstLoginForcesAPasswordChange() throws Exception {
        // 70002 is expected to be sent to PwdChangeActivity with no account kept, so it is not
        // logged in until the password changes.
        login("70002", "33333333");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(PwdChangeActivity.class.getName(), i.getComponent().getClassName());
        assertNull(MainActivity.mTraAccount);
        PwdChangeActivity change = Robolectric.buildActivity(PwdChangeActivity.class, i).setup().get();
        changePassword(change, "33333333", "abcd1234");
        waitFor(change::isFinishing);

        // After the change, the old password is refused and the new one reaches the disclaimer.
        login("70002", "33333333");
        waitFor(() -> dialogMessage() != null);
        assertEquals("账号或密码错误", dialogMessage());
        login("70002", "abcd1234");
        waitFor(() -> disclaimer() != null);
    }

    @Test
    public void fundsShowPurchasingPowerBalancesAndPositions() throws Exception {
        TradeActivity trade = openTrade("70001");
        // HKD 1,000,000 + CNY 200,000 × 1.1956 + USD 50,000 × 7.7876, no open orders
        assertEquals("1,628,500.00", text(trade, R.id.txt_purchasepower));
        assertEquals("1,000,000.00", text(trade, R.id.txt_accountblance));
        // Item 2 of the currency list is expected to be USD, so the balance shows the USD 50,000.
        pick(trade.findViewById(R.id.btn_currency), 2);
        Ui.settle(100);
        assertEquals("50,000.00", text(trade, R.id.txt_accountblance));
        // HKD tapped again and again while the funds are read again
        trade.findViewById(R.id.btn_currency).performClick();
        ListView currencies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup_list);
        trade.findViewById(R.id.img_agency_refresh).performClick();
        // HKD is tapped every 2 ms for 300 ms while the refresh runs. Once the refresh ends, the
        // balance has to match the last pick, HKD, and not a currency from an earlier state.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(2))
            currencies.performItemClick(null, 0, 0);
        waitFor(() -> trade.findViewById(R.id.fundstock_bar).getVisibility() != View.VISIBLE);
        assertEquals("1,000,000.00", text(trade, R.id.txt_accountblance));

        ListView held = list(trade, R.id.prlv_hold_stock);
        PositionStockBean hk = (PositionStockBean) adapter(held).getItem(0);
        PositionStockBean us = (PositionStockBean) adapter(held).getItem(1);
        assertEquals("腾讯控股 2000", hk.getName() + " " + hk.getQuantity());
        assertEquals("苹果 100", us.getName() + " " + us.getQuantity());
        // The HK holding counts at its own price, and the US holding is turned into HKD at 7.7876,
        // which is the same rate the purchasing power uses.
        double cap = 2000 * Double.valueOf(hk.getCurrentPrice()) + 100 * Double.valueOf(us.getCurrentPrice()) * 7.7876;
        assertEquals(UtilTool.double2String(cap), text(trade, R.id.txt_marketcap));

        // Tapping a holding fills in the order page for selling it: sell checked, the code, the
        // best bid as price, and the held 2000 as the most that can be traded.
        held.performItemClick(null, 0, 0);
        waitFor(() -> !text(trade, R.id.txt_trade_stock_name).isEmpty());
        assertEquals(R.id.rbtn_stock_sell, ((android.widget.RadioGroup) trade.findViewById(R.id.rdg_buy_sell)).getCheckedRadioButtonId());
        assertEquals("00700", text(trade, R.id.edit_stockcode));
        assertEquals(text(trade, R.id.txt_buy_one_price), text(trade, R.id.edit_agency_price));
        assertEquals("2000", text(trade, R.id.txt_max_buy_quantity));
    }

    @Test
    public void fundsWithOnlyTheTotalOrNoEntryShowAndLeaveTheBuyMaximumBlank() throws Exception {
        // 70005's funds hold only the total: no currency, so no exchange rate
        TradeActivity trade = openTrade("70005");
        assertEquals("1,628,500.00", text(trade, R.id.txt_purchasepower));
        // Page 1 of the trade pager is the order page.
        trade.setPagerViewItem(1);
        waitFor(() -> isAmount(text(trade, R.id.agency_trade_txt_buy_power)));
        set(trade, R.id.edit_stockcode, "00700");
        trade.findViewById(R.id.agency_trade_img_refresh).performClick();
        waitFor(() -> !text(trade, R.id.txt_trade_stock_name).isEmpty());
        // This second refresh icon is expected to read the buying power again, and its progress
        // bar shows until the answer arrives.
        trade.findViewById(R.id.agency_trade_img_refresh2).performClick();
        waitFor(() -> trade.findViewById(R.id.agency_trade_power_bar).getVisibility() != View.VISIBLE);
        // No currency means no exchange rate, so no buy maximum can be worked out and the field is
        // left blank.
        assertEquals("", text(trade, R.id.txt_max_buy_quantity));
        // Item 3 fills in the whole maximum, so with a blank maximum the quantity has to stay
        // blank too.
        pick(trade.findViewById(R.id.sbtn_qty), 3);
        assertEquals("", text(trade, R.id.edit_agency_quantity));

        // 70006's funds hold no entry at all
        TradeActivity empty = openTrade("70006");
        assertEquals("0.00", text(empty, R.id.txt_purchasepower));
        empty.setPagerViewItem(1);
        // The order page shows the empty account's buying power as plain "0", while the funds page
        // shows "0.00".
        waitFor(() -> text(empty, R.id.agency_trade_txt_buy_power).equals("0"));
        set(empty, R.id.edit_stockcode, "00700");
        empty.findViewById(R.id.agency_trade_img_refresh).performClick();
        waitFor(() -> !text(empty, R.id.txt_trade_stock_name).isEmpty());
        empty.findViewById(R.id.rbtn_stock_buy).performClick();
        assertEquals("", text(empty, R.id.txt_max_buy_quantity));
    }

    @Test
    public void buyConfirmShowsNameAndCodeThenLowersPowerAndIsListed() throws Exception {
        TradeActivity trade = orderPage("70004", "00700");
        String power = text(trade, R.id.agency_trade_txt_buy_power);
        // The buy price starts at the ask, which the quote shows as its sell price.
        assertEquals(text(trade, R.id.txt_sell_price), text(trade, R.id.edit_agency_price));
        trade.findViewById(R.id.img_add_quantity).performClick();
        // One press from empty gives one lot of 100.
        assertEquals("100", text(trade, R.id.edit_agency_quantity));

        trade.findViewById(R.id.btn_agency_order).performClick();
        // getRootView climbs from a field of the confirm dialog to its root, so the other fields
        // can be read from there.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.orderinfo_name).getRootView();
        assertEquals("腾讯控股", text(confirm, R.id.orderinfo_name));
        assertEquals("00700", text(confirm, R.id.orderinfo_code));
        confirmLatest();
        assertToast(R.string.place_order);
        // Placing the order is expected to read the buying power again, and the bought amount
        // lowers it.
        waitFor(() -> !text(trade, R.id.agency_trade_txt_buy_power).equals(power));
        assertTrue(amount(text(trade, R.id.agency_trade_txt_buy_power)) < amount(power));

        // Page 3 lists the account's orders, newest first. Priced at the ask, this buy is expected
        // to be filled at once, with side 1.
        GeneratedOrderBean o = orders(trade, 3, R.id.prlv_trade_query);
        assertEquals("E00700 1 100 filled", o.getCode() + " " + o.getSide() + " " + o.getQty() + " " + o.getOrderStatus());
    }

    @Test
    public void orderEntryStepsAndSizesAndChecksPriceLotAndSpread() throws Exception {
        TradeActivity trade = orderPage("70004", "00700");
        String ask = text(trade, R.id.edit_agency_price);
        trade.findViewById(R.id.img_add_price).performClick();
        trade.findViewById(R.id.img_substrack_price).performClick();
        // One tick up and one tick down must bring the price back exactly to the ask.
        assertEquals(amount(ask), amount(text(trade, R.id.edit_agency_price)), 1e-9);
        pick(trade.findViewById(R.id.sbtn_qty), 0);
        int max = Integer.parseInt(text(trade, R.id.txt_max_buy_quantity));
        // Item 0 fills in a quarter of the maximum, rounded down to whole lots of 100: a maximum
        // of 2350 gives 2350 / 400 = 5 lots, or 500.
        assertEquals(String.valueOf(max / 400 * 100), text(trade, R.id.edit_agency_quantity));

        set(trade, R.id.edit_agency_quantity, "150");
        trade.findViewById(R.id.btn_agency_order).performClick();
        assertToast(R.string.qty_aliquant_unit);
        set(trade, R.id.edit_agency_quantity, "100");
        set(trade, R.id.edit_agency_price, ask + "1");
        trade.findViewById(R.id.btn_agency_order).performClick();
        assertToast(R.string.price_aliquant_unit);
        // Thirty ticks under the ask goes beyond the allowed 24-spread distance, and that is
        // reported in a dialog instead of a toast.
        for (int i = 0; i < 30; i++)
            trade.findViewById(R.id.img_substrack_price).performClick();
        trade.findViewById(R.id.btn_agency_order).performClick();
        assertEquals(trade.getString(R.string.price_is_not_more_than_24_spread), dialogMessage());

        // a code with no quote: the server refuses the order and says why
        set(trade, R.id.edit_stockcode, "99999");
        trade.findViewById(R.id.agency_trade_img_refresh).performClick();
        waitFor(() -> "代码不存在".equals(ShadowToast.getTextOfLatestToast()));
        set(trade, R.id.edit_agency_price, ask);
        set(trade, R.id.edit_agency_quantity, "100");
        trade.findViewById(R.id.btn_agency_order).performClick();
        confirmLatest();
        waitFor(() -> "代码不存在或该市场不能交易".equals(dialogMessage()));
    }

    @Test
    public void anOrderRefusedAfterAnAcceptedOneIsReportedAsRefused() throws Exception {
        TradeActivity trade = orderPage("70004", "00700");
        trade.findViewById(R.id.img_add_quantity).performClick();
        // Buys one lot at the ask, so the account holds shares to sell.
        order(trade);
        trade.findViewById(R.id.rbtn_stock_sell).performClick();
        // Item 3 fills the whole sellable quantity, which must equal the shown maximum.
        pick(trade.findViewById(R.id.sbtn_qty), 3);
        String all = text(trade, R.id.edit_agency_quantity);
        assertEquals(text(trade, R.id.txt_max_buy_quantity), all);
        order(trade);

        // everything is sold: selling the same again is refused by the server
        ShadowToast.reset();
        assertEquals(all, text(trade, R.id.edit_agency_quantity));
        trade.findViewById(R.id.btn_agency_order).performClick();
        confirmLatest();
        waitFor(() -> dialogMessage() != null);
        assertEquals("可卖数量不足", dialogMessage());
        // A refused order must not also raise the order-placed toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenOrderIsModifiedThenCancelled() throws Exception {
        // Type item 0 with the price one tick under the ask leaves the buy open in the market.
        TradeActivity trade = placeOpenBuy("70004", 0);
        // Page 2 lists open orders, which are the ones that can be changed or cancelled.
        GeneratedOrderBean o = orders(trade, 2, R.id.prlv_order_info);
        assertEquals("in market 100", o.getOrderStatus() + " " + o.getQty());
        list(trade, R.id.prlv_order_info).performItemClick(null, 0, 0);
        assertEquals("腾讯控股", text(trade, R.id.txt_orderchange_stockname));
        assertEquals("增强限价盘", text(trade, R.id.txt_orderchange_agencytype));
        // The change form shows "--" until the order's lot size has been read, and the quantity
        // buttons need it.
        waitFor(() -> !text(trade, R.id.txt_change_perqty).equals("--"));
        trade.findViewById(R.id.btn_add_change_quantity).performClick();
        trade.findViewById(R.id.btn_order_change).performClick();
        confirmLatest();
        assertToast(R.string.success);
        waitFor(() -> adapter(list(trade, R.id.prlv_order_info)) != null
                && adapter(list(trade, R.id.prlv_order_info)).getCount() > 0
                && ((GeneratedOrderBean) adapter(list(trade, R.id.prlv_order_info)).getItem(0)).getQty() == 200);
        assertEquals(o.getOrderId(), ((GeneratedOrderBean) adapter(list(trade, R.id.prlv_order_info)).getItem(0)).getOrderId());

        list(trade, R.id.prlv_order_info).performItemClick(null, 0, 0);
        // a cancel needs no price in the field
        set(trade, R.id.edit_change_agencyprice, "");
        trade.findViewById(R.id.btn_order_cancel).performClick();
        confirmLatest();
        assertToast(R.string.success);
        waitFor(() -> {
            Adapter a = adapter(list(trade, R.id.prlv_order_info));
            // The cancel is done when the list is empty or its first order is no longer this one.
            return a != null && (a.getCount() == 0 || !((GeneratedOrderBean) a.getItem(0)).getOrderId().equals(o.getOrderId()));
        });
    }

    @Test
    public void queryPagesListTheOrderAndASpecialLimitOrderShowsItsType() throws Exception {
        // Type item 3 is expected to be the special limit order, listed with ptype "S".
        TradeActivity trade = placeOpenBuy("70004", 3);
        GeneratedOrderBean o = orders(trade, 3, R.id.prlv_trade_query);
        assertEquals("S in market", o.getPtype() + " " + o.getOrderStatus());
        trade.findViewById(R.id.rbtn_history_agency).performClick();
        // barIsShow covers the progress bar of the query pages, so the wait ends when the history
        // list has loaded.
        waitFor(() -> !trade.barIsShow());
        assertEquals(o.getOrderId(), ((GeneratedOrderBean) adapter(list(trade, R.id.prlv_trade_query)).getItem(0)).getOrderId());
        trade.findViewById(R.id.rbtn_today_deal).performClick();
        waitFor(() -> !trade.barIsShow());
        Adapter fills = adapter(list(trade, R.id.prlv_trade_query));
        // The order is open and unfilled, so none of today's deals may carry its id.
        for (int i = 0; i < fills.getCount(); i++)
            assertFalse(((GeneratedOrderBean) fills.getItem(i)).getOrderId().equals(o.getOrderId()));

        orders(trade, 2, R.id.prlv_order_info);
        list(trade, R.id.prlv_order_info).performItemClick(null, 0, 0);
        assertEquals("特别限价盘", text(trade, R.id.txt_orderchange_agencytype));
    }

    @Test
    public void personTabChangesThePasswordAndTheOldOneFails() throws Exception {
        TradeActivity trade = openTrade("70003");
        // Leaves the trade screen for the main screen without logging out.
        trade.findViewById(R.id.img_agency_back).performClick();
        handBack(trade);
        main.findViewById(R.id.itbtn_person).performClick();
        Ui.settle(300);
        main.findViewById(R.id.layout_pwd_modify).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a fragment starting an activity for a result
        // has its index put into the upper bits of the request code.
        assertEquals(101, started.requestCode & 0xffff);
        Intent i = started.intent;
        assertEquals("PersonFragment", i.getStringExtra("start"));
        PwdChangeActivity change = Robolectric.buildActivity(PwdChangeActivity.class, i).setup().get();
        changePassword(change, "11111111", "87654321");
        // A wrong old password shows the server's toast and leaves the change screen open.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        changePassword(change, PWD, "87654321");
        waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(change).getResultCode());
        // Result 101 is expected to log out, detach the person tab and show the login tab.
        returnToMain(i, 101, shadowOf(change).getResultIntent());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("person").isDetached());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment);
        assertEquals("login", MainActivity.currFragTag);

        login("70003", PWD);
        waitFor(() -> dialogMessage() != null);
        assertEquals("账号或密码错误", dialogMessage());
        login("70003", "87654321");
        waitFor(() -> disclaimer() != null);
    }

    @Test
    public void logsOutFromTheTradeScreenAndFromThePersonTab() throws Exception {
        TradeActivity trade = openTrade("70001");
        trade.findViewById(R.id.img_exist).performClick();
        // The exit icon asks for confirmation, and the trade screen finishes with 1009 only after
        // it is given.
        confirmLatest();
        Ui.settle(100);
        assertTrue(trade.isFinishing());
        assertEquals(1009, shadowOf(trade).getResultCode());
        assertNull(MainActivity.mTraAccount);
        // MainActivity handles 1009 by going back to the login tab, with its login button visible.
        handBack(trade);
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertEquals("login", MainActivity.currFragTag);

        trade = openTrade("70001");
        trade.findViewById(R.id.img_agency_back).performClick();
        handBack(trade);
        main.findViewById(R.id.itbtn_person).performClick();
        Ui.settle(300);
        // Logging out from the person tab is expected to show its login button and hide the
        // password-change row.
        main.findViewById(R.id.btn_person_logout).performClick();
        confirmLatest();
        assertNull(MainActivity.mTraAccount);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_person_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_pwd_modify).getVisibility());
    }

    @Test
    public void aSessionTheServerEndsLogsOut() throws Exception {
        TradeActivity trade = openTrade("70001");
        // the same account logs in elsewhere, which ends this session
        new LoginImpl(main).login("70001", PWD);
        // The next request finds the session ended, which finishes the trade screen with 1009 and
        // shows the expiry toast on the main screen.
        trade.findViewById(R.id.img_agency_refresh).performClick();
        waitFor(trade::isFinishing);
        assertEquals(1009, shadowOf(trade).getResultCode());
        handBack(trade);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("login", MainActivity.currFragTag);
    }

    @Test
    public void answersThatArriveAfterTheUserLeftShowNothing() throws Exception {
        // the trade screen is closed while an order cancel is sent
        TradeActivity trade = placeOpenBuy("70004", 0);
        orders(trade, 2, R.id.prlv_order_info);
        list(trade, R.id.prlv_order_info).performItemClick(null, 0, 0);
        trade.findViewById(R.id.btn_order_cancel).performClick();
        Ui.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // only the click runs: the answer waits in the queue until the screen is gone
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog sending = ShadowDialog.getLatestDialog();
        // The trade screen is destroyed while the cancel is still on its way.
        tradeController.pause().stop().destroy();
        // The progress dialog has to go away although its screen no longer exists.
        waitFor(() -> !sending.isShowing());

        // the app is left while a login with a wrong password runs
        login("70001", "wrong");
        Dialog loggingIn = ShadowDialog.getLatestDialog();
        // The main screen is destroyed before the wrong-password answer comes in, so no error
        // dialog may appear afterwards.
        controller.pause().stop().destroy();
        waitFor(() -> !loggingIn.isShowing());
        assertNull(dialogMessage());
    }

    @Test
    public void theNumberKeyboardShowsOnTheMainScreenAndHidesWithItsButtonOrBack() throws Exception {
        main.findViewById(R.id.itbtn_trade).performClick();
        Ui.settle(300);
        EditText account = main.findViewById(R.id.edit_trade_account);
        ShadowInputMethodManager input = shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The app's own number keyboard is shown for the account field, and it is expected to open
        // the system soft input too.
        main.showKexKeyboard(account);
        assertTrue(input.isSoftInputVisible());
        main.findViewById(R.id.btn_input_hide).performClick();
        assertFalse(main.findViewById(R.id.btn_input_hide).isShown());
        assertFalse(input.isSoftInputVisible());

        main.showKexKeyboard(account);
        ShadowToast.reset();
        // Back has to close the keyboard and stop there, with no other back handling that would
        // show a toast.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.btn_input_hide).isShown());
        assertFalse(input.isSoftInputVisible());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void anOrderRowWithoutACompactTimeAndWithALatinNameShowsAtTheNamesSize() {
        GeneratedOrderBean o = new GeneratedOrderBean();
        o.setCode("NAAPL");
        o.setName("Apple");
        // An empty order time is expected to show as an empty time field.
        o.setAgencyTime("");
        o.setSide(1);
        View row = new OrderChangeAdapter(main, Arrays.asList(o)).getView(0, null, new FrameLayout(main));
        assertEquals("", text(row, R.id.orderchange_agency_time));
        // A name in Latin letters is expected to use the English text size.
        assertEquals(main.getResources().getDimension(R.dimen.textsize_normal_en),
                ((TextView) row.findViewById(R.id.orderchange_stockname)).getTextSize(), 0.01);
    }

    // ---- the user's steps

    private void login(String account, String pwd) throws Exception {
        // Opens the trade tab only when its login button is not already showing, so login can be
        // called again from the login tab.
        if (main.findViewById(R.id.btn_login) == null || !main.findViewById(R.id.btn_login).isShown()) {
            main.findViewById(R.id.itbtn_trade).performClick();
            Ui.settle(300);
        }
        // Clears the recorded dialogs and toasts, so the waits after this login see only what it
        // causes.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        set(main, R.id.edit_trade_account, account);
        set(main, R.id.edit_trade_password, pwd);
        main.findViewById(R.id.btn_login).performClick();
    }

    private TradeActivity openTrade(String account) throws Exception {
        login(account, PWD);
        // the disclaimer shows unless it was turned off for this account
        waitFor(() -> disclaimer() != null || shadowOf(main).peekNextStartedActivityForResult() != null);
        if (disclaimer() != null)
            disclaimer().findViewById(R.id.btn_disclaimer_confirm).performClick();
        // Takes the start off the recorded list, so later waits on the main screen do not see it
        // again.
        Intent i = assertTradeStarted();
        tradeController = Robolectric.buildActivity(TradeActivity.class, i).setup();
        TradeActivity trade = tradeController.get();
        // The screen is ready once the purchasing power shows as a number and the progress bar is
        // gone.
        waitFor(() -> isAmount(text(trade, R.id.txt_purchasepower)) && !trade.barIsShow());
        return trade;
    }

    /** The order page with the quote of code shown. */
    private TradeActivity orderPage(String account, String code) throws Exception {
        TradeActivity trade = openTrade(account);
        trade.setPagerViewItem(1);
        // The buying power has to have loaded before the code is typed, or a later reload could
        // overwrite the quote.
        waitFor(() -> isAmount(text(trade, R.id.agency_trade_txt_buy_power)));
        set(trade, R.id.edit_stockcode, code);
        trade.findViewById(R.id.agency_trade_img_refresh).performClick();
        // The wait also covers the maximum quantity, which needs both the quote and the buying
        // power.
        waitFor(() -> !text(trade, R.id.txt_trade_stock_name).isEmpty() && !text(trade, R.id.txt_max_buy_quantity).isEmpty());
        return trade;
    }

    /** Buys 100 00700 one tick under the ask, so the order stays open, as order type typeIndex. */
    private TradeActivity placeOpenBuy(String account, int typeIndex) throws Exception {
        TradeActivity trade = orderPage(account, "00700");
        pick(trade.findViewById(R.id.btn_agency_type), typeIndex);
        // One tick under the ask keeps the buy from filling at once.
        trade.findViewById(R.id.img_substrack_price).performClick();
        trade.findViewById(R.id.img_add_quantity).performClick();
        order(trade);
        return trade;
    }

    /** Places the order on the order page and waits until it is accepted and the holdings are read again. */
    private void order(TradeActivity trade) throws Exception {
        // Cleared, so assertToast below cannot match an older order-placed toast.
        ShadowToast.reset();
        trade.findViewById(R.id.btn_agency_order).performClick();
        confirmLatest();
        assertToast(R.string.place_order);
        // The order-page progress bar is hidden once the holdings and buying power have been read
        // again after the order.
        waitFor(() -> trade.findViewById(R.id.agency_trade_power_bar).getVisibility() != View.VISIBLE);
    }

    /** Shows trade page (2 or 3) and returns the newest order it lists. */
    private GeneratedOrderBean orders(TradeActivity trade, int page, int listId) throws Exception {
        // Waits until the page has loaded and listed at least one order, then returns the first,
        // which the tests treat as the newest.
        trade.setPagerViewItem(page);
        waitFor(() -> !trade.barIsShow() && adapter(list(trade, listId)) != null && adapter(list(trade, listId)).getCount() > 0);
        return (GeneratedOrderBean) adapter(list(trade, listId)).getItem(0);
    }

    /** Enters the old and the new password twice, and waits for the server's answer. */
    private void changePassword(PwdChangeActivity change, String old, String pwd) throws Exception {
        ShadowToast.reset();
        set(change, R.id.edit_prim_pwd, old);
        set(change, R.id.edit_new_pwd, pwd);
        set(change, R.id.edit_repeat_pwd, pwd);
        change.findViewById(R.id.btn_pwd_change).performClick();
        // Any toast counts as the server's answer, whether the change was accepted or refused.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Opens the drop-down of a selectable button and picks its item at position. */
    private void pick(View button, int position) {
        button.performClick();
        // Reads the popup the click opened, which is the latest popup window in the application.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup_list);
        items.performItemClick(null, position, position);
    }

    /** Hands the trade screen's result back to the main screen. */
    private void handBack(TradeActivity trade) throws Exception {
        // Uses the trade screen's own start intent and its recorded result code and data.
        returnToMain(trade.getIntent(), shadowOf(trade).getResultCode(), shadowOf(trade).getResultIntent());
    }

    /** What the system does when the started screen finishes: MainActivity restarts, gets the result, resumes. */
    private void returnToMain(Intent request, int resultCode, Intent data) throws Exception {
        // The order is pause, stop, restart, result, then resume. This puts onActivityResult
        // before onResume, as the system does.
        controller.pause().stop();
        controller.restart();
        shadowOf(main).receiveResult(request, resultCode, data);
        controller.resume();
        Ui.settle(300);
    }

    private void confirmLatest() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed request time to start and its first answer time to arrive.
        Ui.settle(100);
    }

    // ---- reading the screen

    private Intent assertTradeStarted() {
        // peek reads the intent without taking it off the list, and the get below takes it off
        // while checking its request code.
        Intent i = shadowOf(main).peekNextStartedActivityForResult().intent;
        // 1019 is the request code the trade screen is started with, compared on its low 16 bits.
        assertEquals(1019, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
        assertEquals(TradeActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Dialog disclaimer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds the disclaimer's confirm button counts, so progress or
        // error dialogs give null.
        return d != null && d.isShowing() && d.findViewById(R.id.btn_disclaimer_confirm) != null ? d : null;
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog too, so it is left out, and only a showing error or
        // message dialog yields text.
        return d == null || !d.isShowing() || d instanceof ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private void assertToast(int resId) throws Exception {
        String want = main.getString(resId);
        // The expected text is read once from the string resource, and the wait polls for that
        // exact toast.
        waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ListView list(Activity a, int id) {
        // The pull-to-refresh view wraps a ListView, and clicks and adapters belong to that inner
        // list.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static Adapter adapter(ListView lv) {
        Adapter a = lv.getAdapter();
        // The list adds header or footer views, which wrap the adapter, so unwrapping it lets
        // position 0 be the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static boolean isAmount(String s) {
        // Only digits, commas and dots match, so placeholders such as "--" or "" do not count as
        // loaded, while "0" does.
        return s.matches("[\\d,.]+");
    }

    private static double amount(String s) {
        // Commas are removed before parsing, so "1,628,500.00" gives 1628500.0.
        return Double.parseDouble(s.replace(",", ""));
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Fails the test if the condition is not true within 10 s.
        assertTrue(Ui.waitFor(cond, 10000));
    }
}
