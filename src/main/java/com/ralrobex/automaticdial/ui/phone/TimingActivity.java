/*
 * Shows a fixed list of thirteen delays, from 1 second to 1 hour, and lets the user pick one of
 * them either for scheduled dialing or for the interval between calls, as chosen by the intent
 * extra "type". getData fills listdata in label order and the adapter shows that same list.
 * transTimes turns a row position into milliseconds, so both must keep the same order. Each tick
 * at once saves the label and the milliseconds to SharedPreferencesUtils and SPUtils under keys
 * picked by type, and the confirm button in the title bar only closes the screen.
 */
package com.ralrobex.automaticdial.ui.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.TimingAdapter;
import com.ralrobex.automaticdial.bean.TimingBean;
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间   定时拨打
 */

public class TimingActivity extends BaseActivity {

    private RecyclerView mRecycleTime;
    private TimingAdapter adapter;
    /**
     * Backing list shared by getData, the adapter and the click listener; row i here is case i in
     * transTimes.
     */
    private List<TimingBean> listdata=new ArrayList<>();
    /**
     * Any value other than 0 takes the interval branch everywhere below.
     */
    private int type;//传递过来的是定时拨打还是拨打间隔   0定时，1拨打间隔

    @Override
    public int getContentViewId() {
        return R.layout.activity_timing;
    }

    @Override
    public void initData() {
        super.initData();
        // Defaults to 0 when the extra is missing, so the screen falls back to scheduled dialing.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("定时拨打");
        } else {
            setTitle("拨打间隔");
        }
        getData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mRecycleTime = (RecyclerView) findViewById(R.id.recycle_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleTime.setLayoutManager(layoutManager);
        // The adapter is built over the listdata instance itself, which getData fills with the
        // thirteen rows.
        adapter = new TimingAdapter(R.layout.item_timing, listdata);
        mRecycleTime.setAdapter(adapter);
        setListeners();
    }

    private void setListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The check box is looked up from the row, and its state after the tap decides
                // between selecting and clearing.
                CheckBox   checkBox = (CheckBox) adapter.getViewByPosition(mRecycleTime, position, R.id.cb_select);
                switch (view.getId()) {
                    case R.id.cb_select:
                        if (checkBox.isChecked()) {
                            // Single choice: the tapped row is flagged and every other row
                            // cleared, so at most one delay stays selected.
                            for (int i = 0; i < listdata.size(); i++) {
                                if (i == position) {
                                    listdata.get(position).isSelete = true;
                                } else {
                                    listdata.get(i).isSelete = false;
                                }
                            }
                            updateData();
                            if (type == 0) {
                                // Scheduled-dialing keys get the label text, the milliseconds as
                                // int, and the same milliseconds as long in SPUtils; e.g. row 3
                                // stores "5秒", 5000 and 5000L.
                                SharedPreferencesUtils.setParam("spnameuser", "callphone_timejg", listdata.get(position).time);
                                SharedPreferencesUtils.setParam("spnameuser", "callphone_timejglong", transTimes(position));
                                SPUtils.getInstance().put("dingshi_yanchi", (long) transTimes(position));
                                // dingshi_time is reset to an empty string whenever a new
                                // scheduled delay is picked.
                                SPUtils.getInstance().put("dingshi_time", "");

                            } else {
                                // Interval keys are filled the same way as the scheduled branch,
                                // but with no extra reset.
                                SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjg", listdata.get(position).time);
                                SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjglong", transTimes(position));
                                SPUtils.getInstance().put("chongfu_jiange", (long) transTimes(position));
                            }


                        } else {
                            try {
                                // Unticking only clears the flag; values already written to
                                // preferences stay as they were.
                                listdata.get(position).isSelete = false;
                                updateData();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;

                }
            }
        });

        // Saving already happened on each tick, so the confirm button just closes the screen.
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Hands the whole list back to the adapter so every row redraws from its flag.
     */
    private void updateData() {
        adapter.updateNewData(listdata);
    }

    /**
     * Maps a row position to milliseconds, e.g. position 7 gives 1*1000*60*3 = 180000 (3 minutes);
     * positions outside 0 to 12 match no case and return 0.
     */
    private int transTimes(int position) {
        int time = 0;
        switch (position) {
            case 0:
                time = 1 * 1000;
                break;
            case 1:
                time = 1 * 1000 * 2;
                break;
            case 2:
                time = 1 * 1000 * 3;
                break;
            case 3:
                time = 1 * 1000 * 5;
                break;
            case 4:
                time = 1 * 1000 * 10;
                break;
            case 5:
                time = 1*1000*30;
                break;
            case 6:
                time = 1 * 1000 * 60;
                break;
            case 7:
                time = 1 * 1000 * 60 * 3;
                break;
            case 8:
                time = 1 * 1000 * 60 * 5;
                break;
            case 9:
                time = 1 * 1000 * 60 * 10;
                break;
            case 10:
                time = 1 * 1000 * 60 * 20;
                break;
            case 11:
                time = 1 * 1000 * 60 * 30;
                break;
            case 12:
                time = 1 * 1000 * 60 * 60;
                break;
        }

        return time;
    }

    /**
     * Builds the thirteen rows in the order transTimes expects, all unselected, so no delay shows
     * as picked on entry even if one was saved before.
     */
    private void getData() {
        TimingBean  timingBeannew = new TimingBean();
        timingBeannew.time = "1秒";
        timingBeannew.isSelete = false;
        listdata.add(timingBeannew);
        TimingBean  timingBeannew1 = new TimingBean();
        timingBeannew1.time = "2秒";
        timingBeannew1.isSelete = false;
        listdata.add(timingBeannew1);
        TimingBean timingBeannew2 = new TimingBean();
        timingBeannew2.time = "3秒";
        timingBeannew2.isSelete = false;
        listdata.add(timingBeannew2);
        TimingBean timingBean = new TimingBean();
        timingBean.time = "5秒";
        timingBean.isSelete = false;
        listdata.add(timingBean);
        TimingBean timingBean1 = new TimingBean();
        timingBean1.time = "10秒";
        timingBean1.isSelete = false;
        listdata.add(timingBean1);
        TimingBean timingBean2 = new TimingBean();
        timingBean2.time = "30秒";
        timingBean2.isSelete = false;
        listdata.add(timingBean2);
        TimingBean timingBean3 = new TimingBean();
        timingBean3.time = "1分钟";
        timingBean3.isSelete = false;
        listdata.add(timingBean3);
        TimingBean timingBean4 = new TimingBean();
        timingBean4.time = "3分钟";
        timingBean4.isSelete = false;
        listdata.add(timingBean4);
        TimingBean timingBean5 = new TimingBean();
        timingBean5.time = "5分钟";
        timingBean5.isSelete = false;
        listdata.add(timingBean5);
        TimingBean timingBean6 = new TimingBean();
        timingBean6.time = "10分钟";
        timingBean6.isSelete = false;
        listdata.add(timingBean6);
        TimingBean timingBean7 = new TimingBean();
        timingBean7.time = "20分钟";
        timingBean7.isSelete = false;
        listdata.add(timingBean7);
        TimingBean timingBean8 = new TimingBean();
        timingBean8.time = "30分钟";
        timingBean8.isSelete = false;
        listdata.add(timingBean8);
        TimingBean timingBean9 = new TimingBean();
        timingBean9.time = "1小时";
        timingBean9.isSelete = false;
        listdata.add(timingBean9);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page start to the Umeng analytics SDK; it is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
