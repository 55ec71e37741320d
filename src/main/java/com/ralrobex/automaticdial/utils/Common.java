package com.ralrobex.automaticdial.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralrobex.automaticdial.R;

import java.util.Calendar;
import java.util.Locale;

public class Common {

    /**
     * Whether a SIM card is in the phone.
     */
    public static boolean ishasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Picks a start date and time and writes it into zdyTimeTv as "yyyy-MM-dd HH:mm", clearing the
     * delay shown in selectTimeTv. On the dial screen, which reads the start time from SPUtils, it
     * also stores it as "dingshi_time" and drops the delay "dingshi_yanchi".
     */
    public static void setTimerSelect(final Activity activity, final TextView zdyTimeTv, final TextView selectTimeTv) {
        if (activity == null) {
            return;
        }
        final Calendar now = Calendar.getInstance();
        DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        String time = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d",
                                year, month + 1, day, hour, minute);
                        zdyTimeTv.setText(time);
                        selectTimeTv.setText("");
                        if (isDialScreen(zdyTimeTv)) {
                            SPUtils.getInstance().put("dingshi_time", time);
                            SPUtils.getInstance().put("dingshi_yanchi", 0L);
                        }
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dateDialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        dateDialog.show();
    }

    /**
     * The dial screen is the one whose start button (tv_callphoneok) sits beside the auto hang-up
     * box (cb_guaduan); the SMS screen has no such box.
     */
    private static boolean isDialScreen(View view) {
        View parent = view;
        while (parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent.findViewById(R.id.tv_callphoneok) != null) {
                return parent.findViewById(R.id.cb_guaduan) != null;
            }
        }
        return false;
    }
}
