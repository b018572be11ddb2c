/*
 * Drives the app's push receiver end to end under Robolectric. Each test broadcasts a pass-through
 * JSON payload, drains the main looper so the receiver runs, then reads back what the shadow
 * NotificationManager recorded. The helpers send, push and notifications form that path, and push
 * also requires exactly one notification that has a content intent. The assertions read the
 * PendingIntent's saved intents to check which screens a tap would open and with which extras.
 */
package com.quadera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.Ui;
import com.quadera.fragment.LiveFragment2;
import com.quadera.ui.stock.InfomationActivity;
import com.quadera.ui.stock.StockQuoteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

/** Getui pass-through messages, sent as the push SDK sends them to the app's receiver. */
@RunWith(KexTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, pairing with the Ui.launch call in the broadcast test.
     */
    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Test
    public void stockAlertOpensTheQuoteScreenOverTheMainScreen() {
        Notification n = push("{notificationType:'stockAlert',title:'股价提醒',name:'腾讯控股',code:'E00700',"
                + "type:'E',price:'385.20',zdf:'1.37'}");
        assertEquals("腾讯控股 385.20", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent carries a back stack, with the main screen at index 0 and the quote
        // screen at index 1, so back from the quote lands on the main screen.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(StockQuoteActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals("E00700", stack[1].getStringExtra("code"));
        assertEquals("385.20", stack[1].getStringExtra("price"));
        assertEquals("KexPushReceiver", stack[1].getStringExtra("caller"));
    }

    /**
     * Two alerts must give two notifications, since posting both under one id would replace the
     * first and fail the size check.
     */
    @Test
    public void eachStockAlertOpensItsOwnStock() {
        send("{notificationType:'stockAlert',title:'股价提醒',name:'腾讯控股',code:'E00700',type:'E',price:'385.20',zdf:'1.37'}");
        send("{notificationType:'stockAlert',title:'股价提醒',name:'友邦保险',code:'E01299',type:'E',price:'78.35',zdf:'-0.25'}");
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        // Matching each notification's text to the extras of its own intent catches a shared
        // PendingIntent that carries only the last stock.
        for (Notification n : posted) {
            Intent quote = shadowOf(n.contentIntent).getSavedIntents()[1];
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    quote.getStringExtra("name") + " " + quote.getStringExtra("price"));
        }
    }

    @Test
    public void newsOpensTheArticle() {
        Notification n = push("{notificationType:'news',title:'资讯',id:'http://news.example/1.html',news:'港股收高'}");
        assertEquals("港股收高", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // Reading the last saved intent keeps the check valid however many screens sit below the
        // article.
        assertEquals(InfomationActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertEquals("http://news.example/1.html", stack[stack.length - 1].getStringExtra("id"));
    }

    @Test
    public void broadcastOpensTheMainScreenOnTheLiveTab() throws Exception {
        StubServer.ensureStarted();
        Notification n = push("{notificationType:'broadcast',title:'直播',content:'开播了'}");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Clearing the tag mimics a cold start, so a later "live" value can only come from the
        // notification's intent.
        MainActivity.currFragTag = ""; // a fresh process
        MainActivity main = Ui.launch(open).get();
        assertEquals("live", MainActivity.currFragTag);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("live") instanceof LiveFragment2);
    }

    @Test
    public void unknownTypePostsNothing() {
        send("{notificationType:'vote',title:'投票'}");
        assertEquals(0, notifications().size());
    }

    /**
     * Expects exactly one posted notification, so it suits only the first send in a test.
     */
    private Notification push(String json) {
        send(json);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertNotNull(posted.get(0).contentIntent);
        return posted.get(0);
    }

    private void send(String json) {
        app.sendBroadcast(new Intent("com.igexin.sdk.action.quadera").putExtra("action", 10001)
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
        // sendBroadcast only queues delivery, so idling the main looper runs the receiver before
        // any notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
