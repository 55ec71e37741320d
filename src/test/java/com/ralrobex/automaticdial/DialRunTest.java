/*
 * Exercises a whole automatic dial run on CallActivity under Robolectric. It covers the countdown
 * dialog, the ACTION_CALL intents placed and the call-state changes that end each call. It also
 * covers the remark and skip dialogs, the ongoing notification with its previous and next actions,
 * excel export, repeat runs, the auto hang-up timer, word import and a fixed start time. Almost
 * every step goes through static helpers in DialTest (dialScreen, paste, start, nextCall,
 * callState, dialog, idle), and idle with a duration lets that much time pass, which drives the
 * countdowns. Each test begins with vipUser(), so the purchase gate never stops the run.
 */
package com.ralrobex.automaticdial;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.ralrobex.automaticdial.activity.CallActivity;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.phone.CallNumActivity;
import com.ralrobex.automaticdial.ui.phone.TimingActivity;
import com.ralrobex.automaticdial.utils.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Sheet;
import jxl.Workbook;

import static com.ralrobex.automaticdial.DialTest.answerAndHangUp;
import static com.ralrobex.automaticdial.DialTest.app;
import static com.ralrobex.automaticdial.DialTest.callState;
import static com.ralrobex.automaticdial.DialTest.dialScreen;
import static com.ralrobex.automaticdial.DialTest.dialog;
import static com.ralrobex.automaticdial.DialTest.idle;
import static com.ralrobex.automaticdial.DialTest.nextCall;
import static com.ralrobex.automaticdial.DialTest.notice;
import static com.ralrobex.automaticdial.DialTest.noticeTexts;
import static com.ralrobex.automaticdial.DialTest.number;
import static com.ralrobex.automaticdial.DialTest.open;
import static com.ralrobex.automaticdial.DialTest.paste;
import static com.ralrobex.automaticdial.DialTest.pref;
import static com.ralrobex.automaticdial.DialTest.row;
import static com.ralrobex.automaticdial.DialTest.start;
import static com.ralrobex.automaticdial.DialTest.started;
import static com.ralrobex.automaticdial.DialTest.text;
import static com.ralrobex.automaticdial.DialTest.vipUser;
import static com.ralrobex.automaticdial.TestSupport.click;
import static com.ralrobex.automaticdial.TestSupport.type;
import static com.ralrobex.automaticdial.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dial run: countdown, calls, call states, remarks, notification, log, export, repeat and timed start. */
@RunWith(RobolectricTestRunner.class)
public class DialRunTest {
    /**
     * Pasted as "A\nB", these are dialled in that order, with B as the last entry.
     */
    private static final String A = "13800000001";
    private static final String B = "13800000002";

    @BeforeClass
    public static void server() {
        // Runs once for the class, so all tests share the backend that TestSupport.server() sets
        // up.
        TestSupport.server();
    }

