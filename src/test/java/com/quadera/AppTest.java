package com.quadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quadera.fragment.OptionalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

@RunWith(KexTestRunner.class)
public class AppTest {
    @Test
    public void startsOnTheWatchListUnderFiveTabs() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Ui.settle(300);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("optional") instanceof OptionalFragment);
        assertEquals("optional", MainActivity.currFragTag);
        List<String> tabs = Ui.texts(main.findViewById(R.id.bottom_layout));
        assertEquals(Arrays.asList(main.getString(R.string.optional), main.getString(R.string.market),
                main.getString(R.string.trade), main.getString(R.string.live),
                main.getString(R.string.individual)), tabs);
    }
}
