/*
 * Shared helpers for the Robolectric tests. Network work goes to backend.Server: post sends
 * form-encoded fields over HttpURLConnection and parses the JSON reply, register uses it with the
 * code the server recorded, and assertNoPlain checks the server's plain-http log. Activities are
 * built with Robolectric controllers, and the main looper is idled after each launch or click so
 * that posted work and started intents become visible. waitFor keeps idling until a condition
 * holds, since network answers arrive on the main looper, and follow turns an activity's started
 * intent into the next launched activity.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** What the tests share: the replacement server, waiting for the main looper, screens and toasts. */
public final class TestSupport {
    /**
     * The password every registered test phone gets and that login types.
     */
    public static final String PWD = "secret1";
    /**
     * Counter for register's numbers; it is static, so numbers stay distinct across tests in one
     * JVM.
     */
    private static int phones;

    private TestSupport() {
    }

    /** Starts the replacement server (and points the JVM's proxies at it); call from @BeforeClass. */
    public static void server() {
        Server.start();
    }

    /** A POST to the replacement server as the app sends it (form fields); answers the JSON envelope. */
    public static JsonObject post(String url, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name, value pairs: ("tel", "1", "pwd", "a b") gives tel=1&pwd=a+b. Only
        // the values are URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException from getInputStream on an HTTP error status, so
        // only successful replies reach the parser.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** Registers a fresh phone over HTTPS as the register screen does (sendCode, the code sent, register). */
    public static String register() throws Exception {
        // The third call gives 17710000003; past 999999 the counter grows beyond six digits and
        // the number gets longer.
        String tel = "17710" + String.format("%06d", ++phones);
        post("https://phone1.dialer.example/api/Login/sendCode", "tel", tel);
        JsonObject answer = post("https://phone1.dialer.example/api/login/register", "tel", tel, "pwd", PWD,
                "code", Server.lastCode(tel));
        // A code of 0 in the envelope means success; the assertion message shows the whole reply.
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return tel;
    }

    /** Fails if the app asked for one of these paths over plain http since the last {@link Server#takePlain()}. */
    public static void assertNoPlain(String... paths) {
        // The plain-http list is taken as the javadoc describes, so each check covers only
        // requests since the previous takePlain.
        List<String> plain = Server.takePlain();
        for (String path : paths) {
            assertFalse(path + " went over plain http", plain.contains(path));
        }
    }

    /** Logs the phone in on LoginActivity, which stores the user keys and app_isshok (its version check), then opens Home. */
    public static void login(String tel) {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_account, tel);
        type(login, R.id.et_pwd, PWD);
        click(login, R.id.tv_login);
        // Both must hold: the login activity is finishing, and its version check has stored
        // app_isshok as 1.
        waitFor("login", () -> login.isFinishing()
                && (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0) == 1);
        // getNextStartedActivity consumes the intent, so a later follow(login) would find none.
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // A condition that already holds returns at once. An exception from the condition is
            // rethrown as an AssertionError, while the AssertionError thrown by fail is not an
            // Exception and passes through unwrapped.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                ShadowLooper.idleMainLooper();
                // The short sleep lets background threads post their answers to the looper between
                // idles.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the given toast text was shown (plain toasts, and the library's ToastUtils layout). */
    public static void waitForToast(final String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text)
                || ShadowToast.showedCustomToast(text, com.callenix.library.R.id.toast_msg));
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through creation to resumed and visible, and idling then runs
        // whatever those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The next activity the given one started, launched for real. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return launch(next);
    }

    /** The activity the intent names, launched with it. */
    public static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper; delayed work such as the splash's 3 s
        // wait needs the idleMainLooper(duration) form.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
