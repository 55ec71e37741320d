/*
 * Tests DFHttp.post from end to end against the replacement server that TestSupport.server starts
 * once for the class. Each test hands DFHttp a Recorder, which writes every callback as one line
 * into a list. The test then waits until that list holds finish, or it idles the looper. It
 * compares the whole sequence at once, which checks both which callbacks ran and their order.
 * Success, a server refusal, an HTTP error and a malformed URL must all give start first and
 * finish last, while a lost connection gives a single error line with no start and no finish.
 */
package com.callenix.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callenix.library.base.ibase.IBaseModel;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The library's HTTP job as the app's models use it: DFHttp.post with a MyDFCallBack<BaseResponse<X>>. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHttpTest {
    /**
     * A do-nothing IBaseModel that DFHttp.post takes along with the callback.
     */
    private final IBaseModel model = () -> {
    };

    /**
     * Runs once before any test, so the server is there to answer every post in this class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Records the callback's events in order, each as one line. */
    private static class Recorder extends MyDFCallBack<BaseResponse<String>> {
        final List<String> events = new ArrayList<>();

        @Override
        public void onStart(Request<BaseResponse<String>, ? extends Request> request) {
            events.add("start");
        }

        @Override
        public void onSuccess(BaseResponse<String> data) {
            events.add("success " + data.getStatus() + " " + data.getMessage() + " " + data.getData());
        }

        @Override
        public void onError(ErrorResponese error) {
            events.add("error " + code(error) + " " + error);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    /**
     * Reads ErrorResponese's private int field code by reflection so the tests can assert on it.
     * If the field cannot be found or read, the test fails with an AssertionError and the error is
     * not swallowed.
     */
    private static int code(ErrorResponese error) {
        try {
            Field code = ErrorResponese.class.getDeclaredField("code");
            code.setAccessible(true);
            return code.getInt(error);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a single type parameter and blocks in TestSupport.waitFor until finish has been
     * recorded. Every test that uses this helper therefore depends on onFinish being called on
     * each path.
     */
    private Recorder post(String url, String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        Recorder cb = new Recorder();
        DFHttp.getInstance().post(url, model, params, cb);
        TestSupport.waitFor("the answer", () -> cb.events.contains("finish"));
        return cb;
    }

    @Test
    public void postDeliversTheParsedAnswerAndARefusalWithItsStatus() {
        Recorder ok = post("http://api.example/api/user/getConfig", "about");
        // Finish is certainly present because post waited for it, so a size of 3 leaves room for
        // exactly one success line between start and finish.
        assertEquals(3, ok.events.size());
        assertEquals("start", ok.events.get(0));
        assertEquals("success 0 成功 <p>自动拨号助手</p><p>批量拨打号码、群发短信、管理联系人与通话记录。</p>", ok.events.get(1));

        // Same endpoint with a different type. The server's status-1 refusal still arrives through
        // onSuccess with its status, message and data, and never through onError.
        Recorder refused = post("http://api.example/api/user/getConfig", "nothing");
        assertEquals("[start, success 1 没有该内容 没有该内容, finish]", refused.events.toString());
    }

    @Test
    public void httpErrorReachesOnErrorWithItsTextBetweenStartAndFinish() {
        String url = "http://api.example/api/no/such/path";
        Recorder cb = post(url, "x");
        // The expected line is the error's toString: code 404, then a message that ends with
        // url.hashCode(), built here from the same url string.
        assertEquals("[start, error 404 服务器异常-" + url.hashCode() + ", finish]", cb.events.toString());
    }

    @Test
    public void aRequestThatCannotBeBuiltStillEndsWithFinish() {
        // With no scheme the request cannot be built, yet the library still calls start, then
        // onError with code -1, then finish.
        Recorder cb = post("api.example/api/user/getConfig", "about");
        assertEquals("[start, error -1 网络好像有问题哦，请重试, finish]", cb.events.toString());
    }

    @Test
    public void noNetworkGivesCodeMinusTwoAlone() {
        // The library checks the connection through the context it was started with.
        Context context = DFProxyApplication.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can restore the connection even if the assertion fails.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        try {
            Recorder cb = new Recorder();
            DFHttp.getInstance().post("http://api.example/api/user/getConfig", model, new HashMap<>(), cb);
            // The test idles instead of waiting for finish, because with no network the only event
            // is the error, with no start and no finish.
            TestSupport.idle();
            assertEquals("[error -2 无网络服务，请检查重试]", cb.events.toString());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(before);
        }
    }
}
