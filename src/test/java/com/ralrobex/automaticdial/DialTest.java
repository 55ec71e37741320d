/*
 * Drives the dial feature under Robolectric against the test backend: building the number list
 * from typing, contacts, pasted text and txt/xls files; the repeat, hang-up and timed-call
 * settings; the login, SIM and purchase gate in front of starting; the older dial fragment; the
 * tutorial link; and CallService's countdown notification. The static helpers at the top are
 * shared with DialRunTest. They move the main looper by hand with idle, read started activities
 * and call intents from the application's queue, and find views by id, by exact text or by type.
 * Every test starts with a fresh dial screen or service built on that shared state.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrobex.automaticdial.activity.CallActivity;
import com.ralrobex.automaticdial.bean.EventBusBean;
import com.ralrobex.automaticdial.bean.PhoneBean;
import com.ralrobex.automaticdial.service.CallService;
import com.ralrobex.automaticdial.ui.main.fragment.CallPhoneFragment;
import com.ralrobex.automaticdial.ui.main.JiaocActivity;
import com.ralrobex.automaticdial.ui.main.ZhanTieActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.ui.phone.CallNumActivity;
import com.ralrobex.automaticdial.ui.phone.MailListActivity;
import com.ralrobex.automaticdial.ui.phone.MailListSingleActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;
import device.DeviceContacts;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import static com.ralrobex.automaticdial.TestSupport.login;
import static com.ralrobex.automaticdial.TestSupport.register;
import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dial screen's list, settings, start gate and tutorial, and CallService. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {

    /**
     * Runs once before any test in the class, so every test talks to the same backend that
     * TestSupport starts.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    // ---- helpers shared with DialRunTest ----

    static Application app() {
        // The Robolectric application that every helper takes its system services, content
        // resolver and started-activity queue from.
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs each task due within that
        // time; idle(0) runs only what is already due, such as posted work and listener callbacks.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String vipUser() throws Exception {
        // The account is marked with Server.makeVip before login is called;
        // startGateChecksLoginThenSimThenPurchase marks it after a login and so has to log in
        // again.
        String tel = register();
        Server.makeVip(tel);
        login(tel);
        return tel;
    }

    static Object pref(String key, Object def) {
        // Reads a value the app keeps in its "spnameuser" preference file; def is passed through
        // as the default.
        return SharedPreferencesUtils.getParam("spnameuser", key, def);
    }

    static ActivityController<CallActivity> dialScreen() {
        return dialScreen(new Intent(app(), CallActivity.class));
    }

    static ActivityController<CallActivity> dialScreen(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle(0) then runs
        // what those steps posted to the main looper.
        ActivityController<CallActivity> c = Robolectric.buildActivity(CallActivity.class, intent).setup();
        idle(0);
        return c;
    }

    /** Back on the dial screen from another screen: onPause, onResume. */
    static void back(ActivityController<CallActivity> c) {
        // Runs the onPause/onResume pair that a return from a started screen gives, so code the
        // screen runs on resume happens before the next assertion.
        c.pause().resume();
        idle(0);
    }

    /** The next started activity of this type (others started before it are passed over). */
    static Intent started(Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so intents of other types passed
        // over here are gone for later calls too; call this before anything else reads the queue.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent i = started(type);
        assertNotNull(type.getSimpleName() + " not started", i);
        // The activity is launched from the exact intent the app started, so its extras reach the
        // new screen.
        T a = TestSupport.launch(type, i);
        // 100 ms lets the opened screen's posted work, such as adapter binding, run before rows
        // are looked up.
        idle(100);
        return a;
    }

    /** The next ACTION_CALL intent placed, or null. */
    static Intent nextCall() {
        // Like started, this drains the queue: non-call intents before the first ACTION_CALL are
        // dropped, and null means no call is left.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) return i;
        }
        return null;
    }

    static String number(Intent call) {
        // For the intent's data tel:13800000001 the scheme-specific part is 13800000001; a null
        // intent gives null, so a missing call fails the equality check instead of throwing.
        return call == null ? null : call.getData().getSchemeSpecificPart();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The latest toast's text, as the library's ToastUtils shows it in its own view. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // The app's toasts carry a custom view, so the text is read from its toast_msg view and
        // not from the toast itself.
        return t == null ? null : text(t.getView(), R.id.toast_msg);
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once when no dialog has been shown yet, rather than giving a null view.
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** The view showing exactly this text in the tree, or null. */
    static TextView find(View v, String text) {
        // Depth-first and parent before children; only the whole text counts, so a view whose text
        // merely contains the argument is not a match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The view showing this text in any dialog shown so far, or null. */
    static TextView inDialogs(String text) {
        // getShownDialogs keeps every dialog shown in this test, including ones since dismissed,
        // so a prompt can be found after it closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = find(d.getWindow().getDecorView(), text);
            if (t != null) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        // The root itself is tested first, and the first match in depth-first order is returned.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static View row(Activity a, int recycler, int position) {
        RecyclerView rv = a.findViewById(recycler);
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // and then this line throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pastes the text on the paste screen, opened from the import panel. */
    static void paste(ActivityController<CallActivity> c, String text) {
        // The import checkbox is only clicked when unticked, because a click on a ticked box would
        // untick it and hide the import panel.
        if (!((android.widget.CheckBox) c.get().findViewById(R.id.cb_drphone)).isChecked()) {
            click(c.get(), R.id.cb_drphone);
        }
        click(c.get(), R.id.ll_zhant);
        ZhanTieActivity z = open(ZhanTieActivity.class);
        type(z, R.id.et_zhant, text);
        click(z, R.id.tv_title_bar_right);
        // An accepted paste closes the paste screen; back then lets the dial screen show the
        // result on resume.
        assertTrue(z.isFinishing());
        back(c);
    }

    /** Presses start; returns the countdown dialog's view. */
    static View start(ActivityController<CallActivity> c) {
        click(c.get(), R.id.tv_callphoneok);
        // Pressing start is expected to show the countdown dialog at once; dialog() fails if
        // nothing appeared.
        return dialog();
    }

    static void callState(Activity a, int state) {
        // Setting the shadow's call state notifies the phone-state listeners the app registered;
        // idle(0) runs what they post.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        idle(0);
    }

    static Notification notice() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The dial notification is looked up by id 100; null means no such notification is
        // showing.
        return shadowOf(nm).getNotification(100);
    }

    /** The notification's title and countdown line, as its layout shows them. */
    static String[] noticeTexts() {
        // contentView is the notification's RemoteViews; apply inflates it into real views so
        // their texts can be read by id.
        View v = notice().contentView.apply(app(), null);
        return new String[]{text(v, R.id.widget_title), text(v, R.id.widget_artist)};
    }

    /** Taps a notification action: the broadcast PendingIntent that the notification holds for it. */
    static void tapNotice(String action, int requestCode) throws Exception {
        // FLAG_NO_CREATE returns an existing PendingIntent or null, so the assert proves the
        // service registered a broadcast for exactly this action, package and request code.
        PendingIntent pi = PendingIntent.getBroadcast(app(), requestCode,
                new Intent(action).setPackage(app().getPackageName()), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(action, pi);
        pi.send();
        idle(0);
    }

    // ---- build the dial list ----

    @Test
    public void typedNumberAndPickedContactsMakeTheList() throws Exception {
        vipUser();
        // The contacts are inserted through the content resolver after DeviceContacts.install(),
        // and the pickers then list them.
        DeviceContacts.install();
        contact("Alice", "13800000001");
        contact("Bob", "+8613800000002");
        contact("Carol", "13800000003");
        ActivityController<CallActivity> c = dialScreen();

        click(c.get(), R.id.tv_daorutxl);
        MailListSingleActivity single = open(MailListSingleActivity.class);
        // Row 1 is Bob, stored as +8613800000002; the number field below shows it as 13800000002,
        // without the +86 prefix.
        row(single, R.id.recycle_phone, 1).findViewById(R.id.cb_select).performClick();
        click(single, R.id.tv_title_bar_right);
        back(c);
        assertEquals("13800000002", text(c.get(), R.id.et_phone));

        click(c.get(), R.id.cb_drphone);
        click(c.get(), R.id.ll_txldr);
        MailListActivity multi = open(MailListActivity.class);
        row(multi, R.id.recycle_phone, 0).findViewById(R.id.cb_select).performClick();
        // Row 0 is ticked first, then right2 is clicked before confirming; the dial screen
        // afterwards counts 3 numbers from the contacts.
        click(multi, R.id.tv_title_bar_right2);
        click(multi, R.id.tv_title_bar_right);
        back(c);
        assertEquals("3条", text(c.get(), R.id.tv_istxlphone));

        View skip = start(c);
        assertEquals("正在准备拨打：13800000002", text(skip, R.id.tv_phone_number));
        // One typed number plus the three contact numbers gives a total of 4, with the typed
        // number dialled first.
        assertEquals("拨打进度：1/4", text(skip, R.id.tv_progress));
    }

    static void contact(String name, String number) {
        ContentResolver r = app().getContentResolver();
        // An empty raw contact is inserted only to get its id; both data rows below hang on that
        // id.
        long id = ContentUris.parseId(r.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, id);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        r.insert(Data.CONTENT_URI, v);
        // The same ContentValues is reused, so the phone row keeps RAW_CONTACT_ID and also carries
        // the name column.
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, number);
        r.insert(Data.CONTENT_URI, v);
    }

    @Test
    public void pastedNumbersMakeTheListAndLettersAreRefused() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        click(c.get(), R.id.cb_drphone);
        click(c.get(), R.id.ll_zhant);
        ZhanTieActivity z = open(ZhanTieActivity.class);
        // A line holding letters makes the whole paste refused: the toast appears and the paste
        // screen stays open.
        type(z, R.id.et_zhant, "13800000001\nabc");
        click(z, R.id.tv_title_bar_right);
        assertEquals("您粘贴的数据中含有字母", toast());
        assertFalse(z.isFinishing());

        // Blank lines and the trailing newline are skipped, so two numbers are kept, not four
        // lines.
        paste(c, "13800000001\n\n13800000002\n");
        assertTrue(ShadowToast.showedCustomToast("成功粘贴2条数据", R.id.toast_msg));
        assertEquals("2条", text(c.get(), R.id.tv_iszhantie));
        View skip = start(c);
        assertEquals("正在准备拨打：13800000001", text(skip, R.id.tv_phone_number));
        assertEquals("拨打进度：1/2", text(skip, R.id.tv_progress));
    }

    @Test
    public void txtAndXlsFilesMakeTheListAndClearEmptiesIt() throws Exception {
        vipUser();
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File txt = new File(dir, "numbers.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // CRLF line ends, an empty line and a number padded with spaces; the import counts 2
            // numbers from it.
            out.write("13800000001\r\n\r\n 13800000002 \r\n".getBytes("UTF-8"));
        }
        File xls = new File(dir, "numbers.xls");
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("s", 0);
        sheet.addCell(new Label(0, 0, "电话号码"));
        sheet.addCell(new Label(0, 1, "13900000001"));
        // One number is stored as a numeric cell rather than text; the import still counts it, and
        // the header in row 0 is not counted, giving 3.
        sheet.addCell(new jxl.write.Number(0, 2, 13900000002d));
        sheet.addCell(new Label(0, 3, "13900000003"));
        book.write();
        book.close();
        ActivityController<CallActivity> c = dialScreen();
        click(c.get(), R.id.cb_drphone);
        type(c.get(), R.id.et_phone, "10086");

        pickFile(c, R.id.ll_txtdr, txt);
        waitFor("txt import", () -> "2条".equals(text(c.get(), R.id.tv_istxtphone)));
        // A file import empties the typed number field.
        assertEquals("", text(c.get(), R.id.et_phone));

        click(c.get(), R.id.tv_clear);
        assertEquals("已清空", toast());
        assertEquals("", text(c.get(), R.id.tv_istxtphone));
        click(c.get(), R.id.tv_callphoneok);
        // After clear nothing is left, so start is refused with a toast and no countdown.
        assertEquals("请输入或导入手机号码", toast());

        pickFile(c, R.id.ll_dzbgdr, xls);
        waitFor("xls import", () -> "3条".equals(text(c.get(), R.id.tv_isdzbgphone)));
        View skip = start(c);
        assertEquals("正在准备拨打：13900000001", text(skip, R.id.tv_phone_number));
        // The typed number went when the txt was imported, so only the three xls numbers are
        // queued.
        assertEquals("拨打进度：1/3", text(skip, R.id.tv_progress));
    }

    /** Picks the file in the file picker opened by the button, and hands its answer back. */
    static void pickFile(ActivityController<CallActivity> c, int button, File file) {
        click(c.get(), button);
        // The picker intent is taken from the queue so that the same request intent can be handed
        // back with the result.
        Intent pick = started(droidninja.filepicker.FilePickerActivity.class);
        Activity picker = TestSupport.launch(droidninja.filepicker.FilePickerActivity.class, pick);
        View root = picker.getWindow().getDecorView();
        ListView list = first(root, ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is a File; every item equal to the wanted file is clicked.
            if (file.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // The first Button in the picker's view tree confirms the choice.
        first(root, Button.class).performClick();
        // Delivers the picker's result code and result intent to the dial screen as the answer to
        // its own request.
        shadowOf(c.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    // ---- settings ----

    @Test
    public void repeatCountFromListAndCustomPickerIsWhatTheRunRepeats() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        click(c.get(), R.id.cb_repeatall);
        click(c.get(), R.id.ll_callnum);
        CallNumActivity num = open(CallNumActivity.class);
        // Row 1 of the list gives a repeat count of 2.
        row(num, R.id.recycle_num, 1).performClick();
        back(c);
        assertEquals("2次", text(c.get(), R.id.tv_repeattime));

        click(c.get(), R.id.ll_callnum);
        num = open(CallNumActivity.class);
        click(num, R.id.tv_title_bar_right);
        View picker = dialog();
        ((NumberPicker) picker.findViewById(R.id.picker_choose)).setValue(2);
        picker.findViewById(R.id.tv_sure).performClick();
        assertTrue(num.isFinishing());
        back(c);
        assertEquals("3次", text(c.get(), R.id.tv_repeattime));

        click(c.get(), R.id.cb_guaduan);
        click(c.get(), R.id.cb_bbtguaduan);
        // Both hang-up checkboxes write their state straight to SPUtils.
        assertTrue(SPUtils.getInstance().getBoolean("bongTongGuanDuan"));
        assertTrue(SPUtils.getInstance().getBoolean("bongBuTongGuanDuan"));

        type(c.get(), R.id.et_phone, "13800000001");
        // One number dialled 3 times shows a total of 3 in the countdown's progress line.
        assertEquals("拨打进度：1/3", text(start(c), R.id.tv_progress));
    }

    // ---- the start gate ----

    @Test
    public void startGateChecksLoginThenSimThenPurchase() throws Exception {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM and no login, the login check must come first: the dialog appears and no SIM
        // toast is shown.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        ActivityController<CallActivity> c = dialScreen();
        type(c.get(), R.id.et_phone, "13800000001");
        click(c.get(), R.id.tv_callphoneok);
        assertNotNull(inDialogs("对不起，请先登陆"));
        assertNull(ShadowToast.getLatestToast());

        String tel = register();
        login(tel);
        click(c.get(), R.id.tv_callphoneok);
        assertEquals("检查到您的手机没有安装手机卡，请安装在使用", toast());
        // A missing SIM stops the gate before the purchase check, so the recharge screen is not
        // started.
        assertNull(started(RechargeActivity.class));

        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        click(c.get(), R.id.tv_callphoneok);
        assertNotNull(started(RechargeActivity.class));
        // The recharge screen opens without a countdown: the latest dialog has no progress view.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress));

        Server.makeVip(tel);
        login(tel);
        // Only once the account is marked and logged in again does start show the countdown, and
        // the start button's label changes.
        assertEquals("正在准备拨打：13800000001", text(start(c), R.id.tv_phone_number));
        assertEquals("正在拨打中", text(c.get(), R.id.tv_callphoneok));
    }

    // ---- CallPhoneFragment, the older dial page, alone in an activity ----

    static ActivityController<FragmentActivity> oldDialPage(String number) throws Exception {
        // The App hang-up flags are static and outlive a single test, so they are cleared before
        // each page is built.
        App.isGuaDuan = App.isBBTGuaDuan = false;
        login(register());
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its views exist when the number is typed
        // below.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallPhoneFragment()).commitNow();
        idle(0);
        type(c.get(), R.id.et_phone, number);
        return c;
    }

    static void answerAndHangUp(Activity a) {
        // Off-hook then idle is the sequence of an answered call that ends, which moves the page
        // on to its next call.
        callState(a, TelephonyManager.CALL_STATE_OFFHOOK);
        callState(a, TelephonyManager.CALL_STATE_IDLE);
    }

    static void set(ActivityController<FragmentActivity> c, String key, Object value) {
        // The value is written to the preference file; the pause/resume pair that follows runs the
        // page's resume after the write.
        SharedPreferencesUtils.setParam("spnameuser", key, value);
        c.pause().resume();
        idle(0);
    }

    @Test
    public void oldDialPageDialsForALoggedInUserAsOftenAsTheRepeatCount() throws Exception {
        ActivityController<FragmentActivity> c = oldDialPage("13800000001");
        click(c.get(), R.id.cb_repeatall);
        set(c, "callphone_cfnums", 2);
        click(c.get(), R.id.tv_callphoneok);
        assertEquals("13800000001", number(nextCall()));
        answerAndHangUp(c.get());
        assertEquals("13800000001", number(nextCall()));
        answerAndHangUp(c.get());
        assertNull(nextCall());
        click(c.get(), R.id.tv_callphoneok);
        // A second press on a finished run dials again without a login prompt.
        assertNull(inDialogs("对不起，请先登陆"));
        assertEquals("13800000001", number(nextCall()));
    }

    @Test
    public void oldDialPageTypedNumberIsDialledAfterAnEmptyContactPick() throws Exception {
        ActivityController<FragmentActivity> c = oldDialPage("13800000001");
        set(c, "callphone_list", "[]");
        click(c.get(), R.id.tv_callphoneok);
        assertEquals("13800000001", number(nextCall()));
    }

    @Test
    public void oldDialPageWordRowOpensTheFilePicker() throws Exception {
        click(oldDialPage("").get(), R.id.ll_word);
        // The file picker is the only activity expected from that row.
        assertNotNull(started(droidninja.filepicker.FilePickerActivity.class));
    }

    @Test
    public void oldDialPageUntickedRepeatDoesNotRedialATimedCall() throws Exception {
        ActivityController<FragmentActivity> c = oldDialPage("13800000001");
        click(c.get(), R.id.cb_repeatall);
        set(c, "callphone_cfnums", 2);
        // Repeat is unticked after the count was stored, so the stored 2 must have no effect.
        click(c.get(), R.id.cb_repeatall);
        click(c.get(), R.id.cb_timecall);
        set(c, "callphone_timejglong", 1000);
        click(c.get(), R.id.tv_callphoneok);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The run waits on an alarm; firing the next scheduled one stands in for the 1000 ms
        // interval passing.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        idle(0);
        assertEquals("13800000001", number(nextCall()));
        answerAndHangUp(c.get());
        // One call only: with repeat off, hanging up does not redial.
        assertNull(nextCall());
    }

    @Test
    public void oldDialPageUntickedTimedCallingDialsTheBatchAtOnce() throws Exception {
        ActivityController<FragmentActivity> c = oldDialPage("");
        click(c.get(), R.id.cb_timecall);
        set(c, "callphone_timejglong", 1000);
        // Timed calling is unticked again, so the stored 1000 ms interval must not delay the
        // batch.
        click(c.get(), R.id.cb_timecall);
        set(c, "callphone_list", "[\"13800000001\",\"13800000002\"]");
        click(c.get(), R.id.tv_callphoneok);
        assertEquals("13800000001", number(nextCall()));
        answerAndHangUp(c.get());
        // The second number follows right after the first call ends, with no alarm fired.
        assertEquals("13800000002", number(nextCall()));
    }

    @Implements(TelecomManager.class)
    public static class HangUps extends ShadowTelecomManager {
        /**
         * Static, so the test resets it to 0 before pressing start; each endCall is counted and
         * reported as done.
         */
        static int count;

        @Implementation
        @Override
        public boolean endCall() {
            count++;
            return true;
        }
    }

    @Test
    @Config(shadows = HangUps.class)
    public void oldDialPageHangsUpOnlyTheCallItTimedAndStopsListeningWhenGone() throws Exception {
        ActivityController<FragmentActivity> c = oldDialPage("");
        click(c.get(), R.id.cb_bbtguaduan);
        set(c, "callphone_list", "[\"13800000001\",\"13800000002\",\"13800000003\"]");
        HangUps.count = 0;
        click(c.get(), R.id.tv_callphoneok);
        assertEquals("13800000001", number(nextCall()));
        callState(c.get(), TelephonyManager.CALL_STATE_OFFHOOK);
        // The first call is answered and ended after 10 s; that must not lead to a hang-up later.
        idle(10000);
        callState(c.get(), TelephonyManager.CALL_STATE_IDLE);
        assertEquals("13800000002", number(nextCall()));
        callState(c.get(), TelephonyManager.CALL_STATE_OFFHOOK);
        // The second call goes off-hook at t=10 s; at t=105 s, 95 s after that, there is still no
        // hang-up.
        idle(95000);
        assertEquals(0, HangUps.count);
        idle(10000);
        // By t=115 s, 105 s after the second call was answered, exactly one hang-up has been made,
        // for the call still open.
        assertEquals(1, HangUps.count);
        // Clears the static flag that the checkbox turned on, so later tests do not start with it.
        App.isBBTGuaDuan = false;

        c.pause().stop().destroy();
        // After the page is destroyed an idle state must no longer start the next number.
        callState(c.get(), TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextCall());
    }

    // ---- tutorial ----

    @Test
    public void tutorialLinkShowsTheServersGuide() {
        ActivityController<CallActivity> c = dialScreen();
        // A one-slot array holds the intent because the lambda can only capture an effectively
        // final local.
        Intent[] guide = new Intent[1];
        waitFor("guide entries", () -> {
            // The guide comes from the server asynchronously, so the link is clicked again on each
            // try until the started intent carries 3 entries.
            click(c.get(), R.id.tv_jiaoc);
            guide[0] = started(JiaocActivity.class);
            return ((List<?>) guide[0].getSerializableExtra("listjc")).size() == 3;
        });
        JiaocActivity jiaoc = TestSupport.launch(JiaocActivity.class, guide[0]);
        idle(100);
        assertEquals(3, ((RecyclerView) jiaoc.findViewById(R.id.recycle_jiaoc)).getAdapter().getItemCount());
        assertEquals("导入号码", text(row(jiaoc, R.id.recycle_jiaoc, 0), R.id.tv_title));
    }

    // ---- CallService ----

    public static class Events {
        /**
         * Event types are kept in the order they arrive.
         */
        final List<Integer> types = new ArrayList<>();

        /**
         * sticky = true also delivers the latest sticky event already posted when the subscriber
         * is registered.
         */
        @Subscribe(sticky = true)
        public void on(EventBusBean event) {
            types.add(event.getType());
        }
    }

    @Test
    public void callServiceCountsDownEachNumberAndStopsWhenEmpty() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        ArrayList<PhoneBean> phones = new ArrayList<>(Arrays.asList(new PhoneBean("13800000001"), new PhoneBean("13800000002")));
        ServiceController<CallService> s = Robolectric.buildService(CallService.class,
                new Intent(app(), CallService.class).putExtra("phoneList", phones)).create().startCommand(0, 1);
        idle(1000);
        // One second in, the notification shows the first number as its title and a countdown
        // line.
        assertEquals("13800000001", noticeTexts()[0]);
        assertTrue(noticeTexts()[1].startsWith("倒计时"));
        idle(4500);
        // By 5.5 s one event of type 100 has arrived, and the second number has not yet been
        // reached.
        assertEquals(Arrays.asList(100), events.types);

        // Request code 5 and the play action match the broadcast the notification holds.
        tapNotice("com.example.musicplayer.play", 5);
        idle(1000);
        assertEquals("13800000002", noticeTexts()[0]);
        idle(4500);
        // The tap gives a 2, and after the next countdown another 100 for the second number.
        assertEquals(Arrays.asList(100, 2, 100), events.types);
        assertFalse(shadowOf(s.get()).isStoppedBySelf());

        // A start with an empty list gives 101, and the service stops itself.
        s.withIntent(new Intent(app(), CallService.class).putExtra("phoneList", new ArrayList<PhoneBean>()))
                .startCommand(0, 2);
        assertEquals(Arrays.asList(100, 2, 100, 101), events.types);
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
        tapNotice("com.example.musicplayer.play", 5);
        idle(6000);
        // Play after the stop still gives 2 and then another 101, since no number is left.
        assertEquals(Arrays.asList(100, 2, 100, 101, 2, 101), events.types);
        s.destroy();

        // A second start replaces the running countdown; pause stops it; close stops the service.
        events.types.clear();
        ServiceController<CallService> s2 = Robolectric.buildService(CallService.class, service("13800000003"))
                .create().startCommand(0, 1);
        idle(1000);
        // The second start arrives before the first countdown ends; only one 100 follows, so the
        // second start replaced the first countdown.
        s2.withIntent(service("13800000004")).startCommand(0, 2);
        idle(5500);
        assertEquals(Arrays.asList(100), events.types);
        tapNotice("com.example.musicplayer.play", 5);
        idle(1000);
        tapNotice("com.example.musicplayer.pause", 4);
        // After pause, 6 s pass without another 100.
        idle(6000);
        assertEquals(Arrays.asList(100, 2, 0), events.types);
        tapNotice("com.example.musicplayer.play", 5);
        idle(1000);
        tapNotice("com.example.musicplayer.close", 2);
        s2.destroy();
        idle(6000);
        // Close gives -1 on top of the earlier events.
        assertEquals(Arrays.asList(100, 2, 0, 2, -1), events.types);
        // No phone-state events are listened for any more and the notification is gone.
        assertEquals(0, shadowOf((TelephonyManager) s2.get().getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
        assertNull(notice());

        // A fixed start time wins over a delay also set.
        events.types.clear();
        SPUtils.getInstance().put("dingshi", true);
        SPUtils.getInstance().put("dingshi_yanchi", 2000L);
        SPUtils.getInstance().put("dingshi_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(System.currentTimeMillis() + 600000)));
        ServiceController<CallService> s3 = Robolectric.buildService(CallService.class, service("13800000005"))
                .create().startCommand(0, 1);
        idle(8000);
        // After 8 s, well past the 2000 ms delay, no event has arrived, so the fixed time is the
        // one in force.
        assertEquals(Arrays.asList(), events.types);
        s3.destroy();
        EventBus.getDefault().unregister(events);
    }

    static Intent service(String number) {
        // A CallService start intent carrying a one-number list under the phoneList extra.
        return new Intent(app(), CallService.class)
                .putExtra("phoneList", new ArrayList<>(Arrays.asList(new PhoneBean(number))));
    }
}
