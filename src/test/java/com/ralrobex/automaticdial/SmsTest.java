/*
 * Exercises SendMsgActivity, the bulk SMS screen, under Robolectric with shadowed contacts,
 * SmsManager and AlarmManager. Each test builds the screen through sms, which keeps its
 * ActivityController in screen so back can pause and resume it; that resume is how the screen
 * rereads what its sub-screens saved in the spnameuser preferences. Sends are observed through
 * lastSms, which takes and clears the last SmsManager call, and sendAll repeats it every 1.5 s of
 * looper time. Timed and repeated sends are driven by firing the scheduled alarm by hand, and
 * users come from the backend through login, as VIP or not.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.activity.SendMsgActivity;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.main.JiaocActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.weight.NumberPickerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;
import device.DeviceContacts;
import device.DeviceSms;

import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.follow;
import static com.ralrobex.automaticdial.TestSupport.idle;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static com.ralrobex.automaticdial.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bulk SMS: recipients, message, settings, the send gate, sending and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
    /**
     * Controller of the screen built by the latest sms call; back acts only on it, never on
     * sub-screens opened from it.
     */
    private ActivityController<SendMsgActivity> screen;

    /**
     * One server for the class, shared by all its tests.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        DeviceContacts.install();
        DeviceSms.install();
        // Cleared so that a send from an earlier test cannot satisfy lastSms in this one.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Recipients from four sources, each replacing the one before: contacts multi-pick, single
     * pick, pasted text and a .txt file.
     */
    @Test
    public void recipientsComeFromContactsPasteAndTxt() throws Exception {
        login(true);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        contact("Alice", "+8613800000001");
        contact("Bob", "13800000002");
        contact("Carol", "13800000003");
        Activity a = sms();
        click(a, R.id.cb_drphone);
        click(a, R.id.ll_txldr);
        Activity list = follow(a);
        click(list, R.id.tv_title_bar_right2); // 全选
        tick(list, R.id.recycle_phone, 1);     // untick Bob
        click(list, R.id.tv_title_bar_right);
        assertTrue(list.isFinishing());
        // Alice's "+8613800000001" is stored as "13800000001" and Bob is gone after unticking row
        // 1, so two numbers remain.
        assertEquals("[\"13800000001\",\"13800000003\"]", pref("sendmsg_list", ""));
        back();
        // The count shows only after back, since the screen reads the stored list on resume.
        assertEquals("已经导入2条", text(a, R.id.tv_istxlphone));

        click(a, R.id.tv_daorutxl);
        Activity single = follow(a);
        // Ticking row 0 and then row 2 on the single-pick screen leaves only Carol, so a new tick
        // replaces the earlier one.
        tick(single, R.id.recycle_phone, 0);
        tick(single, R.id.recycle_phone, 2);
        click(single, R.id.tv_title_bar_right);
        assertEquals("[\"13800000003\"]", pref("sendmsg_list", ""));
        back();
        assertEquals("13800000003", text(a, R.id.et_phone));

        click(a, R.id.ll_zhant);
        Activity paste = follow(a);
        // The blank line is skipped and the "+1" after the second number is dropped, giving the
        // two numbers the toast reports.
        type(paste, R.id.et_zhant, "13900000001\n\n13900000002+1");
        click(paste, R.id.tv_title_bar_right);
        back();
        assertEquals("已粘贴2条", text(a, R.id.tv_zhant));
        waitForToast("成功粘贴2条数据");
        // The pasted list now wins over the single number in et_phone; each number gets the saved
        // message "hi".
        assertEquals(Arrays.asList("13900000001:hi", "13900000002:hi"), sendAll(a));

        // The file sits in external storage, where the picker result below points.
        File txt = new File(Environment.getExternalStorageDirectory(), "numbers.txt");
        txt.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(txt)) {
            w.write("13700000001\n13700000002\n");
        }
        click(a, R.id.ll_txtdr);
        // A confirm dialog comes before the file picker; its "确定" button starts the
        // ACTION_GET_CONTENT intent.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is fed back as a file Uri; the import finishes later, so the label
        // is polled.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        waitFor("txt import", () -> "已导入".equals(text(a, R.id.tv_istxtphone)));
        assertEquals(Arrays.asList("13700000001:hi", "13700000002:hi"), sendAll(a));
    }

    /**
     * Refusals come in order, missing number before missing message, and neither sends anything.
     */
    @Test
    public void messageIsWrittenAndTheSendRefusesEmptyParts() throws Exception {
        login(true);
        Activity a = sms();
        click(a, R.id.tv_callphoneok);
        waitForToast("请选择要发送短信的手机号码");
        type(a, R.id.et_phone, "13800000009");
        click(a, R.id.tv_callphoneok);
        waitForToast("请编辑要发送的内容");
        assertNull(lastSms());

        click(a, R.id.ll_bianjimsg);
        Activity edit = follow(a);
        // Blank-only text is refused and the editor stays open; the next text is saved trimmed, so
        // " 明天见 " goes out as "明天见".
        type(edit, R.id.et_content, "   ");
        click(edit, R.id.tv_title_bar_right);
        waitForToast("请输入内容");
        assertFalse(edit.isFinishing());
        type(edit, R.id.et_content, " 明天见 ");
        click(edit, R.id.tv_title_bar_right);
        assertTrue(edit.isFinishing());
        back();
        assertEquals(Arrays.asList("13800000009:明天见"), sendAll(a));
    }

    @Test
    public void settingsScreensFillTheSmsScreen() throws Exception {
        Activity a = sms();
        click(a, R.id.cb_timecall);
        click(a, R.id.ll_timing);
        Activity timing = follow(a);
        // Row 3 of the interval list is one minute, shown as "1分钟" and stored as 60000 ms in
        // sendmsg_timejglong.
        tick(timing, R.id.recycle_time, 3);
        click(timing, R.id.tv_title_bar_right);
        back();
        assertEquals("1分钟", text(a, R.id.tv_seletetime));
        assertEquals(60000, pref("sendmsg_timejglong", 0));

        click(a, R.id.cb_repeatall);
        click(a, R.id.ll_callnum);
        Activity num = follow(a);
        // Looper time lets the rows get view holders; row 2 picks 3 repeats and closes the screen
        // at once, with no confirm button.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) num.findViewById(R.id.recycle_num)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(num.isFinishing());
        back();
        assertEquals("3次", text(a, R.id.tv_repeattime));
        click(a, R.id.ll_callnum);
        num = follow(a);
        click(num, R.id.tv_title_bar_right); // 自定义
        // The custom count sheet is the latest dialog; picker value 119 is shown and stored as
        // 120, one above the picker's value.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPickerView) sheet.findViewById(R.id.picker_choose)).setValue(119);
        sheet.findViewById(R.id.tv_sure).performClick();
        back();
        assertEquals("120次", text(a, R.id.tv_repeattime));
        assertEquals(120, pref("sendmsg_cfnums", 0));
        click(a, R.id.ll_calljge);
        timing = follow(a);
        // The gap screen uses the same time list, whose row 0 is 5 seconds.
        tick(timing, R.id.recycle_time, 0);
        back();
        assertEquals("5秒", text(a, R.id.tv_jiangetime));

        // A custom date and time: month index 4 shows as 05, since DatePicker months count from 0,
        // and choosing it clears the interval label.
        click(a, R.id.ll_zdy);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2031-05-06 09:05", text(a, R.id.tv_zdytime));
        assertEquals("", text(a, R.id.tv_seletetime));
        // The fixed time belongs to this screen; the dial screen's timer stays unset.
        assertEquals("", SPUtils.getInstance().getString("dingshi_time", ""));
    }

    /**
     * Unticking either box wipes the sendmsg_ keys it owns, while the dial screen's callphone_
     * keys keep the values seeded here, each being its own name.
     */
    @Test
    public void untickingTimingOrRepeatClearsOnlyTheSmsSettings() {
        for (String k : new String[]{"sendmsg_timejg", "sendmsg_cftxtnums", "sendmsg_cfjg", "callphone_timejg", "callphone_cftxtnums", "callphone_cfjg"}) {
            SharedPreferencesUtils.setParam("spnameuser", k, k);
        }
        Activity a = sms();
        for (int box : new int[]{R.id.cb_timecall, R.id.cb_repeatall}) {
            click(a, box);
            click(a, box);
        }
        back();
        assertEquals("", text(a, R.id.tv_seletetime) + text(a, R.id.tv_repeattime) + text(a, R.id.tv_jiangetime));
        // pref returns Object, so the added "" makes the sum string concatenation.
        assertEquals("", pref("sendmsg_timejg", "") + "" + pref("sendmsg_cftxtnums", "") + pref("sendmsg_cfjg", ""));
        assertEquals("callphone_timejgcallphone_cftxtnumscallphone_cfjg",
                "" + pref("callphone_timejg", "") + pref("callphone_cftxtnums", "") + pref("callphone_cfjg", ""));
    }

    /**
     * Full VIP path from the home grid: position 1 opens the SMS screen, both contacts are picked,
     * and a message of at least 200 characters goes to each.
     */
    @Test
    public void vipSendsTheMessageToEachPickedContact() throws Exception {
        contact("Alice", "13800000001");
        contact("Bob", "13800000002");
        login(true);
        Activity home = TestSupport.launch(HomeActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The screen is built from the very intent the home click started, so whatever extras it
        // carries reach it.
        Activity a = sms(shadowOf(home).getNextStartedActivity());
        click(a, R.id.cb_drphone);
        click(a, R.id.ll_txldr);
        Activity list = follow(a);
        click(list, R.id.tv_title_bar_right2);
        click(list, R.id.tv_title_bar_right);
        back();
        String message = "";
        // Appends the sentence until the text reaches 200 characters, more than one SMS part
        // holds, so divideMessage must give several parts.
        while (message.length() < 200) {
            message += "Meeting moved to 3pm, room 204. ";
        }
        click(a, R.id.ll_bianjimsg);
        Activity edit = follow(a);
        type(edit, R.id.et_content, message);
        click(edit, R.id.tv_title_bar_right);
        back();

        click(a, R.id.tv_callphoneok);
        waitForToast("你已经点击了发送按钮");
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Splitting the trimmed text the way SmsManager does gives the expected parts; lastSms
        // shows only the final part per number, as it keeps the last call.
        List<String> parts = SmsManager.getDefault().divideMessage(message.trim());
        assertTrue(parts.size() > 1);
        String end = parts.get(parts.size() - 1);
        assertEquals("13800000001:" + end, lastSms());
        // The second number goes out 1.5 s of looper time later; a further minute sends nothing
        // more.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("13800000002:" + end, lastSms());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(lastSms());

        // The radio's results: a sent part toasts, a failed one does not; the delivery report is handed on too.
        last.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        idle();
        assertFalse(ShadowToast.showedCustomToast("发送成功", R.id.toast_msg));
        last.getSentIntent().send(Activity.RESULT_OK);
        last.getDeliveryIntent().send(Activity.RESULT_OK);
        idle();
        waitForToast("发送成功");

        // The log holds one entry per number, not per part; entry 1 is Bob's, with type 1 and the
        // whole trimmed message as content.
        JSONArray log = new JSONArray((String) pref("sendmsg_log", ""));
        assertEquals(2, log.length());
        assertEquals("13800000002", log.getJSONObject(1).getString("phone"));
        assertEquals(1, log.getJSONObject(1).getInt("type"));
        assertEquals(message.trim(), log.getJSONObject(1).getString("content"));
    }

    /**
     * Gate order: no SIM toasts and stops before the login check; with a SIM and no login a dialog
     * asks to log in; a non-VIP with one trial sends once and uses it up; the next tap opens
     * RechargeActivity.
     */
    @Test
    public void sendGateChecksSimThenLoginThenPurchase() throws Exception {
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        Activity a = sms();
        type(a, R.id.et_phone, "13800000009");
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(a, R.id.tv_callphoneok);
        waitForToast("检查到您的手机没有安装手机卡，请安装在使用");
        assertFalse(dialogSays("对不起，请先登陆"));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        click(a, R.id.tv_callphoneok);
        assertTrue(dialogSays("对不起，请先登陆"));
        assertNull(lastSms());

        login(false);
        SharedPreferencesUtils.setParam("spnameuser", "usertry_num", 1); // a trial, which nothing in the app grants
        click(a, R.id.tv_callphoneok);
        assertEquals("13800000009:hi", lastSms());
        // The trial count drops from 1 to 0 with that send.
        assertEquals(0, pref("usertry_num", -1));
        click(a, R.id.tv_callphoneok);
        assertEquals(RechargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(lastSms());
    }

    /**
     * Repeat count 2 with a 5 s gap: each send waits on an alarm about 5 s ahead (1 s slack), one
     * SMS per alarm, and no alarm is left after the second.
     */
    @Test
    public void repeatAndTimingSpaceTheSends() throws Exception {
        login(true);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        Activity a = sms();
        type(a, R.id.et_phone, "13800000009");
        click(a, R.id.cb_repeatall);
        click(a, R.id.ll_callnum);
        Activity num = follow(a);
        // Row 1 of the repeat list gives two sends.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((RecyclerView) num.findViewById(R.id.recycle_num)).findViewHolderForAdapterPosition(1).itemView.performClick();
        click(a, R.id.ll_calljge);
        tick(follow(a), R.id.recycle_time, 0); // 5秒
        back();
        click(a, R.id.tv_callphoneok);
        // Even the first send waits for the gap; nothing leaves until the alarm fires.
        assertEquals(5000, alarmIn(a), 1000);
        assertNull(lastSms());
        fireAlarm(a);
        assertEquals("13800000009:hi", lastSms());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(5000, alarmIn(a), 1000);
        assertNull(lastSms());
        fireAlarm(a);
        assertEquals("13800000009:hi", lastSms());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(lastSms());
        assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // A fixed time: the send waits for that moment.
        click(a, R.id.cb_repeatall);
        // With repeat unticked just above, ticking timing and picking tomorrow at 08:00 schedules
        // a single alarm for that moment.
        click(a, R.id.cb_timecall);
        type(a, R.id.et_phone, "13800000008");
        click(a, R.id.ll_zdy);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.tv_callphoneok);
        // The due time is parsed back from the label in the pattern the screen shows, so the
        // expected delay matches to the minute.
        long due = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(a, R.id.tv_zdytime)).getTime();
        assertEquals(due - System.currentTimeMillis(), alarmIn(a), 1000);
        assertNull(lastSms());
        fireAlarm(a);
        assertEquals("13800000008:hi", lastSms());
    }

    /**
     * A stored 60000 ms interval must not delay the pasted batch once timing is unticked.
     */
    @Test
    public void untickedTimingLeavesTheBatchImmediate() throws Exception {
        untickedBoxLeavesTheBatchImmediate(R.id.cb_timecall, "sendmsg_timejglong", 60000);
    }

    @Test
    public void untickedRepeatLeavesTheBatchImmediate() throws Exception {
        // A 5 s repeat gap is seeded so that the unticked box, not a missing gap, is what keeps
        // the sends back to back.
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjglong", 5000);
        untickedBoxLeavesTheBatchImmediate(R.id.cb_repeatall, "sendmsg_cfnums", 2);
    }

    /**
     * Timing ticked with a 5 s interval and a stale repeat count of 2: the number is sent once, on
     * the alarm, and no second alarm follows.
     */
    @Test
    public void untickedRepeatLeavesATimedSendSingle() throws Exception {
        login(true);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfnums", 2); // left from an earlier repeat
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejglong", 5000);
        Activity a = sms();
        click(a, R.id.cb_timecall);
        type(a, R.id.et_phone, "13800000009");
        click(a, R.id.tv_callphoneok);
        fireAlarm(a);
        assertEquals("13800000009:hi", lastSms());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(lastSms());
        assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    /**
     * Ticks the box, stores what its setting screen would, unticks it and pastes two numbers; both
     * must go out back to back through sendAll, so the stored value was ignored.
     */
    private void untickedBoxLeavesTheBatchImmediate(int box, String key, int stored) throws Exception {
        login(true);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        Activity a = sms();
        click(a, box);
        // Stored before back, so the resume below reads it as the setting's screen would leave it.
        SharedPreferencesUtils.setParam("spnameuser", key, stored); // as the setting's screen stores it
        back();
        click(a, box);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_ztdata", "13900000001\n13900000002");
        back();
        assertEquals(Arrays.asList("13900000001:hi", "13900000002:hi"), sendAll(a));
    }

    /**
     * An empty stored list must not override the number typed in et_phone.
     */
    @Test
    public void anEmptyPickedListLeavesTheTypedNumber() throws Exception {
        login(true);
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", "hi");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "[]"); // 确定 with no contact ticked
        Activity a = sms();
        type(a, R.id.et_phone, "13800000009");
        assertEquals(Arrays.asList("13800000009:hi"), sendAll(a));
    }

    /**
     * The guide arrives from the server, so the tutorial tap is retried until the started intent
     * carries three entries under listjc.
     */
    @Test
    public void tutorialListsTheServersGuide() {
        Activity a = sms();
        Intent[] opened = new Intent[1];
        waitFor("guide", () -> {
            click(a, R.id.tv_jiaoc);
            opened[0] = shadowOf(a).getNextStartedActivity();
            return ((List<?>) opened[0].getSerializableExtra("listjc")).size() == 3;
        });
        // Launched from that very intent, so the screen shows the server's list, whose first title
        // is checked.
        Activity guide = TestSupport.launch(JiaocActivity.class, opened[0]);
        RecyclerView list = guide.findViewById(R.id.recycle_jiaoc);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("导入号码", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Activity sms() {
        return sms(new Intent(RuntimeEnvironment.getApplication(), SendMsgActivity.class));
    }

    /**
     * setup takes the screen through create, start and resume; idle lets posted work run before
     * views are read.
     */
    private Activity sms(Intent intent) {
        screen = Robolectric.buildActivity(SendMsgActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    /** Back on the SMS screen from a sub-screen: its onResume reads what the sub-screen stored. */
    private void back() {
        // Pause then resume is what returning from a sub-screen does; idle lets the resume's work
        // finish.
        screen.pause().resume();
        idle();
    }

    private static Object pref(String key, Object def) {
        return SharedPreferencesUtils.getParam("spnameuser", key, def);
    }

    /** Clicks the row's check box, as a user ticks it. */
    private static void tick(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Looper time lets pending layout run so the row's view holder exists.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_select).performClick();
        idle();
    }

    /** Taps send and collects what goes out, a number every 1.5 s, until nothing more does. */
    private static List<String> sendAll(Activity a) {
        List<String> sent = new ArrayList<>();
        click(a, R.id.tv_callphoneok);
        // The first number is read right after the click; collection stops at the first 1.5 s step
        // with no new send, so a longer gap ends it early.
        for (String sms; (sms = lastSms()) != null; ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)) {
            sent.add(sms);
        }
        return sent;
    }

    /** The last SMS part handed to SmsManager since the previous call, as "number:text", or null. */
    private static String lastSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
        // Clearing makes each call report only sends after the previous one; two parts sent in
        // between show as the later one.
        sms.clearLastSentTextMessageParams();
        return last == null ? null : last.getDestinationAddress() + ":" + last.getText();
    }

    /** How long (wall clock, as the app sets its alarms) until the next alarm is due. */
    private static long alarmIn(Activity a) {
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // triggerAtTime is measured against System.currentTimeMillis because the app's alarms use
        // wall-clock time; callers allow 1 s slack.
        return shadowOf(am).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    /** The alarm service's part when the next alarm falls due: it sends the alarm's PendingIntent. */
    private static void fireAlarm(Activity a) throws Exception {
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the alarm it returns, unlike peek, so a later peek sees
        // only alarms the send scheduled anew.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();
    }

    private static boolean dialogSays(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a window are skipped.
            if (d.getWindow() != null && find(d.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        v.performClick();
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; null when
     * none does.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void contact(String name, String number) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts an empty raw contact, then a name row and a phone row tied to its id.
        long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, number);
        cr.insert(Data.CONTENT_URI, v);
    }

    /** Registers a fresh user over HTTP (VIP only through the server's own call) and logs in on LoginActivity. */
    private static void login(boolean vip) throws Exception {
        // VIP is granted on the server before login, so the login already finds the user as VIP.
        String tel = TestSupport.register();
        if (vip) {
            Server.makeVip(tel);
        }
        TestSupport.login(tel);
    }
}
