/*
 * Drives the live feed tab with synthetic touch drags and compares the posts it holds with pages
 * fetched straight from the server. openLiveTab launches MainActivity, taps the live button and
 * waits for the first 20 rows. pull then drags the list, and waitForRows blocks until the row
 * count matches and refreshing has stopped. shownPosts and serverPosts both reduce posts to "time
 * text" strings, so the two lists compare with equals. get and pull have package access and are
 * reused by InvestmentTest.
 */
package com.quadera.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadera.KexTestRunner;
import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.Ui;
import com.quadera.bean.ZhLiveBean;
import com.quadera.fragment.LiveFragment2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The live tab: the feed from broadcast/index, its paging and refresh, share, and the "broadcast" intent. */
@RunWith(KexTestRunner.class)
public class LiveTest {
    private MainActivity main;
    private PullToRefreshListView ptr;

    @Before
    public void server() throws Exception {
        stubserver.StubServer.ensureStarted();
    }

    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Test
    public void listsTheFirstPagePullUpAddsPagesAndPullDownKeepsThem() throws Exception {
        openLiveTab();
        // Without stub.lives the server holds 45 posts, so the pages of 20 are 20, 20 and 5 long.
        assertEquals(serverPosts(1, 20), shownPosts());

        // A pull up at the bottom appends the next page, so the rows grow from 20 to 40, and the
        // next pull takes them to 45.
        pull(ptr, -1);
        waitForRows(40);
        assertEquals(serverPosts(1, 40), shownPosts());
        pull(ptr, -1);
        waitForRows(45);

        // pull down on the last page refreshes the 45 shown
        pull(ptr, 1);
        assertTrue(Ui.waitFor(() -> !ptr.isRefreshing(), 10000));
        // The refresh must keep all 45 rows instead of falling back to one page of 20;
        // serverPosts(1, 45) fetches them as a single page for the comparison.
        assertEquals(serverPosts(1, 45), shownPosts());
    }

    @Test
    public void pullDownOnALastPageOfAMultipleOf20Completes() throws Exception {
        // With 40 posts the last page is exactly full, the case this test is named for; the
        // finally block restores the default count for later tests.
        System.setProperty("stub.lives", "40");
        try {
            openLiveTab();
            pull(ptr, -1);
            waitForRows(40);
            pull(ptr, 1);
            assertTrue(Ui.waitFor(() -> !ptr.isRefreshing(), 10000));
            assertEquals(serverPosts(1, 40), shownPosts());
        } finally {
            System.clearProperty("stub.lives");
        }
    }

    @Test
    public void scrollingUpShowsADateBarOnlyWhereTheDateChanges() throws Exception {
        openLiveTab();
        pull(ptr, -1);
        waitForRows(40);
        // down to the bottom, then up half a screen at a time; the posts cross midnight at the 23rd
        for (int n = 0; n < 40 && list().getLastVisiblePosition() < list().getCount() - 1; n++) {
            list().scrollListBy(list().getHeight() / 2);
            Ui.settle(50);
        }
        for (int n = 0; n < 40 && list().getFirstVisiblePosition() > 0; n++) {
            list().scrollListBy(-list().getHeight() / 2);
            Ui.settle(50);
            for (int i = 0; i < list().getChildCount(); i++) {
                // Child i sits at adapter position firstVisible + i; subtracting the headers gives
                // the post index, and indexes outside 0..39 belong to headers or footers and are
                // skipped.
                int p = list().getFirstVisiblePosition() + i - list().getHeaderViewsCount();
                if (p < 0 || p >= 40)
                    continue;
                // A date bar belongs on post 0 and on each post whose day differs from the post
                // before; if posts 5 and 6 fall on different days, row 6 shows the bar and a row 7
                // on the same day as row 6 does not.
                boolean newDay = p == 0 || !day(p).equals(day(p - 1));
                assertEquals("row " + p, newDay, list().getChildAt(i).findViewById(R.id.live_rl_date).isShown());
            }
        }
        // Reaching position 0 proves the upward scroll covered the whole list.
        assertEquals(0, list().getFirstVisiblePosition());
    }

    private String day(int p) {
        // p is a post index, so the headers are added back to get the adapter position; the first
        // 10 characters of a "yyyy-MM-dd HH:mm:ss" create date are its day.
        return ((ZhLiveBean) list().getAdapter().getItem(p + list().getHeaderViewsCount())).getCreateDate().substring(0, 10);
    }

