/*
 * Robolectric tests of the main screen's bottom tabs, run under KexTestRunner so the app's static
 * fields start fresh. One test checks that a launcher start shows the watch-list fragment under
 * five labelled tabs. The other drives the activity lifecycle by hand to check that, after a
 * return from the background, only the newly chosen tab's fragment stays attached, including when
 * a notification intent switches the tab. After each test, Ui.stopLaunched stops the launched
 * screens.
 */
package com.quadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.quadera.fragment.OptionalFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(KexTestRunner.class)
public class AppTest {
    @After
    public void stop() {
        Ui.stopLaunched();
    }

    @Test
    public void startsOnTheWatchListUnderFiveTabs() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Ui.launch(launcher).get();
        // Runs the main looper for 300 ms so fragment transactions and posted work finish before
        // the assertions.
        Ui.settle(300);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("optional") instanceof OptionalFragment);
        assertEquals("optional", MainActivity.currFragTag);
        // Ui.texts lists only shown, non-empty TextViews in layout order, so this checks both the
        // labels and their order.
        List<String> tabs = Ui.texts(main.findViewById(R.id.bottom_layout));
        assertEquals(Arrays.asList(main.getString(R.string.optional), main.getString(R.string.market),
                main.getString(R.string.trade), main.getString(R.string.live),
                main.getString(R.string.individual)), tabs);
    }

    @Test
    public void aTabSwitchAfterAReturnLeavesOnlyTheNewTabAttached() throws Exception {
        ActivityController<MainActivity> controller = Ui.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity main = controller.get();
        Ui.settle(300);

        // Home, back to the app, then 行情
        controller.pause().stop();
        controller.restart().resume();
        main.findViewById(R.id.itbtn_market).performClick();
        Ui.settle(300);
        assertEquals(Arrays.asList("market"), attachedTabs(main));

        // a live broadcast's notification tapped while the app is in the background: the platform
        // restarts the stopped activity, hands it the intent, then resumes it
        controller.pause().stop();
        controller.restart();
        // The "broadcast" extra is asserted below to leave the fragment tagged "live" as the only
        // one attached.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("firstFragment", "broadcast"));
        controller.resume();
        Ui.settle(300);
        assertEquals(Arrays.asList("live"), attachedTabs(main));
    }

    private static List<String> attachedTabs(MainActivity main) {
        List<String> out = new ArrayList<String>();
        // A fixed list of tags is checked; a fragment counts when it is added and not detached, so
        // a hidden but attached fragment would still be listed.
        for (String tag : new String[] { "optional", "market", "login", "person", "investment", "live" }) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isAdded() && !f.isDetached())
                out.add(tag);
        }
        return out;
    }
}
