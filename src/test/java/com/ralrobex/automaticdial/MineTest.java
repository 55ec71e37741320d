/*
 * Tests the profile side of the app under Robolectric against the test backend: the profile screen
 * opened from Home's card and from MainActivity's fourth tab, the edit-profile screen with
 * nickname and avatar, log out, and account deletion. The app's requests run on OkHttp threads, so
 * the helpers wait on the dispatcher and on toasts rather than on the main looper alone. Other
 * helpers read started activities, click dialog buttons by their text, and feed a photo through
 * the image picker. Each test registers and logs in through TestSupport, then drives the screens
 * and checks both the UI and the server's stored user.
 */
package com.ralrobex.automaticdial;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.activity.UserInfoActivity;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.main.MainActivity;
import com.ralrobex.automaticdial.ui.mine.view.AboutActivity;
import com.ralrobex.automaticdial.ui.mine.view.EditInfoActivity;
import com.ralrobex.automaticdial.ui.mine.view.FankuiActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.service.KeepAliveService;
import com.ralrobex.automaticdial.ui.splash.view.SplashActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import backend.Server;

import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.follow;
import static com.ralrobex.automaticdial.TestSupport.launch;
import static com.ralrobex.automaticdial.TestSupport.login;
import static com.ralrobex.automaticdial.TestSupport.post;
import static com.ralrobex.automaticdial.TestSupport.register;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Profile (UserInfoActivity and MainActivity's fourth tab), edit profile, log out and delete the account. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @BeforeClass
    public static void server() {
        // Runs once before the class, so all tests share the backend that TestSupport starts.
        TestSupport.server();
    }

    // ---- helpers shared with RechargeFeedbackTest ----

    /** Waits until the app's requests in flight have answered and their answers were delivered. */
    static void settle() {
        // Running plus queued calls on the OkHttp dispatcher behind OkGo are counted; both must be
        // zero before the answers are taken as done.
        okhttp3.Dispatcher d = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        do { // an answer may start the next request (the plans start an order)
            waitFor("requests", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
            // The idle runs answers already posted to the main looper; the loop condition then
            // checks whether they queued more requests.
            TestSupport.idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0);
    }

    static String uid() {
        // The id the app keeps after login; the tests send it to the server as uid.
        return SPUtils.getInstance().getString("userId");
    }

    static void toast(String text) {
        // Toasts come from answers on other threads, so this waits for one showing this text in
        // its toast_msg view.
        waitFor("toast " + text, () -> ShadowToast.showedCustomToast(text, R.id.toast_msg));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // Removes the intent it returns, so each call sees the next started activity.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    static void assertOpens(Activity a, Class<?> type) {
        Intent next = next(a);
        // A null intent is compared as a null name, so the failure message shows the expected
        // class instead of throwing.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Clicks the button with this text in the latest dialog. */
    static void dialog(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a found button is clicked and its effects are run by
        // the idle after it.
        assertTrue(d.isShowing());
        View b = find(d.getWindow().getDecorView(), button);
        b.performClick();
        TestSupport.idle();
    }

    /** The first view under v that is of this type (a Class) or a TextView with this text (a String). */
    static View find(View v, Object what) {
        // A Class argument matches by type and anything else by its full text; contentEquals
        // compares with the CharSequence, so styled text still matches.
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.toString().contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Picks a photo from the phone's media store (put there as a camera would) through the imgsel picker that `from` started. */
    static void pick(Activity from, int color) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The file name comes from the colour; for 0xFF3366CC it is photoff3366cc.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + Integer.toHexString(color) + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri photo = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = cr.openOutputStream(photo)) {
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path;
        // The DATA column gives the file path the media store chose for the row; the picker's list
        // is matched against it.
        try (Cursor c = cr.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The request is only peeked, which leaves it in the queue; it is needed later to hand
        // back the result.
        Intent request = Shadows.shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity picker = follow(from);
        ListView list = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        int pos = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // The last item with the same absolute path wins; none leaves pos at -1 and the assert
            // fails.
            if (((File) list.getItemAtPosition(i)).getAbsolutePath().equals(path)) {
                pos = i;
            }
        }
        assertTrue("picker lists " + path, pos >= 0);
        list.performItemClick(null, pos, pos);
        TestSupport.idle();
        // A picker that did not close on the item click is confirmed with its first button.
        if (!picker.isFinishing()) {
            find(picker.getWindow().getDecorView(), android.widget.Button.class).performClick();
        }
        // The picker's result intent goes back to the screen that asked, always as RESULT_OK.
        Shadows.shadowOf(from).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        TestSupport.idle();
    }

    /** Taps Home's sixth card, "个人中心". */
    static void profileCard(Activity home) {
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // A fixed 1000 by 3000 layout makes the list bind its holders; without it position 5 has
        // no view holder.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        cards.findViewHolderForAdapterPosition(5).itemView.performClick();
    }

    // ---- the jobs ----

    @Test
    public void profileFromHomeShowsTheServerUser() throws Exception {
        String tel = register();
        Server.makeVip(tel);
        login(tel);
        // A feedback post that the server then answers gives the one unread message the profile
        // must show.
        post("http://api.example/api/user/addFeedback", "uid", uid(), "tel", tel, "content", "无法拨号");
        int fid = post("http://api.example/api/user/feedback_list", "uid", uid())
                .getAsJsonArray("data").get(0).getAsJsonObject().get("fid").getAsInt();
        Server.replyFeedback(fid, "已修复");

        Activity home = launch(HomeActivity.class);
        profileCard(home);
        Activity profile = follow(home);
        assertTrue(profile instanceof UserInfoActivity);
        settle();
        waitFor("unread count", () -> profile.findViewById(R.id.tv_msg_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(profile, R.id.tv_msg_num));
        // With no nickname set, the profile shows 用户 followed by the user id.
        assertEquals("用户" + uid(), text(profile, R.id.tv_nickname));
        assertEquals(tel, text(profile, R.id.tv_tel));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_viphy).getVisibility());
        // For a marked account the VIP badge shows and the row offering VIP is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_gotovip).getVisibility());

        CheckBox remark = profile.findViewById(R.id.checkbox);
        assertTrue(remark.isChecked());
        remark.performClick();
        // Unticking the box stores false under remark_dialog; the default of true makes a missing
        // key fail.
        assertFalse(SPUtils.getInstance().getBoolean("remark_dialog", true));

        int[] rows = {R.id.ll_persion, R.id.ll_persion2, R.id.ll_recond, R.id.ll_aboutours, R.id.ll_fankui};
        Class<?>[] screens = {EditInfoActivity.class, EditInfoActivity.class, PhoneLogActivity.class,
                AboutActivity.class, FankuiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(profile, rows[i]);
            // Each click is checked right away, since assertOpens takes the started intent off the
            // queue.
            assertOpens(profile, screens[i]);
        }
    }

    @Test
    public void loggedOutProfileRowsAskForLogin() {
        Activity profile = launch(UserInfoActivity.class);
        // These four rows each send a logged-out user to the login screen.
        for (int row : new int[]{R.id.ll_persion, R.id.ll_gotovip, R.id.ll_recond, R.id.ll_fankui}) {
            click(profile, row);
            assertOpens(profile, LoginActivity.class);
        }
        // The toast is awaited after all four clicks.
        toast("抱歉您还没有登陆，请您登陆");
        click(profile, R.id.ll_aboutours);
        // The about row needs no login.
        assertOpens(profile, AboutActivity.class);
        click(profile, R.id.ll_quit);
        toast("抱歉您还没有登陆");
        // Quitting while logged out only shows a toast and starts nothing.
        assertNull(next(profile));
    }

    @Test
    public void mainActivityTabsVersionCheckAndProfileTab() throws Exception {
        String tel = register();
        login(tel);
        // Reset to 0 so the wait below can see the version check set it to 1.
        SharedPreferencesUtils.setParam("spnameuser", "app_isshok", 0);
        // All runtime permissions the app asks for are granted up front, so no permission prompt
        // stops the screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE);
        device.DeviceContacts.install();
        assertEquals(Arrays.asList(SplashActivity.class.getName(), MainActivity.class.getName()), StartTest.launcherEntries());
        Server.takePlain();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, StartTest.launcherIntent(1)).setup();
        MainActivity main = c.get();
        assertEquals(KeepAliveService.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotNull(Shadows.shadowOf(Robolectric.setupService(KeepAliveService.class)).getLastForegroundNotification());
        waitFor("version check", () -> (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0) == 1);

        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        ViewPager pager = main.findViewById(R.id.main_viewpage);
        // The tabs are picked in the order 1, 2, 3, 0, 3; the pager and indexpos must follow each
        // one, including going back.
        for (int i : new int[]{1, 2, 3, 0, 3}) {
            tabs.getTabAt(i).select();
            TestSupport.idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, main.indexpos);
        }
        // Changing tabs starts no other activity.
        assertNull(next(main));
        waitFor("profile tab", () -> tel.equals(((TextView) pager.findViewById(R.id.tv_tel)).getText().toString()));

        settle();
        // The nickname is changed on the server directly; a resume must pull it into the
        // preferences and onto the tab.
        post("http://phone1.dialer.example/api/user/editUser", "uid", uid(), "nickname", "新名字");
        c.pause().resume();
        waitFor("user refreshed", () -> "新名字".equals(SharedPreferencesUtils.getParam("spnameuser", "usernick", "")));
        waitFor("profile tab refreshed", () -> "新名字".equals(((TextView) pager.findViewById(R.id.tv_nickname)).getText().toString()));

        settle();
        // Deleting the account from the tab logs out and sends the user to login.
        pager.findViewById(R.id.tv_del_user).performClick();
        dialog("确定");
        toast("注销成功");
        assertOpens(main, LoginActivity.class);
        assertFalse((boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false));
        // The user lookup and delete requests are checked through TestSupport.assertNoPlain.
        TestSupport.assertNoPlain("/api/user/getUser", "/api/user/user_del");
        tabs.getTabAt(0).select();
        // Once logged out, reopening the profile tab sends the user to login.
        tabs.getTabAt(3).select();
        assertOpens(main, LoginActivity.class);
    }

    @Test
    public void logOutAndDeleteTheAccount() throws Exception {
        String tel = register();
        login(tel);
        Activity profile = launch(UserInfoActivity.class);
        click(profile, R.id.ll_quit);
        dialog("确定");
        assertFalse((boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false));
        // Log out also clears the stored phone number.
        assertEquals("", SharedPreferencesUtils.getParam("spnameuser", "usertel", ""));
        Activity home = follow(profile);
        // Leaving the profile after log out lands on Home, whose profile card then asks for login.
        assertTrue(home instanceof HomeActivity);
        profileCard(home);
        assertOpens(home, LoginActivity.class);

        login(tel);
        Server.takePlain();
        Activity again = launch(UserInfoActivity.class);
        settle();
        click(again, R.id.tv_del_user);
        dialog("确定");
        toast("注销成功");
        assertFalse((boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false));
        assertOpens(again, LoginActivity.class);
        TestSupport.assertNoPlain("/api/user/getUser", "/api/user/user_del");
        // The server no longer knows the deleted user.
        assertEquals("用户不存在", post("http://api.example/api/user/getUser", "uid", uid()).get("data").getAsString());

        Activity login = launch(LoginActivity.class);
        TestSupport.type(login, R.id.et_account, tel);
        TestSupport.type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        // Logging in with the deleted account is refused.
        toast("手机号或密码错误");

        // The request for an account that is not there is refused with the server's text.
        SPUtils.getInstance().put("userId", "987654");
        click(again, R.id.tv_del_user);
        dialog("确定");
        toast("注销失败=用户不存在");
    }

    @Test
    public void editProfileSavesNicknameAndAvatar() throws Exception {
        String tel = register();
        login(tel);
        ActivityController<UserInfoActivity> pc = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Activity profile = pc.get();
        click(profile, R.id.ll_persion);
        Activity edit = follow(profile);
        // The edit screen opens with the current nickname, which is 用户 plus the id.
        assertEquals("用户" + uid(), text(edit, R.id.et_nickname));
        click(edit, R.id.img_head);
        pick(edit, 0xFF3366CC);
        // Waits for the requests started by choosing the photo before saving.
        settle();
        TestSupport.type(edit, R.id.et_nickname, "小明");
        click(edit, R.id.tv_save);
        toast("修改成功");
        assertTrue(edit.isFinishing());

        JsonObject user = post("http://api.example/api/user/getUser", "uid", uid()).getAsJsonObject("data");
        assertEquals("小明", user.get("nickname").getAsString());
        String head = user.get("headimg").getAsString();
        // The avatar is stored by the server under its uploads path.
        assertTrue(head, head.startsWith("http://api.example/uploads/"));
        pc.pause().resume();
        waitFor("profile refreshed", () -> "小明".equals(text(profile, R.id.tv_nickname)));
        // The resume also keeps the new avatar link in the preferences.
        assertEquals(head, SharedPreferencesUtils.getParam("spnameuser", "userhead", ""));
        ImageView avatar = profile.findViewById(R.id.img_head);
        // Glide loading the link asynchronously puts a GlideDrawable into the avatar.
        waitFor("avatar shown", () -> avatar.getDrawable() instanceof GlideDrawable);
    }

    /** An edit without a nickname, for an unknown user, and with no network, is refused with its text. */
    @Test
    public void editProfileRefusals() {
        // An id the server does not know, so a save with a nickname is refused by the server.
        SPUtils.getInstance().put("userId", "987654");
        Activity edit = launch(EditInfoActivity.class);
        click(edit, R.id.tv_save);
        toast("请输入昵称");
        TestSupport.type(edit, R.id.et_nickname, "小红");
        click(edit, R.id.tv_save);
        toast("用户不存在");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; the save is refused before any request with its own toast.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        click(edit, R.id.tv_save);
        toast("无网络服务，请检查重试");
        // None of the refusals closes the edit screen.
        assertFalse(edit.isFinishing());
    }
}
