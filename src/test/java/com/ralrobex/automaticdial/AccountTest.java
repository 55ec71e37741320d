/*
 * Drives the account flows from the launcher through splash, and the guide on a first run, to
 * Login, and from there to Register, Find Password and Home, against the replacement server.
 * Screens are reached by tapping, following the started activity with TestSupport.follow and
 * typing into fields. Because server answers arrive asynchronously, the tests wait for a toast, a
 * countdown text or a finishing screen. Verification codes are read back from Server.lastCode for
 * the number. Each test takes a new phone number from a counter shared by the class, so accounts
 * registered in different tests never collide.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.automaticdial.activity.CallActivity;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.activity.SendMsgActivity;
import com.ralrobex.automaticdial.activity.TelephoneActivity;
import com.ralrobex.automaticdial.activity.UserInfoActivity;
import com.ralrobex.automaticdial.ui.login.view.FindPwdActivity;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.login.view.RegistActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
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

import backend.Server;

import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.follow;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, find password, login and Home, each from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test in the class and only ever increased, so each newPhone call gives a
     * number not used before in this run.
     */
    private static int phones;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    private static String newPhone() {
        // Zero-padded to four digits, so the third call gives 13800130003. Numbers stay 11 digits
        // long while phones is below 10000.
        return "1380013" + String.format("%04d", ++phones);
    }

    /** Launcher, splash (and the guide on a first run), then Login; optionally on through one of its links. */
    private static Activity fromLauncher(int link) throws Exception {
        Activity login = StartTest.afterSplash();
        // The guide view appears only on a first run, and when present it must be passed before
        // Login.
        if (login.findViewById(R.id.guide_viewpage) != null) {
            login = StartTest.throughGuide(login);
        }
        assertEquals(LoginActivity.class, login.getClass());
        // A link of 0 means the test stays on Login.
        if (link == 0) {
            return login;
        }
        click(login, link);
        return follow(login);
    }

    /** The texts of the toasts shown so far: ToastUtils puts its text in a view of its own. */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Assumes every shown toast contains a toast_msg view. A toast without one would make this
        // lookup fail.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) t.getView().findViewById(com.callenix.library.R.id.toast_msg)).getText().toString());
        }
        return texts;
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> toasts().contains(text));
    }

    private static String lastToast() {
        List<String> texts = toasts();
        // Throws if no toast has been shown yet.
        return texts.get(texts.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "获取验证码" and waits for the countdown the answer starts; returns the code the server sent. */
    private static String requestCode(Activity screen, String tel) {
        type(screen, R.id.et_account, tel);
        click(screen, R.id.tv_get_code);
        // The countdown starts only when the server answers, so its text shows that the code was
        // sent.
        waitFor("countdown", () -> text(screen, R.id.tv_get_code).endsWith("秒后重新获取"));
        // The button cannot be tapped while the countdown runs.
        assertFalse(screen.findViewById(R.id.tv_get_code).isClickable());
        return Server.lastCode(tel);
    }

    private static void fill(Activity screen, String tel, String code, String pwd) {
        type(screen, R.id.et_account, tel);
        type(screen, R.id.et_smcode, code);
        type(screen, R.id.et_pwd, pwd);
    }

    /** Registers through the Register screen; returns the Login screen it opens. */
    private static Activity register(String tel, String pwd) throws Exception {
        Activity regist = fromLauncher(R.id.tv_regist);
        fill(regist, tel, requestCode(regist, tel), pwd);
        click(regist, R.id.tv_regist);
        waitForToast("注册成功");
        return follow(regist);
    }

    private static Activity logIn(Activity login, String tel, String pwd) throws Exception {
        type(login, R.id.et_account, tel);
        type(login, R.id.et_pwd, pwd);
        // Counts the toasts before the tap, so the wait ends either on a new toast, which is a
        // refusal, or on Login finishing, which is a success.
        int toasts = toasts().size();
        click(login, R.id.tv_login);
        waitFor("login answer", () -> login.isFinishing() || toasts().size() > toasts);
        // On success returns the next screen; on a refusal returns the same Login.
        return login.isFinishing() ? follow(login) : login;
    }

    /** Taps Home's card at this position and answers the screen class it starts. */
    private static String openCard(Activity home, int position) {
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity uses up the start, so each card's intent is read only once.
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void registerSendsTheCodeCountsDownAndOpensLogin() throws Exception {
        Activity regist = fromLauncher(R.id.tv_regist);
        assertEquals(RegistActivity.class, regist.getClass());
        String tel = newPhone();
        click(regist, R.id.tv_get_code);
        // An empty phone number is refused on the screen with a toast, before any request is made.
        assertTrue(toasts().contains("请填写手机号"));
        String code = requestCode(regist, tel);
        // Each fill and tap that follows leaves exactly one field empty.
        fill(regist, "", code, "secret1");
        click(regist, R.id.tv_regist);
        fill(regist, tel, "", "secret1");
        click(regist, R.id.tv_regist);
        fill(regist, tel, code, "");
        click(regist, R.id.tv_regist);
        assertTrue(toasts().contains("请填写验证码") && toasts().contains("请填写密码"));
        // The sleep and idle give any request time to be answered. The count of 4 is the first
        // phone toast plus one for each of the three empty fields, and a fifth toast would mean
        // something was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("the empty fields sent nothing", 4, toasts().size());
        // Picks a code that is certain to differ from the one the server sent.
        fill(regist, tel, code.equals("000000") ? "111111" : "000000", "secret1");
        click(regist, R.id.tv_regist);
        waitForToast("验证码错误");
        // Idling 60 seconds of clock time runs the countdown out, so the button becomes tappable
        // again and reads 重新获取.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(regist, R.id.tv_get_code));
        assertTrue(regist.findViewById(R.id.tv_get_code).isClickable());
        fill(regist, tel, requestCode(regist, tel), "secret1");
        click(regist, R.id.tv_regist);
        waitForToast("注册成功");
        assertEquals(LoginActivity.class, follow(regist).getClass());
    }

    @Test
    public void loginStoresTheUserAndHomeCardsOpenTheirScreens() throws Exception {
        Server.takePlain();
        String tel = newPhone();
        Activity login = register(tel, "secret2");
        click(login, R.id.tv_login);
        assertTrue(toasts().contains("请填写手机号"));
        type(login, R.id.et_account, tel);
        click(login, R.id.tv_login);
        assertTrue(toasts().contains("请填写密码"));
        // A wrong password keeps Login open and shows the refusal toast.
        assertEquals(login, logIn(login, tel, "wrong"));
        assertEquals("手机号或密码错误", lastToast());
        Activity home = logIn(login, tel, "secret2");
        assertEquals(HomeActivity.class, home.getClass());
        // A successful login stores the user's flags and details in the spnameuser preferences.
        assertTrue((Boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false));
        assertEquals(tel, SharedPreferencesUtils.getParam("spnameuser", "usertel", ""));
        assertFalse("".equals(SharedPreferencesUtils.getParam("spnameuser", "usernick", "")));
        assertEquals(0, SharedPreferencesUtils.getParam("spnameuser", "user_vip", -1));
        assertEquals(1, SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0));
        assertTrue(SPUtils.getInstance().getString("userId").matches("\\d+"));
        Class<?>[] screens = {CallActivity.class, SendMsgActivity.class, TelephoneActivity.class,
                PhoneLogActivity.class, RechargeActivity.class, UserInfoActivity.class};
        // Card positions 0 to 5 open the six screens in this order.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), openCard(home, i));
        }
        TestSupport.assertNoPlain("/api/Login/sendCode", "/api/login/register", "/api/login/login");
        // A new launch goes past Login straight to Home now that the login is stored.
        assertEquals(HomeActivity.class, StartTest.afterSplash().getClass());
    }

    @Test
    public void homeCardsOpenLoginWhenLoggedOut() {
        // When logged out, all six cards lead to Login instead.
        Activity home = TestSupport.launch(HomeActivity.class);
        for (int i = 0; i < 6; i++) {
            assertEquals(LoginActivity.class.getName(), openCard(home, i));
        }
    }

    @Test
    public void findPasswordSetsANewOneAndRefusesTheOld() throws Exception {
        String tel = newPhone();
        register(tel, "oldpass");
        Activity find = fromLauncher(R.id.tv_findpwd);
        assertEquals(FindPwdActivity.class, find.getClass());
        // The password screen uses the same ids as Register, with tv_regist as its submit button.
        assertEquals("找回密码", text(find, R.id.tv_title));
        assertEquals("找回密码", text(find, R.id.tv_regist));
        fill(find, tel, requestCode(find, tel), "newpass");
        click(find, R.id.tv_regist);
        waitForToast("密码已重置");
        Activity login = follow(find);
        // After the reset the old password is refused and the new one opens Home.
        assertEquals(login, logIn(login, tel, "oldpass"));
        assertEquals("手机号或密码错误", lastToast());
        assertEquals(HomeActivity.class, logIn(login, tel, "newpass").getClass());
    }
}
