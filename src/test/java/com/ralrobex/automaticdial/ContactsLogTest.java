/*
 * Drives the contacts screen, the add-contacts screen, the call and SMS row actions and the
 * history screen under Robolectric, against a backend started once for the class. Each test seeds
 * data through the contacts provider or the shared "spnameuser" preferences and launches a real
 * activity. It then reads results back from several places: RecyclerView rows laid out by hand,
 * the shadowed SmsManager and TelephonyManager, the intents the screen started, and the JSON logs
 * stored in preferences. setUp installs the device fakes, sets the SIM ready and clears the last
 * sent SMS, so every test starts with a ready SIM and no SMS recorded. Views in dialogs and tabs
 * are found by their visible label, so changing a label breaks these tests.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.othershe.nicedialog.BaseNiceDialog;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.activity.TelephoneActivity;
import com.ralrobex.automaticdial.adapter.MailListAdapter;
import com.ralrobex.automaticdial.bean.MailListBean;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server;
import device.DeviceContacts;
import device.DeviceSms;

import static com.ralrobex.automaticdial.TestSupport.login;
import static com.ralrobex.automaticdial.TestSupport.register;
import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.idle;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts screen (TxlFragment in TelephoneActivity), adding contacts, and the history screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLogTest {
    /**
     * The toast expected when the SIM is absent; waitForToast compares it exactly.
     */
    private static final String NO_SIM = "检查到您的手机没有安装手机卡，请安装在使用";
    private Application app;

    /**
     * Runs once before any test of the class, so all tests share whatever TestSupport.server()
     * sets up.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed again for every test, before any screen is launched.
        DeviceContacts.install();
        DeviceSms.install();
        // Every test starts with a ready SIM; the gate test switches it to absent and back.
        sim(TelephonyManager.SIM_STATE_READY);
        // Without this, an SMS sent by an earlier test could satisfy a later assertion; the gate
        // test also relies on the value being null when nothing was sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    // ---- jobs ----

    @Test
    public void contactsListShowsThePhonesContactsAndReadsATxtFile() throws Exception {
        addContact("张三", "13800000001");
        // The list shows this number as 13800000002, so the screen drops the +86 prefix.
        addContact("李四", "+8613800000002");
        Activity screen = TestSupport.launch(TelephoneActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle_list);
        assertEquals(Arrays.asList("张三", "李四"), texts(list, R.id.tv_name));
        assertEquals(Arrays.asList("13800000001", "13800000002"), texts(list, R.id.tv_phone));

        // The file holds a blank line and a line with text after '+'. The expected rows show that
        // the blank line is skipped, that only the digits before '+' are kept, and that rows are
        // named 文本电话0, 文本电话1 by their index.
        File txt = File.createTempFile("numbers", ".txt");
        try (FileWriter w = new FileWriter(txt)) {
            w.write("13900000001\n\n13900000002+备注\n");
        }
        click(screen, R.id.ll_txtphone);
        // The txt button first shows a confirm dialog; the file picker starts only after 确定.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        ShadowActivity.IntentForResult pick = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        // The file is read asynchronously, so the test waits until the two imported rows have
        // joined the two contacts.
        waitFor("txt rows", () -> texts(list, R.id.tv_name).size() == 4);
        assertEquals(Arrays.asList("张三", "李四", "文本电话0", "文本电话1"), texts(list, R.id.tv_name));
        assertEquals("13900000002", texts(list, R.id.tv_phone).get(3));
    }

    @Test
    public void vipUserCallsAndTextsAContactAndTheHistoryListsBoth() throws Exception {
        // Register, make VIP on the server, then log in: the login stores user_vip 1 locally,
        // which lets the row actions skip the purchase check.
        String tel = register();
        Server.makeVip(tel);
        login(tel);
        assertEquals(1, pref("user_vip", 0));
        addContact("张三", "13800000001");
        // An SMS sent earlier from the SMS screen, as it logs it.
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_log",
                "[{\"phone\":\"13700000000\",\"time\":\"2024-01-01 08:00\",\"type\":1,\"content\":\"早\"}]");
        Activity home = TestSupport.launch(HomeActivity.class);
        // Card 2 of Home opens TelephoneActivity; editDialog later casts the screen to that type.
        Activity screen = openCard(home, 2);
        RecyclerView list = screen.findViewById(R.id.recycle_list);

        // With a ready SIM and a VIP user, the call icon starts ACTION_CALL directly.
        row(list, 0, R.id.img_gotophone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        row(list, 0, R.id.img_sendmsg).performClick();
        idle();
        // The SMS icon opens a BaseNiceDialog in the contacts fragment's child fragment manager,
        // where editDialog looks for it.
        View dialog = editDialog(screen).getView();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(" 你好 ");
        // The padded input is sent trimmed to 你好, and the dialog is gone afterwards.
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000001", sms.getDestinationAddress());
        assertEquals("你好", sms.getText());
        assertNull(editDialog(screen));

        // The call is logged with type 0. The new SMS, with type 1, is appended after the preset
        // entry, so the SMS log stays oldest first.
        JSONArray calls = new JSONArray((String) pref("callphone_log", ""));
        assertEquals(1, calls.length());
        assertEquals(0, calls.getJSONObject(0).getInt("type"));
        // The earlier SMS stays and no call is copied into the SMS log (S4).
        JSONArray texts = new JSONArray((String) pref("sendmsg_log", ""));
        assertEquals(2, texts.length());
        assertEquals("早", texts.getJSONObject(0).getString("content"));
        assertEquals("你好", texts.getJSONObject(1).getString("content"));
        assertEquals(1, texts.getJSONObject(1).getInt("type"));

        // Card 3 opens the history screen. Its first tab lists the call log; the 短信 tab shows the
        // SMS log in the same RecyclerView.
        Activity history = openCard(TestSupport.launch(HomeActivity.class), 3);
        RecyclerView log = history.findViewById(R.id.recycle_view);
        assertEquals(Arrays.asList("13800000001"), texts(log, R.id.tv_phone));
        clickText(history.getWindow().getDecorView(), "短信");
        assertEquals(Arrays.asList("早", "你好"), texts(log, R.id.tv_content));
    }

    @Test
    public void addedContactsAreListedOnReturn() throws Exception {
        // A controller is kept so the screen can be paused and resumed after the add screen
        // closes, which is when the list shows the new contacts.
        ActivityController<TelephoneActivity> controller = Robolectric.buildActivity(TelephoneActivity.class).setup();
        Activity screen = controller.get();
        click(screen, R.id.tv_addpersion);
        Activity add = TestSupport.follow(screen);
        // One bad line blocks the whole save, and the toast names that line.
        type(add, R.id.et_import, "王五 13800000021\nabc");
        click(add, R.id.tv_save);
        TestSupport.waitForToast("号码有误：abc");
        // A line holding only a number becomes a contact named by that number; blank lines are
        // skipped.
        type(add, R.id.et_import, "王五 13800000021\n\n13800000022\n");
        click(add, R.id.tv_save);
        assertTrue(add.isFinishing());

        // Pause and resume make the screen reload the list from the contacts provider.
        controller.pause().resume();
        idle();
        RecyclerView list = screen.findViewById(R.id.recycle_list);
        assertEquals(Arrays.asList("王五", "13800000022"), texts(list, R.id.tv_name));
        assertEquals(Arrays.asList("13800000021", "13800000022"), texts(list, R.id.tv_phone));
    }

    @Test
    public void contactsScreenLetsGoOfItsReceiversWhenClosed() {
        // Runs the full lifecycle to destroy. Afterwards no receiver for the SMS sent or delivered
        // actions may have a class name containing TxlFragment, which also catches its inner and
        // anonymous classes.
        Robolectric.buildActivity(TelephoneActivity.class).setup().pause().stop().destroy();
        for (String action : new String[]{"SENT_SMS_ACTION", "DELIVERED_SMS_ACTION"}) {
            for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(action))) {
                assertFalse(r.getClass().getName(), r.getClass().getName().contains("TxlFragment"));
            }
        }
    }

    @Test
    public void aReusedContactRowShowsItsOwnTick() {
        MailListBean ticked = new MailListBean();
        ticked.isSelete = true;
        MailListAdapter adapter = new MailListAdapter(R.layout.item_maillist, Arrays.asList(ticked, new MailListBean()));
        // The FrameLayout only serves as parent for inflation; view type 0 is the normal row.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertTrue(((CheckBox) row.getView(R.id.cb_select)).isChecked());
        adapter.onBindViewHolder(row, 1);
        assertFalse(((CheckBox) row.getView(R.id.cb_select)).isChecked());
    }

    @Test
    public void historyTabsListDeleteAndClearTheLogs() throws Exception {
        // Entries as the dial screen and the SMS screen write them.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_log", "[{\"phone\":\"13600000001\",\"time\":\"2024-01-01 09:00\",\"type\":0},"
                + "{\"phone\":\"13600000002\",\"time\":\"2024-01-01 09:01\",\"type\":0}]");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_log", "[{\"phone\":\"13600000003\",\"time\":\"2024-01-01 10:00\",\"type\":1,\"content\":\"一\"},"
                + "{\"phone\":\"13600000004\",\"time\":\"2024-01-01 10:01\",\"type\":1,\"content\":\"二\"}]");
        // Launched directly, the history screen opens on the call tab.
        Activity history = TestSupport.launch(PhoneLogActivity.class);
        View root = history.getWindow().getDecorView();
        RecyclerView log = history.findViewById(R.id.recycle_view);
        assertEquals(Arrays.asList("13600000001", "13600000002"), texts(log, R.id.tv_phone));
        assertEquals(Arrays.asList("2024-01-01 09:00", "2024-01-01 09:01"), texts(log, R.id.tv_time));

        // The first tab's delete icon works before any tab switch (S7).
        row(log, 0, R.id.iv_delete).performClick();
        // A delete removes the row from the list and from the stored JSON alike.
        assertEquals(Arrays.asList("13600000002"), texts(log, R.id.tv_phone));
        assertEquals(1, new JSONArray((String) pref("callphone_log", "")).length());

        clickText(root, "短信");
        assertEquals(Arrays.asList("一", "二"), texts(log, R.id.tv_content));
        // Row 1 of the SMS tab is 二, so only 一 stays stored.
        row(log, 1, R.id.iv_delete).performClick();
        JSONArray texts = new JSONArray((String) pref("sendmsg_log", ""));
        assertEquals(1, texts.length());
        assertEquals("一", texts.getJSONObject(0).getString("content"));
        // Switching back shows the call log as it was left after the earlier delete.
        clickText(root, "电话");
        assertEquals(Arrays.asList("13600000002"), texts(log, R.id.tv_phone));
        // A swipe to the message page shows the message log, as its tab does.
        ((ViewPager) history.findViewById(R.id.viewpage)).setCurrentItem(1);
        assertEquals(Arrays.asList("一"), texts(log, R.id.tv_content));

        // Cancelling the confirm dialog keeps everything. Confirming sets both logs to the empty
        // string; the "x" default proves the keys still exist but are empty, and both tabs then
        // list nothing.
        clickText(root, "清空");
        clickText(ShadowDialog.getLatestDialog(), "取消");
        assertEquals(1, texts(log, R.id.tv_phone).size());
        clickText(root, "清空");
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("", pref("callphone_log", "x"));
        assertEquals("", pref("sendmsg_log", "x"));
        assertEquals(0, texts(log, R.id.tv_phone).size());
        clickText(root, "短信");
        assertEquals(0, texts(log, R.id.tv_phone).size());
    }

    // ---- the gate the row actions rest on ----

    @Test
    public void rowActionsPassTheSimCheckThenThePurchaseCheckThenTheTrials() throws Exception {
        // The login stores app_isshok 1 and user_vip 0; both are read back to fix the gate's
        // starting state.
        login(register());
        assertEquals(1, pref("app_isshok", 0));
        assertEquals(0, pref("user_vip", -1));
        addContact("张三", "13800000001");
        ActivityController<TelephoneActivity> controller = Robolectric.buildActivity(TelephoneActivity.class).setup();
        Activity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycle_list);
        // Lays out the list once so the contact row exists before the first row() lookup.
        texts(list, R.id.tv_name);

        // With no SIM, both icons show the same toast and do nothing else: no intent is started
        // and no dialog opens.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        row(list, 0, R.id.img_gotophone).performClick();
        row(list, 0, R.id.img_sendmsg).performClick();
        idle();
        TestSupport.waitForToast(NO_SIM);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(editDialog(screen));

        // With a SIM but no VIP and before any trials are granted, both icons start
        // RechargeActivity and no SMS dialog opens.
        sim(TelephonyManager.SIM_STATE_READY);
        row(list, 0, R.id.img_gotophone).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        row(list, 0, R.id.img_sendmsg).performClick();
        idle();
        assertEquals(RechargeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(editDialog(screen));

        // Two trials: the call spends one, opening the SMS dialog the other, even with nothing sent.
        SharedPreferencesUtils.setParam("spnameuser", "usertry_num", 2);
        // Each trial-backed action takes one from usertry_num: after the call, 2 becomes 1.
        row(list, 0, R.id.img_gotophone).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(1, pref("usertry_num", -1));
        row(list, 0, R.id.img_sendmsg).performClick();
        idle();
        View dialog = editDialog(screen).getView();
        assertEquals(0, pref("usertry_num", -1));
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("  ");
        // Whitespace-only text is rejected: a toast shows, nothing is sent and nothing is logged,
        // and the trial spent on opening the dialog stays spent.
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        idle();
        TestSupport.waitForToast("请输入编辑的内容");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("", pref("sendmsg_log", ""));
        // With usertry_num at 0 the call icon is gated again, and only the one trial call was
        // logged.
        row(list, 0, R.id.img_gotophone).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new JSONArray((String) pref("callphone_log", "")).length());
    }

    // ---- helpers ----

    private void sim(int state) {
        // The SIM state the screens' SIM check reads.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(state);
    }

    /**
     * Inserts a raw contact, then a name row and a phone row, both tied to it by RAW_CONTACT_ID.
     */
    private void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        // The new raw contact's id is the last path segment of the returned row Uri.
        long id = Long.parseLong(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // The same values object is reused, so the phone row keeps RAW_CONTACT_ID and also still
        // carries the display-name column.
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /**
     * Every preference these tests read lives in "spnameuser"; def also fixes the type of the
     * returned value.
     */
    private static Object pref(String key, Object def) {
        return SharedPreferencesUtils.getParam("spnameuser", key, def);
    }

    /** Taps a Home card and launches the screen it starts. */
    private static Activity openCard(Activity home, int position) throws Exception {
        row(home.findViewById(R.id.recyclerView), position, View.NO_ID).performClick();
        return TestSupport.follow(home);
    }

    /** The view with that id in the row shown at the position (the row itself for NO_ID). */
    private static View row(RecyclerView list, int position, int id) {
        layout(list);
        // If no holder exists at that position, for example a row below the 4000 px layout, this
        // throws NullPointerException.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == View.NO_ID ? row : row.findViewById(id);
    }

    /** The texts of the views with that id, one per row shown. */
    private static List<String> texts(RecyclerView list, int id) {
        // Only attached rows are read, so rows past the 4000 px layout are missed. Rows without a
        // view of that id are skipped.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    private static void layout(RecyclerView list) {
        // Pending main-looper work runs first, so adapter changes are applied. The fixed 480x4000
        // exact measure and layout then make the RecyclerView attach rows for its current data.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The open "编辑短信" dialog of the contacts screen, or null. */
    private static BaseNiceDialog editDialog(Activity screen) {
        // The contacts fragment is the one hosted in fl_content, and its child fragment manager
        // holds the SMS dialog.
        Fragment txl = ((TelephoneActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        for (Fragment f : txl.getChildFragmentManager().getFragments()) {
            if (f instanceof BaseNiceDialog) {
                return (BaseNiceDialog) f;
            }
        }
        return null;
    }

    private static void clickText(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        clickText(dialog.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view showing " + text, view);
        view.performClick();
        // Idling after the click lets the effects of the click run before the next assertion.
        idle();
    }

    private static View find(View view, String text) {
        // Only shown views match, so a hidden tab or dialog with the same label is skipped; the
        // search is depth-first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
