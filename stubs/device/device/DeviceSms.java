// Stand-in for the phone's SMS service ("isms"), which Robolectric lacks: answers what SmsManager asks before a send.
package device;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The default subscription is 1 and there is no IMS, so SmsManager's own split of a long text runs; the sends
 * themselves go to Robolectric's SmsManager shadow.
 */
public final class DeviceSms {
    private DeviceSms() {
    }

    public static void install() {
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, DeviceSms::answer));
    }

    private static Object answer(Object proxy, Method m, Object[] args) {
        Class<?> type = m.getReturnType();
        // Every ISms call ignores its arguments, unlike the phone's service: ints give 1, booleans
        // false, IBinder a new Binder and anything else null.
        return type == int.class ? 1 : type == boolean.class ? false : type == IBinder.class ? new Binder() : null;
    }
}
