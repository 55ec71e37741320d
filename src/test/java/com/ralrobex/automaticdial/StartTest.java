package com.ralrobex.automaticdial;

import android.app.Activity;
import android.content.Intent;

import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.splash.view.GuideActivity;
import com.ralrobex.automaticdial.ui.splash.view.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void firstRunShowsTheGuide() {
        Activity splash = TestSupport.launch(SplashActivity.class);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