    /** The call just placed ends: off-hook, then idle again. */
    @Test
    public void runFromHomeDialsEachNumberOnTheChosenSimThenExports() throws Exception {
        vipUser();
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Two SIM slots with slot 1 ready, plus two registered and enabled call-capable accounts,
        // so the dial screen offers a choice of card.
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        TelecomManager telecom = (TelecomManager) app().getSystemService(Context.TELECOM_SERVICE);
        List<PhoneAccountHandle> sims = new ArrayList<>();
        for (String id : new String[]{"sim1", "sim2"}) {
            PhoneAccountHandle h = new PhoneAccountHandle(new ComponentName("com.android.phone", "Sim"), id);
            telecom.registerPhoneAccount(PhoneAccount.builder(h, id)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(h, true);
            sims.add(h);
        }

        HomeActivity home = TestSupport.launch(HomeActivity.class);
        idle(100);
        // Home's first card starts CallActivity; dialScreen wraps that started activity in a
        // controller.
        row(home, R.id.recyclerView, 0).performClick();
        ActivityController<CallActivity> c = dialScreen(started(CallActivity.class));
        CallActivity a = c.get();
        // Choosing 卡2 stores simid 1, and every later call carries the second account handle.
        DialTest.inDialogs("卡2").performClick();
        assertEquals(1, (int) pref("simid", 0));

        paste(c, A + "\n" + B);
        // start returns the countdown dialog; its progress is the 1-based position over the list
        // size.
        View skip = start(c);
        assertEquals("正在准备拨打：" + A, text(skip, R.id.tv_phone_number));
        assertEquals("拨打进度：1/2", text(skip, R.id.tv_progress));
        // One second in, the countdown reads 00:1x. The notification repeats the number and the
        // same countdown, and it stays ongoing; no call has been placed yet.
        idle(1000);
        String left = text(skip, R.id.tv_time);
        assertTrue(left, left.startsWith("00:1"));
        assertEquals(Arrays.asList(A, "倒计时" + left), Arrays.asList(noticeTexts()));
        assertTrue((notice().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(nextCall());
        // Eleven more seconds, twelve in all, end the countdown and place the first call.
        idle(11000);
        Intent call = nextCall();
        assertEquals(A, number(call));
        assertEquals(sims.get(1), call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        // Ending the call removes the notification and opens the remark dialog. Its tv_ok saves
        // the remark and shows the countdown for the next number.
        answerAndHangUp(a);
        assertNull(notice());
        View remark = dialog();
        ((EditText) remark.findViewById(R.id.ed_input)).setText("没接");
        remark.findViewById(R.id.tv_ok).performClick();
        skip = dialog();
        assertEquals("拨打进度：2/2", text(skip, R.id.tv_progress));
        // tv_ok on the countdown dialog skips the wait and dials at once.
        skip.findViewById(R.id.tv_ok).performClick();
        assertEquals(B, number(nextCall()));

        answerAndHangUp(a);
        remark = dialog();
        // After the last number, the remark dialog's cancel button reads 拨打完毕. Tapping it ends the
        // run and turns the button back to 开始; the dialog that follows is confirmed to export.
        assertEquals("拨打完毕", text(remark, R.id.tv_cancel));
        remark.findViewById(R.id.tv_cancel).performClick();
        assertEquals("开始", text(a, R.id.tv_callphoneok));
        dialog().findViewById(R.id.tv_ok).performClick();

        // The sheet has a header row plus one row per number: number, remark and status in columns
        // 0 to 2, with column 4 non-empty.
        File xls = new File(Environment.getExternalStorageDirectory(), "自动拨打电话/自动拨打电话.xls");
        assertEquals("excel已导出至：" + xls.getPath(), DialTest.toast());
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("电话号码", sheet.getCell(0, 0).getContents());
        assertEquals(Arrays.asList(A, "没接", "已拨打"), Arrays.asList(sheet.getCell(0, 1).getContents(),
                sheet.getCell(1, 1).getContents(), sheet.getCell(2, 1).getContents()));
        assertTrue(sheet.getCell(4, 1).getContents().length() > 0);
        assertEquals(B, sheet.getCell(0, 2).getContents());
        book.close();

        // The history screen lists both calls in dialling order, B second.
        click(a, R.id.tv_histroy);
        PhoneLogActivity log = open(PhoneLogActivity.class);
        RecyclerView rv = log.findViewById(R.id.recycle_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(B, text(row(log, R.id.recycle_view, 1), R.id.tv_phone));
    }

    @Test
    public void notificationNextAndPrevKeepTheIndexInTheList() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        CallActivity a = c.get();
        paste(c, A + "\n" + B);
        // tv_ok skips the countdown, so A is dialled at once.
        start(c).findViewById(R.id.tv_ok).performClick();
        assertEquals(A, number(nextCall()));
        answerAndHangUp(a);
        // The first tv_ok closes the remark dialog, the second skips B's countdown.
        dialog().findViewById(R.id.tv_ok).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(B, number(nextCall()));

        // While B is off-hook, the notification's previous action is tapped. Once the call ends,
        // the remark is dismissed with tv_cancel, the countdown shows 3/3, and A is dialled again
        // after twelve seconds.
        callState(a, TelephonyManager.CALL_STATE_OFFHOOK);
        DialTest.tapNotice("com.example.musicplayer.prv", 3);
        assertEquals("上一个", DialTest.toast());
        callState(a, TelephonyManager.CALL_STATE_IDLE);
        dialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("拨打进度：3/3", text(dialog(), R.id.tv_progress));
        idle(12000);
        assertEquals(A, number(nextCall()));

        // The next action on the last entry makes the remark dialog offer 拨打完毕, and tapping it
        // stops the run.
        callState(a, TelephonyManager.CALL_STATE_OFFHOOK);
        DialTest.tapNotice("com.example.musicplayer.next", 6);
        assertEquals("下一个", DialTest.toast());
        callState(a, TelephonyManager.CALL_STATE_IDLE);
        View remark = dialog();
        assertEquals("拨打完毕", text(remark, R.id.tv_cancel));
        remark.findViewById(R.id.tv_cancel).performClick();
        assertEquals("开始", text(a, R.id.tv_callphoneok));

        // A call that rings and ends after the run opens no remark input, so it is not treated as
        // part of the run.
        callState(a, TelephonyManager.CALL_STATE_RINGING);
        callState(a, TelephonyManager.CALL_STATE_IDLE);
        assertNull(dialog().findViewById(R.id.ed_input));
        // After tv_clear and another finished call, no call is placed even after thirteen seconds.
        click(a, R.id.tv_clear);
        answerAndHangUp(a);
        idle(13000);
        assertNull(nextCall());
    }

    /** The java.util.Timer threads alive now. */
    private static Set<Thread> timers() {
        // Timer threads are recognised by the "Timer-" name prefix. Comparing the sets taken
        // before and after an event isolates the threads that event started.
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    @Test
    public void autoHangUpEndsWithItsCallAndTheScreenStopsAtDestroy() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        CallActivity a = c.get();
        // cb_guaduan turns on auto hang-up for the run's calls.
        click(a, R.id.cb_guaduan);
        paste(c, A + "\n" + B);
        start(c).findViewById(R.id.tv_ok).performClick();
        assertEquals(A, number(nextCall()));
        Set<Thread> before = timers();
        // Going off-hook with auto hang-up on starts exactly one new timer thread.
        callState(a, TelephonyManager.CALL_STATE_OFFHOOK);
        Set<Thread> hangUp = timers();
        hangUp.removeAll(before);
        assertEquals(1, hangUp.size());
        // When the call goes idle, that timer thread must end within two seconds.
        callState(a, TelephonyManager.CALL_STATE_IDLE);
        Thread timer = hangUp.iterator().next();
        timer.join(2000);
        assertFalse(timer.isAlive());

        dialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("拨打进度：2/2", text(dialog(), R.id.tv_progress));
        // After destroy, the screen no longer listens to phone state (no event flags), and the
        // pending countdown never places a call.
        c.pause().stop().destroy();
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(0, shadowOf(tm).getEventFlags());
        idle(13000);
        assertNull(nextCall());
    }

    @Test
    public void wordFileNumbersJoinTheRun() throws Exception {
        vipUser();
        // A minimal .docx: a zip holding only word/document.xml, with one number per paragraph.
        File docx = new File(Environment.getExternalStorageDirectory(), "numbers.docx");
        docx.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document><w:body><w:p><w:r><w:t>" + A + "</w:t></w:r></w:p><w:p><w:r><w:t>" + B
                    + "</w:t></w:r></w:p></w:body></w:document>").getBytes("UTF-8"));
        }
        ActivityController<CallActivity> c = dialScreen();
        // cb_drphone shows the word import row.
        click(c.get(), R.id.cb_drphone);
        assertTrue(c.get().findViewById(R.id.ll_word).isShown());
        // The typed 10086 is dropped: after import the field is empty and the run covers only the
        // two numbers from the file.
        type(c.get(), R.id.et_phone, "10086");
        DialTest.pickFile(c, R.id.ll_word, docx);
        // The import is asynchronous, so the test waits until it has emptied the phone field.
        waitFor("word import", () -> "".equals(text(c.get(), R.id.et_phone)));
        View skip = start(c);
        assertEquals("正在准备拨打：" + A, text(skip, R.id.tv_phone_number));
        assertEquals("拨打进度：1/2", text(skip, R.id.tv_progress));
    }

    @Test
    public void repeatRunsTheListAgainWithTheGapAfterTheDelay() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        CallActivity a = c.get();
        // Repeat row 1 gives 2 times, gap row 1 gives 2 seconds, and delay row 3 gives 5 seconds,
        // as the labels below confirm.
        click(a, R.id.cb_repeatall);
        click(a, R.id.ll_callnum);
        row(open(CallNumActivity.class), R.id.recycle_num, 1).performClick();
        click(a, R.id.ll_calljge);
        pickTime(1);
        click(a, R.id.cb_timecall);
        click(a, R.id.ll_timing);
        pickTime(3);
        paste(c, A + "\n" + B);
        assertEquals(Arrays.asList("2次", "2秒", "5秒"), Arrays.asList(text(a, R.id.tv_repeattime),
                text(a, R.id.tv_jiangetime), text(a, R.id.tv_seletetime)));

        // Progress counts every pass: 2 numbers times 2 passes gives 1/4.
        assertEquals("拨打进度：1/4", text(start(c), R.id.tv_progress));
        // The first call waits for the 5-second delay: there is none at 4.5 s and one by 5.5 s.
        idle(4500);
        assertNull(nextCall());
        idle(1000);
        List<String> dialled = new ArrayList<>();
        dialled.add(number(nextCall()));
        answerAndHangUp(a);
        View remark = dialog();
        // After cb_close is ticked, the loop below needs no dialog taps between calls.
        remark.findViewById(R.id.cb_close).performClick();
        remark.findViewById(R.id.tv_cancel).performClick();
        // Between calls the 2-second gap applies: there is none at 1.5 s and one by 2.5 s.
        for (int i = 0; i < 3; i++) {
            idle(1500);
            assertNull(nextCall());
            idle(1000);
            dialled.add(number(nextCall()));
            answerAndHangUp(a);
        }
        assertEquals(Arrays.asList(A, B, A, B), dialled);
        assertEquals("开始", text(a, R.id.tv_callphoneok));
    }

