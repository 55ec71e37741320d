/*
 * Drives and checks the app's start-up under Robolectric. Helpers resolve the launcher entries
 * through the package manager, start one with a launcher intent, advance the splash's 3 s delay
 * and follow the activity it started, and swipe a ViewPager with synthesized touch events;
 * StartApp reuses launcher, swipeLeft and throughGuide. The server is started once for the class.
 * The first test checks that the splash clears stored values at once and opens the guide only
 * after the full 3 s; the second checks that only the guide's last page leads to login and that
 * the first run is recorded as done.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.splash.view.GuideActivity;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity, the splash's reset and wait, the guide and where each run lands. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** The activities the launcher offers, as the package manager lists them. */
    static List<String> launcherEntries() {
        List<String> names = new ArrayList<>();
        // Only this package's activities that answer MAIN/LAUNCHER are listed, in the order the
        // package manager returns them; index 0 is the one launcher() starts.
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)) {
            names.add(entry.activityInfo.name);
        }
        return names;
    }

    /** The intent the launcher starts its given entry with. */
    static Intent launcherIntent(int entry) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the application's queue of started activities first means a later follow sees
        // only what this launch starts, not leftovers from an earlier run.
        shadowOf(app).clearNextStartedActivities();
        // NEW_TASK matches what a home screen adds; an entry index past the list makes get throw
        // IndexOutOfBoundsException.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcherEntries().get(entry)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the launcher's given entry (0: the first) with the launcher's intent. */
    static Activity launcher(int entry) throws Exception {
        return TestSupport.launch(launcherIntent(entry));
    }

    static Activity launcher() throws Exception {
        return launcher(0);
    }

    /** Starts the app, lets the splash run its 3 s and opens the screen it chose. */
    static Activity afterSplash() throws Exception {
        Activity splash = launcher();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // By 3 s the splash must have started its next screen and finished itself.
        assertTrue(splash.isFinishing());
        return TestSupport.follow(splash);
    }

    /** Swipes the guide to its last page as a finger does, taps it and opens the screen it starts. */
    static Activity throughGuide(Activity guide) throws Exception {
        ViewPager pager = guide.findViewById(R.id.guide_viewpage);
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            int page = pager.getCurrentItem();
            swipeLeft(pager);
            // Each swipe must turn exactly one page; a swipe that is too short or too slow to turn
            // it fails here.
            assertEquals(page + 1, pager.getCurrentItem());
        }
        // Only the current page is clicked, and the guide test shows that a click on the first
        // page starts nothing.
        currentPage(pager).performClick();
        ShadowLooper.idleMainLooper();
        return TestSupport.follow(guide);
    }

    /** The page view the pager shows (pages are laid out one width apart). */
    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Children are matched by their left edge: with a width of 1080, item 2 is the child
            // whose left is 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child sits at the expected offset, for example when layout has not given
        // the pager a width.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** Drags a finger from right to left across the pager. */
    static void swipeLeft(ViewPager pager) {
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves in eight 10 ms steps of 10% each,
        // ending at 10% (900, 800 … 100 for a width of 1000); the timed steps give the pager a
        // velocity to fling with.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // One second lets the settling scroll run out before computeScroll applies its final
        // position.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll(); // what the next frame does: the page settles
    }

    @Test
    public void firstRunResetsTheSessionAndShowsTheGuideAfterThreeSeconds() throws Exception {
        // These values are seeded before launch so the test can see the splash wipe them.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "[\"10086\"]");
        SharedPreferencesUtils.setParam("spnameuser", "callphone_cfnums", 3);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hello");
        Activity splash = launcher();
        // Checked right after launch, so the reset happens during startup and not after the delay;
        // a missing key would return the defaults "x" and 9 and fail.
        assertEquals("", SharedPreferencesUtils.getParam("spnameuser", "callphone_list", "x"));
        assertEquals(0, SharedPreferencesUtils.getParam("spnameuser", "callphone_cfnums", 9));
        assertEquals("", SharedPreferencesUtils.getParam("spnameuser", "sendmsg_msgok", "x"));
        // At 2.9 s nothing has been started yet; the extra 0.1 s reaches the 3 s delay and the
        // guide follows.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(GuideActivity.class, TestSupport.follow(splash).getClass());
    }

    @Test
    public void guidePagesSwipeAndTheLastOneOpensLoginForGood() throws Exception {
        Activity guide = afterSplash();
        ViewPager pager = guide.findViewById(R.id.guide_viewpage);
        // A tap on the first page must start nothing.
        currentPage(pager).performClick();
        assertNull(shadowOf(guide).peekNextStartedActivity());
        assertEquals(LoginActivity.class, throughGuide(guide).getClass());
        assertTrue(guide.isFinishing());
        // With isfirst stored as false, the second afterSplash lands on LoginActivity directly and
        // the guide is not shown again.
        assertFalse((Boolean) SharedPreferencesUtils.getParam("spnameuser", "isfirst", true));
        assertEquals(LoginActivity.class, afterSplash().getClass());
    }
}