    @Test
    public void shareOpensThePanelWithThePostsText() throws Exception {
        openLiveTab();
        // The first post sits just after the header views in the adapter.
        ZhLiveBean first = (ZhLiveBean) list().getAdapter().getItem(list().getHeaderViewsCount());
        // getChildAt counts from the first visible row, so the row's child index is its adapter
        // position minus getFirstVisiblePosition.
        View row = list().getChildAt(list().getHeaderViewsCount() - list().getFirstVisiblePosition());
        row.findViewById(R.id.live_list_img_share).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<String> texts = Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The share text is the post's content, then a newline, then a fixed link.
        assertTrue(texts.toString(), texts.contains(first.getContent() + "\nhttp://m.stockapp.example/software/"));
    }

    @Test
    public void theBroadcastIntentOpensTheLiveTab() throws Exception {
        Intent broadcast = new Intent().putExtra("firstFragment", "broadcast");
        // A fresh launch carrying firstFragment=broadcast must open the live tab directly.
        main = Ui.launch(broadcast).get();
        assertLiveShown();

        MainActivity.currFragTag = ""; // a new process
        ActivityController<MainActivity> running = Ui.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        main = running.get();
        // A plain launcher start lands on the "optional" tab, so a later switch to live can only
        // come from the new intent.
        assertEquals("optional", MainActivity.currFragTag);
        // newIntent hands the broadcast extra to the activity that is already running, through
        // onNewIntent.
        running.newIntent(broadcast);
        assertLiveShown();
    }

    private void assertLiveShown() throws Exception {
        // Both the fragment's type and its resumed state are waited for, because the tag alone
        // would also match a fragment that is added but not yet resumed.
        assertTrue(Ui.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("live") instanceof LiveFragment2
                && main.getSupportFragmentManager().findFragmentByTag("live").isResumed(), 10000));
        assertEquals("live", MainActivity.currFragTag);
    }

    private void openLiveTab() throws Exception {
        main = Ui.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        main.findViewById(R.id.itbtn_zhonghuan_live).performClick();
        // The live list is created with the tab's fragment, so its view is polled for instead of
        // being read at once.
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.live_ptrlv) != null, 10000));
        ptr = (PullToRefreshListView) main.findViewById(R.id.live_ptrlv);
        waitForRows(20);
    }

    private ListView list() {
        return ptr.getRefreshableView();
    }

    private void waitForRows(int n) throws Exception {
        // Waiting for refreshing to end as well means the new page is in place before the rows are
        // read.
        assertTrue(Ui.waitFor(() -> list().getAdapter() != null
                && list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount() == n
                && !ptr.isRefreshing(), 10000));
    }

    /** The time and text of each post shown. */
    private List<String> shownPosts() {
        List<String> posts = new ArrayList<String>();
        // Walks only the adapter positions between the headers and the footers, so every item read
        // is a post.
        for (int i = list().getHeaderViewsCount(); i < list().getCount() - list().getFooterViewsCount(); i++) {
            ZhLiveBean bean = (ZhLiveBean) list().getItemAtPosition(i);
            posts.add(bean.getCreateDate() + " " + bean.getContent());
        }
        return posts;
    }

    /** The time and text of the server's posts on page p of size n. */
    private static List<String> serverPosts(int p, int n) throws Exception {
        List<String> posts = new ArrayList<String>();
        // p is the page number and n the page size, so (1, 45) fetches all 45 posts of the default
        // feed in one page.
        JSONArray data = new JSONObject(get("http://www.broker.example/broadcast/index?p=" + p + "&n=" + n))
                .getJSONArray("data");
        for (int i = 0; i < data.length(); i++)
            posts.add(data.getJSONObject(i).getString("add_date") + " " + data.getJSONObject(i).getString("content"));
        return posts;
    }

    static String get(String url) throws Exception {
        // try-with-resources closes the stream; the body is decoded as UTF-8 because post text can
        // hold non-ASCII characters.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finger drag on the feed: down (dir 1) at the top pulls down, up (dir -1) at the bottom pulls up. */
    static void pull(PullToRefreshListView ptr, int dir) throws Exception {
        ListView list = ptr.getRefreshableView();
        // Selecting the first row for a pull down, or the last post above the footers for a pull
        // up, puts the list at the edge where a drag counts as a pull.
        list.setSelection(dir > 0 ? 0 : list.getCount() - list.getFooterViewsCount() - 1);
        Ui.settle(100);
        // The drag starts at the centre of the view and moves 60 px in each of 10 steps, 600 px in
        // all, with the events 10 ms apart.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 60, 0));
        // The release lands where the last move ended, at y + 600 * dir.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dir * 600, 0));
        // The drag must have started a refresh; callers then wait for it to end.
        assertTrue(ptr.isRefreshing());
    }
}
