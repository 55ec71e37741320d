/*
 * Prints the app's start-up path as a user would see it. It starts the replacement server and the
 * contacts provider, launches the first launcher entry, advances the main looper by the splash's 3
 * s and opens whatever activity the splash started. On a GuideActivity it prints every page while
 * swiping left to the last one, then taps through. It finishes by printing the landing screen and
 * the second launcher entry; each line carries a running screen number and the texts found in the
 * visible view tree.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.automaticdial.ui.splash.view.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not a test: `mvn -B -q test -Dtest=StartApp`): runs the app under
 * Robolectric with the replacement server and the contacts stand-in, starts the launcher activity
 * that the manifest names first, lets the splash run and prints each screen reached with its visible texts,
 * then starts the launcher's second entry (MainActivity) and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Counter behind the "[screen n]" prefix; it is incremented before printing, so the first
     * screen is numbered 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        TestSupport.server();
        device.DeviceContacts.install();
        Activity screen = StartTest.launcher();
        show(screen);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The splash has finished by now, and follow launches the intent it started, failing if it
        // started none.
        screen = TestSupport.follow(screen);
        if (screen instanceof GuideActivity) {
            // A first run: swipe through the guide as a user does and tap its last page.
            ViewPager pager = screen.findViewById(R.id.guide_viewpage);
            while (true) {
                // Pages are shown 1-based: item 0 of a 3-page adapter prints " page 1/3".
                show(screen, " page " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount());
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    break;
                }
                StartTest.swipeLeft(pager);
            }
            screen = StartTest.throughGuide(screen);
        }
        show(screen);
        show(StartTest.launcher(1));
    }

    private void show(Activity screen) {
        show(screen, "");
    }

    private void show(Activity screen, String where) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[screen " + ++screens + "] " + screen.getClass().getSimpleName() + where + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or off-screen view is skipped together with all its children, so only what is
        // on screen gets collected.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field contributes its hint instead, which is what a user reads there.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
