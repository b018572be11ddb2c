package com.quadera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.fragment.OptionalFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests and the start share: letting the app's threads and main looper settle, and reading the screen. */
public class Ui {
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<ActivityController<MainActivity>>();

    /** Starts the main screen with intent, as the platform does; stopLaunched stops it. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * Stops each main screen that launch started, and its watch-list timer, which a market status
     * that came after the tab was left starts again, so that it toasts into no later test.
     */
    public static void stopLaunched() {
        for (ActivityController<MainActivity> controller : launched) {
            if (!controller.get().isDestroyed())
                controller.pause().stop();
            Fragment watchList = controller.get().getSupportFragmentManager().findFragmentByTag("optional");
            if (watchList != null)
                ((OptionalFragment) watchList).stopTimer();
        }
        launched.clear();
    }

    /**
     * Runs the main looper, its clock moving with real time, while the app's background threads
     * answer, until cond holds or ms pass.
     */
    public static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.call())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(50);
        }
    }

    /** Runs the main looper for ms while the app's background threads work. */
    public static void settle(long ms) throws Exception {
        waitFor(() -> false, ms);
    }

    /** The texts of the TextViews shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
