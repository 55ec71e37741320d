/*
 * Lets the user pick how many times a message is sent, saves the choice to the "spnameuser" shared
 * preferences, then closes the screen. initData fills a fixed list of 50 count labels. Through
 * getZdyData it also fills a 300-entry list, which feeds a bottom-sheet number picker built in
 * loadmodelDialog. initViews shows the 50 labels in a RecyclerView: tapping a row saves its count,
 * while the title bar's custom action opens the picker, whose confirm button saves the picked
 * count. Both paths write the same two keys, an int count under "sendmsg_cfnums" and the displayed
 * label under "sendmsg_cftxtnums", then finish the activity.
 */
package com.ralrobex.automaticdial.ui.sendmsg;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.CallNumAdapter;
import com.ralrobex.automaticdial.utils.CollectionUtil;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.weight.NumberPickerView;
import com.ralrobex.automaticdial.weight.wheelview.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageNumActivity extends BaseActivity {
    private RecyclerView recycle_num;
    private CallNumAdapter adapter;

    /**
     * Labels for the list rows, "1次" to "50次"; a row's position indexes this list, and transNums
     * turns that same position into the stored count.
     */
    private List<String> listdata = new ArrayList<>();
    /**
     * Labels for the custom picker, "1次" to "300次", filled by getZdyData; entry i reads i+1, which
     * the confirm button relies on when it stores the picker value plus one.
     */
    private List<String> listzdy = new ArrayList<>();


    @Override
    public int getContentViewId() {
        return R.layout.activity_callnum;
    }

    @Override
    public void initData() {
        setTitle("发送次数");
        // Labels are added in ascending order so the label at index i names the count i+1 that
        // transNums returns for position i.
        listdata.add("1次");
        listdata.add("2次");
        listdata.add("3次");
        listdata.add("4次");
        listdata.add("5次");
        listdata.add("6次");
        listdata.add("7次");
        listdata.add("8次");
        listdata.add("9次");
        listdata.add("10次");
        listdata.add("11次");
        listdata.add("12次");
        listdata.add("13次");
        listdata.add("14次");
        listdata.add("15次");
        listdata.add("16次");
        listdata.add("17次");
        listdata.add("18次");
        listdata.add("19次");
        listdata.add("20次");
        listdata.add("21次");
        listdata.add("22次");
        listdata.add("23次");
        listdata.add("24次");
        listdata.add("25次");
        listdata.add("26次");
        listdata.add("27次");
        listdata.add("28次");
        listdata.add("29次");
        listdata.add("30次");
        listdata.add("31次");
        listdata.add("32次");
        listdata.add("33次");
        listdata.add("34次");
        listdata.add("35次");
        listdata.add("36次");
        listdata.add("37次");
        listdata.add("38次");
        listdata.add("39次");
        listdata.add("40次");
        listdata.add("41次");
        listdata.add("42次");
        listdata.add("43次");
        listdata.add("44次");
        listdata.add("45次");
        listdata.add("46次");
        listdata.add("47次");
        listdata.add("48次");
        listdata.add("49次");
        listdata.add("50次");
        // This also builds modelDialog, which the title bar action set up in initViews shows on
        // click, so the dialog has to exist before the user can tap that action.
        getZdyData();

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recycle_num = (RecyclerView) findViewById(R.id.recycle_num);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycle_num.setLayoutManager(layoutManager);
        // The adapter is given listdata itself, so the rows it shows are the labels added in
        // initData.
        adapter = new CallNumAdapter(R.layout.item_timing, listdata);

        recycle_num.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the numeric count for the tapped row next to its label, then closes; for
                // example position 4 stores 5 and "5次".
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfnums", transNums(position));
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cftxtnums", listdata.get(position));
                finish();
            }
        });
        // Opens the picker for counts beyond the fixed list, up to 300.
        getTitleBar().setRightText("自定义", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelDialog.show();
            }
        });
    }


    /**
     * Maps a row position to the send count by adding one for positions 0 to 49 (position 0 gives
     * 1, position 49 gives 50); any other position falls to the default branch and returns 0.
     */
    private int transNums(int position) {
        int time = 0;
        switch (position) {
            case 0:
                time = 1;
                break;
            case 1:
                time = 2;
                break;
            case 2:
                time = 3;
                break;
            case 3:
                time = 4;
                break;
            case 4:
                time = 5;
                break;
            case 5:
                time = 6;
                break;
            case 6:
                time = 7;
                break;
            case 7:
                time = 8;
                break;
            case 8:
                time = 9;
                break;
            case 9:
                time = 10;
                break;
            case 10:
                time = 11;
                break;
            case 11:
                time = 12;
                break;
            case 12:
                time = 13;
                break;
            case 13:
                time = 14;
                break;
            case 14:
                time = 15;
                break;
            case 15:
                time = 16;
                break;
            case 16:
                time = 17;
                break;
            case 17:
                time = 18;
                break;
            case 18:
                time = 19;
                break;
            case 19:
                time = 20;
                break;
            case 20:
                time = 21;
                break;
            case 21:
                time = 22;
                break;
            case 22:
                time = 23;
                break;
            case 23:
                time = 24;
                break;
            case 24:
                time = 25;
                break;
            case 25:
                time = 26;
                break;
            case 26:
                time = 27;
                break;
            case 27:
                time = 28;
                break;
            case 28:
                time = 29;
                break;
            case 29:
                time = 30;
                break;
            case 30:
                time = 31;
                break;
            case 31:
                time = 32;
                break;
            case 32:
                time = 33;
                break;
            case 33:
                time = 34;
                break;
            case 34:
                time = 35;
                break;
            case 35:
                time = 36;
                break;
            case 36:
                time = 37;
                break;
            case 37:
                time = 38;
                break;
            case 38:
                time = 39;
                break;
            case 39:
                time = 40;
                break;
            case 40:
                time = 41;
                break;
            case 41:
                time = 42;
                break;
            case 42:
                time = 43;
                break;
            case 43:
                time = 44;
                break;
            case 44:
                time = 45;
                break;
            case 45:
                time = 46;
                break;
            case 46:
                time = 47;
                break;
            case 47:
                time = 48;
                break;
            case 48:
                time = 49;
                break;
            case 49:
                time = 50;
                break;
            default:
                break;
        }
        return time;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below so the analytics library can measure
        // how long this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Bottom sheet holding the custom count picker; created once in loadmodelDialog and shown
     * again on each tap of the title bar action.
     */
    private BottomDialog modelDialog;


    /**
     * Inflates the dialog layout, fills the picker from listzdy, wires the cancel and confirm
     * buttons and stretches the window along the bottom of the screen; because it reads listzdy,
     * it must run after that list is filled, which getZdyData ensures.
     */
    private void loadmodelDialog() {
        modelDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
        View inflate_dw = LayoutInflater.from(this).inflate(R.layout.layout_dialog_release_zone, null);
        final NumberPickerView picker_sex = (NumberPickerView) inflate_dw.findViewById(R.id.picker_choose);
        // The confirm button reads listzdy.get(value) for the label, treating the picker value as
        // an index into the same list shown here.
        picker_sex.refreshByNewDisplayedValues(CollectionUtil.convertStringToArray(listzdy));
        picker_sex.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                picker.getDisplayedValues();
            }
        });

        //取消
        TextView tv_undo = (TextView) inflate_dw.findViewById(R.id.tv_undo);
        //确定
        TextView tv_sure = (TextView) inflate_dw.findViewById(R.id.tv_sure);
        tv_undo.setVisibility(View.VISIBLE);
        tv_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modelDialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores value + 1 as the count: because listzdy's entry i reads i+1, value 0
                // stores 1 here and "1次" under the label key, so both keys stay in step and match
                // what a list row would store.
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfnums", picker_sex.getValue() + 1);
                //发送文字
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cftxtnums", listzdy.get(picker_sex.getValue()));
                // Dismisses the dialog before finishing so its window is not left attached to a
                // closing activity.
                modelDialog.dismiss();
                finish();
            }
        });
        modelDialog.setContentView(inflate_dw);
        // 获取对话框当前的参数值
        Window dialogWindow = modelDialog.getWindow();
        // Anchors the dialog to the bottom edge and sets its width to the full display width, so
        // it shows as a sheet spanning the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
    }

    /**
     * Builds the picker labels 1 to 300 and only then creates the dialog, since loadmodelDialog
     * hands this list to the picker while building it.
     */
    private void getZdyData() {
        for (int i = 0; i < 300; i++) {
            int nub = i + 1;
            listzdy.add(nub + "次");
        }
        loadmodelDialog();
    }
}
