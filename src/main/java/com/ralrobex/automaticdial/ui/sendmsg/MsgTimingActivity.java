/*
 * Lets the user pick one of ten fixed durations, either for timed sending or for the gap between
 * sends, as chosen by the int extra "type" (0 means timed sending). getData builds the ten rows,
 * initViews binds them to a RecyclerView, and setListeners keeps at most one row flagged as
 * selected. Each check immediately saves the row's label and its length in milliseconds to the
 * "spnameuser" preferences. It uses the timed-send keys when type is 0 and the interval keys
 * otherwise. The title bar's confirm action only closes the screen.
 */
package com.ralrobex.automaticdial.ui.sendmsg;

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
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgTimingActivity extends BaseActivity {
    private RecyclerView mRecycleTime;
    private TimingAdapter adapter;
    //type 0为定时发送，其他为发送间隔
    private int type;

    @Override
    public int getContentViewId() {
        return R.layout.activity_timing;
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra defaults to 0, so the screen opens in timed-send mode unless the caller
        // passes another value; any non-zero value selects interval mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("定时发送");
        } else {
            setTitle("发送间隔");
        }
        getData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mRecycleTime = (RecyclerView) findViewById(R.id.recycle_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleTime.setLayoutManager(layoutManager);
        // The adapter is given listdata itself, and updateData passes the same list back after the
        // selection flags change.
        adapter = new TimingAdapter(R.layout.item_timing, listdata);
        mRecycleTime.setAdapter(adapter);
        setListeners();
    }

    private void setListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //获取其他控件
                CheckBox checkBox = (CheckBox) adapter.getViewByPosition(mRecycleTime, position, R.id.cb_select);
                switch (view.getId()) {
                    case R.id.cb_select:
                        // The checkbox has already toggled when the click arrives, so isChecked
                        // gives the new state: checked means this row was just selected.
                        if (checkBox.isChecked()) {//选中状态
                            // Clears every other row's flag so only the tapped row stays selected,
                            // making the list act as a single choice.
                            for (int i = 0; i < listdata.size(); i++) {
                                if (i == position) {//选中
                                    listdata.get(position).isSelete = true;
                                } else {
                                    listdata.get(i).isSelete = false;//不选中~
                                }
                            }
                            //刷新列表
                            updateData();
                            // Both the label, for example "1分钟", and its milliseconds, 60000 for
                            // position 3, are saved right away, so the choice is kept however the
                            // screen is left.
                            if (type == 0) {//0为定时发送
                                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejg", listdata.get(position).time);
                                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejglong", transTimes(position));
                            } else {//发送间隔设置
                                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjg", listdata.get(position).time);
                                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjglong", transTimes(position));
                            }
                        } else {//取消选中
                            try {
                                listdata.get(position).isSelete = false;
                                updateData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }
            }
        });
        // Saving already happens on each check, so the confirm action only closes the screen.
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rows in display order; an index here is the position passed to transTimes, so the order
     * built in getData must match its cases.
     */
    private List<TimingBean> listdata = new ArrayList<>();

    /**
     * Re-binds the adapter to listdata so the checkboxes reflect the updated isSelete flags.
     */
    private void updateData() {
        adapter.updateNewData(listdata);
    }

    /**
     * 把position转换成毫秒
     */
    private int transTimes(int position) {
        int time = 0;
        // Positions 0 to 9 map to the ten labels from getData, from 5 seconds (5000 ms) through 1
        // minute (60000 ms) to 1 hour (3600000 ms, well within int range); any other position
        // returns 0.
        switch (position) {
            case 0:
                time = 5000;
                break;
            case 1:
                time = 10000;
                break;
            case 2:
                time = 30000;
                break;
            case 3:
                time = 60000;
                break;
            case 4:
                time = 180000;
                break;
            case 5:
                time = 300000;
                break;
            case 6:
                time = 600000;
                break;
            case 7:
                time = 1200000;
                break;
            case 8:
                time = 1800000;
                break;
            case 9:
                time = 3600000;
                break;
            default:
                break;
        }
        return time;
    }

    /**
     * Adds ten rows from 5 seconds to 1 hour, all unselected, in the same order as the cases in
     * transTimes; adding or moving a row needs a matching case there.
     */
    private void getData() {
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


    /**
     * Reports this screen's foreground time to the analytics library together with the onPause
     * call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