    /** Ticks the row on the timing screen that the dial screen opened, and confirms. */
    private static void pickTime(int position) {
        // open returns the TimingActivity the dial screen started; tv_title_bar_right confirms the
        // ticked row.
        TimingActivity timing = open(TimingActivity.class);
        row(timing, R.id.recycle_time, position).findViewById(R.id.cb_select).performClick();
        click(timing, R.id.tv_title_bar_right);
    }

    @Test
    public void fixedStartTimeWaitsUntilThatMinute() throws Exception {
        vipUser();
        ActivityController<CallActivity> c = dialScreen();
        CallActivity a = c.get();
        click(a, R.id.cb_timecall);
        // ll_zdy opens a date picker and then a time picker. The target is three minutes ahead,
        // and idle(0) lets each click's queued work show the next dialog.
        click(a, R.id.ll_zdy);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        String label = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(at.getTime());
        // The chosen minute is shown and stored under dingshi_time in yyyy-MM-dd HH:mm form.
        assertEquals(label, text(a, R.id.tv_zdytime));
        assertEquals(label, SPUtils.getInstance().getString("dingshi_time"));

        type(a, R.id.et_phone, A);
        // Seconds are cleared because the pick is to the minute, so wait is the time in ms from
        // now until that minute starts, a little under three minutes.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long wait = at.getTimeInMillis() - System.currentTimeMillis();
        start(c);
        // There is no call three seconds before the minute, exactly one call within a second after
        // it, and no second call.
        idle(wait - 3000);
        assertNull(nextCall());
        idle(4000);
        assertEquals(A, number(nextCall()));
        assertNull(nextCall());
    }
}
