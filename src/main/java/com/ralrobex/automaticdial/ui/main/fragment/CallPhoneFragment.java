/*
 * Collects phone numbers from typed input, preference keys filled by other screens, pasted text
 * and a picked word, excel or txt file, then dials them one at a time. A tap on the start view
 * checks login and SIM presence and moves the numbers into the listphone queue. It then dials the
 * head at once, arms an AlarmManager broadcast after a delay, or starts a repeat broadcast. The
 * PhoneStateListener registered in initViews drives the rest: when the line goes idle it dials the
 * next number, re-arms the alarm or runs another repeat, and when the line goes off-hook it may
 * schedule a delayed hang-up. State is shared through fields (listphone, listTxt, delayTimelong,
 * delayCflong, callCfnums, simid), static flags on App and keys in the "spnameuser" preferences,
 * which onResume reads back when the user returns from the other screens.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callenix.library.base.BaseMvpFragment;
import com.callenix.library.utils.L;
import com.stx.xhb.xbanner.XBanner;
import com.ralrobex.automaticdial.App;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.JCGuidBean;
import com.ralrobex.automaticdial.bean.MainBannerBean;
import com.ralrobex.automaticdial.ui.login.view.LoginActivity;
import com.ralrobex.automaticdial.ui.main.JiaocActivity;
import com.ralrobex.automaticdial.ui.main.ZhanTieActivity;
import com.ralrobex.automaticdial.ui.main.contract.MainContract;
import com.ralrobex.automaticdial.ui.main.presenter.MainPresenter;
import com.ralrobex.automaticdial.ui.mine.view.PhoneLogActivity;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.ui.phone.CallNumActivity;
import com.ralrobex.automaticdial.ui.phone.MailListActivity;
import com.ralrobex.automaticdial.ui.phone.MailListSingleActivity;
import com.ralrobex.automaticdial.ui.phone.TimingActivity;
import com.ralrobex.automaticdial.utils.CallUtils;
import com.ralrobex.automaticdial.utils.Common;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.FileReadUtils;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.utils.SimUtils;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every control and as the MainContract view that receives the
 * guide and banner results from MainPresenter.
 */
public class CallPhoneFragment extends BaseMvpFragment<MainPresenter> implements View.OnClickListener, MainContract.View {

    /**
     * Import panel, shown while mDrphoneCb is checked; the status labels next to it report how
     * many numbers came from the contact list, a file or a paste.
     */
    private LinearLayout mDrphoneLl;
    private CheckBox mDrphoneCb;
    private EditText mPhoneEt;
    private TextView mDaorutxlTv;
    private TextView mIstxlphoneTv;
    private TextView mIsdzbgphoneTv;
    private TextView mIstxtphoneTv;

    /**
     * Timed-call panel, toggled by mTimecallCb; mZdytimeTv holds a "yyyy-MM-dd HH:mm" moment that
     * transZdyTime turns into a delay, and mSeletetimeTv shows the stored interval text.
     */
    private LinearLayout mTimecallLl;
    private CheckBox mTimecallCb;
    private TextView mSeletetimeTv;
    private TextView mZdytimeTv;

    /**
     * Repeat panel, toggled by mRepeatallCb; its labels show the stored repeat count and gap that
     * onResume reads back.
     */
    private LinearLayout mRepeatcallLl;
    private CheckBox mRepeatallCb;
    private TextView mRepeattimeTv;
    private TextView mJiangetimeTv;

    /**
     * Toggles App.isGuaDuan, which the OFFHOOK handler reads to schedule a hang-up.
     */
    private CheckBox mGuaduanCb;

    /**
     * Serves both as the start button and as a status label that is reset once the queue is empty.
     */
    private TextView mCallphoneokTv;

    private LinearLayout mTxldrLl;
    private LinearLayout mDzbgdrLl;
    private LinearLayout mTxtdrLl;
    private LinearLayout mTimingLl;
    private LinearLayout mZdyLl;
    private LinearLayout mCallnumLl;
    private LinearLayout mCalljgeLl;

    /**
     * The three picker request codes (this one, REQUEST_CODE_XLS and
     * FilePickerConst.REQUEST_CODE_DOC) are the cases of onActivityResult, so each must differ
     * from the others.
     */
    private static final int CUSTOM_REQUEST_CODE = 532;
    /**
     * Paths of the last picked files, handed back to the picker as its preselection; the picker is
     * limited to one file, so only the first entry is read.
     */
    private ArrayList<String> docPaths = new ArrayList<>();
    private ArrayList<String> xlsPaths = new ArrayList<>();
    private ArrayList<String> txtPaths = new ArrayList<>();
    private final int REQUEST_CODE_XLS = 1096;

    /**
     * listTxt stages numbers from a file or a paste until the start tap; listphone is the dial
     * queue, whose head is dialled and then removed.
     */
    private List<String> listTxt = new ArrayList<>();
    private List<String> listphone = new ArrayList<>();

    private boolean islogin; //是否登陆
    private int isshok; //是否展示购买按钮
    /**
     * Milliseconds until the next timed call; zero means no timed calling, so the start tap and
     * the IDLE handler skip the alarm.
     */
    private long delayTimelong = 0; //打电话的时间间隔
    /**
     * Gap between repeats in milliseconds; zero makes a repeat broadcast dial straight away
     * instead of arming an alarm.
     */
    private long delayCflong = 0; //重播的时间间隔
    private int isvip; //是否是vip
    /**
     * Actions of the private broadcasts; the same strings build the receiver filter and the
     * Intents sent, so they must stay equal.
     */
    private String TIMINGCALL = "timing_call"; //定时打电话事件
    private String TIMINGCALLCF = "timing_call_repeat";//重播打电话事件
    /**
     * Repeats left; repeatCall decrements it and stores it under "callphone_cfnums", and onResume
     * reloads it.
     */
    private int callCfnums = 0; //重播的次数
    /**
     * Index into the list of call-capable phone accounts used by call() when both SIM slots report
     * state 5.
     */
    private int simid = 0; //卡的序号 0 为 第一张卡，1为第二张卡

    private TextView tv_zhant;
    private TextView tv_have_word;
    private TextView tv_have_wordmDaorutxlTv;
    private LinearLayout ll_word;
    private ImageView tv_jiaoc;
    private ImageView tv_histroy;
    private ImageView ll_bannerbg;
    private LinearLayout ll_zhant;
    private XBanner xbanner ;
    private TextView tv_iszhantie;

    private CheckBox cb_bbtguaduan ;
    private Handler guaduanHandler = new Handler(); //自动挂断


    /**
     * Layout inflated by the base fragment before initViews runs.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_call_phone;
    }

    /**
     * Requests the tutorial guide; the result reaches getJCGuidSuccess, which fills listjc for the
     * tutorial screen.
     */
    @Override
    public void loadData() {
        super.loadData();

        //获取引导
        HashMap<String,Object> map = new HashMap<>();
        getPresenter().doJcGuid(map, "http://api.example/api/user/getGuide");

    }

    /**
     * Each picker result copies the chosen paths and starts DownTask with a type tag and the first
     * path; the tag picks the reader in doInBackground, and the showLoading here is paired with
     * hideLoading in onPostExecute.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FilePickerConst.REQUEST_CODE_DOC: //doc文件
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> dataList = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS);


                    if (dataList != null) {
                        docPaths = new ArrayList<>();
                        docPaths.addAll(dataList);
                        showLoading();
                        new DownTask().execute("word", docPaths.get(0));
                    }

                }
                break;

            case CUSTOM_REQUEST_CODE: //自定义
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> dataList = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS);

                    if (dataList != null) {
                        txtPaths = new ArrayList<>();
                        txtPaths.addAll(dataList);
                        showLoading();
                        new DownTask().execute("txt", txtPaths.get(0));
                    }
                }
                break;

            case REQUEST_CODE_XLS: //excel表格
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> dataList = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS);


                    if (dataList != null) {
                        xlsPaths = new ArrayList<>();
                        xlsPaths.addAll(dataList);
                        showLoading();
                        new DownTask().execute("excel", xlsPaths.get(0));
                    }

                }


                break;

        }
    }

    /**
     * Dispatches every registered view by id; the start-button case holds the whole dialling
     * setup.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // History is only opened when the stored login flag is true; otherwise the login
            // screen opens instead.
            case R.id.tv_histroy:
                //获取用户登陆状态
                islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                if(islogin) {
                    Intent intent = new Intent(getContext(), PhoneLogActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.tv_jiaoc:
                // listjc is empty here if the guide request has not returned yet.
                Intent intent = new Intent(getContext(), JiaocActivity.class);
                intent.putExtra("listjc", (Serializable) listjc);
                getContext().startActivity(intent);
                break;

            case R.id.tv_daorutxl:  //导入通讯录

                // Starts the single-choice contact screen; numbers it stores are read from
                // "callphone_list" in onResume.
                startActivity(new Intent(getActivity(), MailListSingleActivity.class));


                break;
            case R.id.cb_drphone:  //导入电话号码
                // Unchecking wipes every imported source (label, paste label, stored list and
                // listTxt) so none of them is dialled by the next start tap.
                if (mDrphoneCb.isChecked()) {
                    mDrphoneLl.setVisibility(View.VISIBLE);
                } else {
                    mDrphoneLl.setVisibility(View.GONE);
                    mIstxlphoneTv.setText("");
                    tv_iszhantie.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
                    listTxt.clear();
                }
                break;
            case R.id.ll_txldr:
                startActivity(new Intent(getActivity(), MailListActivity.class));
                break;
            case R.id.ll_dzbgdr:
                // Excel picker: one file at most, only the "xls" extension is offered, and the
                // result returns under REQUEST_CODE_XLS.
                String[] excel = {"xls"}; //自定义文件类型，传递后缀名即可
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("excel表格", excel, R.drawable.icon_file_xls)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, REQUEST_CODE_XLS);

                break;

            case R.id.ll_word: //导入word文档
                // Word picker: only "docx" files, returned under FilePickerConst.REQUEST_CODE_DOC.
                String[] word = {"docx"};
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("word文档", word, R.drawable.icon_file_unknown)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, FilePickerConst.REQUEST_CODE_DOC);
                break;
            case R.id.ll_txtdr: //导入txt文档
                //自定义文件
                String[] txt = {"txt"}; //自定义文件类型，传递后缀名即可
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("txt文档", txt, R.drawable.icon_file_unknown)
                        .setSelectedFiles(txtPaths)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, CUSTOM_REQUEST_CODE);

                break;
            case R.id.ll_zhant:  //粘贴
                // The paste screen's text is read from "callphone_ztdata" in onResume and parsed
                // by getZhantData.
                startActivity(new Intent(getActivity(), ZhanTieActivity.class));
                break;
            case R.id.cb_timecall: //定时拨打
                // Unchecking also blanks both time labels, so a later start tap finds mZdytimeTv
                // empty and skips transZdyTime.
                if (mTimecallCb.isChecked()) {
                    mTimecallLl.setVisibility(View.VISIBLE);
                } else {
                    mTimecallLl.setVisibility(View.GONE);
                    mSeletetimeTv.setText("");
                    mZdytimeTv.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_timejg", "");
                    // Resetting delayTimelong, and the stored value onResume reads back, stops the
                    // IDLE handler from arming further timed calls.
                    delayTimelong = 0;
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_timejglong", 0);
                }
                break;
            case R.id.ll_timing:
                // Type 0 opens the shared timing screen for the call interval; type 1 below opens
                // it for the repeat gap.
                Intent timingIntent = new Intent(getActivity(), TimingActivity.class);
                timingIntent.putExtra("type", 0);
                startActivity(timingIntent);
                break;

            case R.id.ll_zdy:
                // Lets the user pick a custom moment; both time labels are passed in so the choice
                // can be shown in them.
                Common.setTimerSelect(getActivity(), mZdytimeTv, mSeletetimeTv);
                break;
            case R.id.cb_repeatall:
                // Unchecking blanks the labels and both stored texts along with the count and gap.
                if (mRepeatallCb.isChecked()) {
                    mRepeatcallLl.setVisibility(View.VISIBLE);
                } else {
                    mRepeatcallLl.setVisibility(View.GONE);
                    mRepeattimeTv.setText("");
                    mJiangetimeTv.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_cftxtnums", "");
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjg", "");
                    // The count and gap go too, in memory and in the values onResume reads back,
                    // so the IDLE handler no longer redials.
                    callCfnums = 0;
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_cfnums", 0);
                    delayCflong = 0;
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_cfjglong", 0);
                }
                break;
            case R.id.ll_callnum:
                startActivity(new Intent(getActivity(), CallNumActivity.class));
                break;
            case R.id.ll_calljge:
                Intent intervalIntent = new Intent(getActivity(), TimingActivity.class);
                intervalIntent.putExtra("type", 1);
                startActivity(intervalIntent);
                break;
            case R.id.cb_guaduan:  //主动挂端
                if (mGuaduanCb.isChecked()) {
                    // Read when a call goes off-hook; true schedules a hang-up 150000 ms (150 s)
                    // later.
                    App.isGuaDuan = true;
                } else {
                    App.isGuaDuan = false;
                }
                break;

            case R.id.cb_bbtguaduan:  //主动挂端
                // Read when a call goes off-hook; true schedules a hang-up 100000 ms (100 s)
                // later.
                if (cb_bbtguaduan.isChecked()) {
                    App.isBBTGuaDuan = true;
                } else {
                    App.isBBTGuaDuan = false;
                }
                break;


            // Start tap: checks the stored login flag, then that a SIM card is present, then
            // builds listphone and starts dialling by one of three routes.
            case R.id.tv_callphoneok:
                islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                if(!islogin) {
                    DialogUtil.promptDialog(getContext(), "温馨提示", "对不起，请先登陆").show();

                } else {

                    //判断手机有没有sim卡存在
                    boolean hasSimCard = Common.ishasSimCard(getActivity());
                    if(hasSimCard) {

                        //1.变量的定义
                        //是否展示购买
                        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
                        //是否登陆
                        islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                        //是否是vip 1 是，0 不是
                        isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);

                        isvip = 1;
                        //试用次数
                        int trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
                        // Holds a JSON array of number strings stored by the contact, import or
                        // single-choice screens.
                        String array = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_list", "");

                        try {
                            // With no stored list, or an empty one ("[]"), a typed number is
                            // wrapped as a one-element JSON array so it takes the same path as
                            // imported numbers.
                            if (TextUtils.isEmpty(array) || "[]".equals(array)) {
                                JSONArray jsonArray = new JSONArray();
                                array = "";
                                if (!TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                                    jsonArray.put(0, mPhoneEt.getText().toString());
                                    array = jsonArray.toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The three branches (isshok zero, vip, trial) run the same dial sequence,
                        // so a change to it must be made in all three.
                        if (isshok == 0) { //不展示购买时直接拨打

                            // Nothing to dial when neither the stored array nor listTxt has
                            // numbers.
                            if (TextUtils.isEmpty(array) && listTxt.size() == 0) {
                                showToastMsg("请选择要拨打的手机号码");
                            } else {
                                showToastMsg("你已经点击了拨打按钮");
                                //开始获取数据，检查数据
                                mCallphoneokTv.setText("正在拨号");
                                // File or pasted numbers win over the stored array; listTxt is
                                // cleared after the move so a second tap does not add them again,
                                // while listphone keeps any numbers still queued.
                                if (listTxt.size() > 0) {
                                    listphone.addAll(listTxt);
                                    listTxt.clear();
                                } else {
                                    //说明用户导入手机号码
                                    try {
                                        // For example, a stored array of two numbers appends both
                                        // to listphone and sets App.isBatch true; the stored key
                                        // is then blanked so the next tap does not reuse it.
                                        JSONArray jsonArray = new JSONArray(array);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            listphone.add(jsonArray.getString(i));
                                        }
                                        SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
                                        if (listphone.size() > 1) { //说明是批量号码
                                            App.isBatch = true;
                                        } else {
                                            App.isBatch = false;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A custom moment overrides the stored interval: a time 30 minutes
                                // ahead sets delayTimelong to 1800000.
                                if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {
                                    transZdyTime();
                                }
                                // Precedence is repeat first, then timed calling, then an
                                // immediate dial of the queue head.
                                if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                    repeatCall();
                                } else {
                                    if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                        timingCall(delayTimelong);
                                    } else {
                                        // Both branches dial the head the same way and differ only
                                        // in App.isBatch, which is true when more than one number
                                        // is queued.
                                        if (listphone.size() > 1) {
                                            App.isBatch = true;
                                            callPhone(listphone.get(0));
                                            listphone.remove(0);
                                        } else {
                                            App.isBatch = false;
                                            callPhone(listphone.get(0));
                                            listphone.remove(0);
                                        }
                                    }
                                }

                            }
                        } else {
                            //是vip
                            if (isvip == 1) {

                                // Same sequence as the isshok-zero branch, for vip users.
                                if (TextUtils.isEmpty(array) && listTxt.size() == 0) {
                                    showToastMsg("请选择要拨打的手机号码");
                                } else {
                                    showToastMsg("你已经点击了拨打按钮");
                                    //开始获取数据，检查数据
                                    mCallphoneokTv.setText("正在拨号");
                                    if (listTxt.size() > 0) {
                                        listphone.addAll(listTxt);
                                        listTxt.clear();
                                    } else {
                                        //说明用户导入手机号码
                                        try {
                                            JSONArray jsonArray = new JSONArray(array);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                listphone.add(jsonArray.getString(i));
                                            }

                                            SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
                                            if (listphone.size() > 1) { //说明是批量号码
                                                App.isBatch = true;
                                            } else {
                                                App.isBatch = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {
                                        transZdyTime();
                                    }
                                    if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                        repeatCall();
                                    } else {
                                        if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                            timingCall(delayTimelong);
                                        } else {
                                            if (listphone.size() > 1) {
                                                App.isBatch = true;
                                                callPhone(listphone.get(0));
                                                listphone.remove(0);
                                            } else {
                                                App.isBatch = false;
                                                callPhone(listphone.get(0));
                                                listphone.remove(0);
                                            }
                                        }
                                    }
                                }
                            } else {

                                //不是vip
                                if (trynum > 0) { //判断用户试用次数是否大于0
                                    // The decremented count is stored before the numbers are
                                    // checked.
                                    trynum--;
                                    //表示用户试用一次，存入缓存
                                    SharedPreferencesUtils.setParam("spnameuser", "usertry_num", trynum);

                                    // Same sequence again, for users with trial calls left.
                                    if (TextUtils.isEmpty(array) && listTxt.size() == 0) {
                                        showToastMsg("请选择要拨打的手机号码");
                                    } else {
                                        showToastMsg("你已经点击了拨打按钮");
                                        //开始获取数据，检查数据
                                        mCallphoneokTv.setText("正在拨号");
                                        if (listTxt.size() > 0) {
                                            listphone.addAll(listTxt);
                                            listTxt.clear();
                                        } else {
                                            //说明用户导入手机号码
                                            try {
                                                JSONArray jsonArray = new JSONArray(array);
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    listphone.add(jsonArray.getString(i));
                                                }
                                                SharedPreferencesUtils.setParam("spnameuser", "callphone_list", "");
                                                if (listphone.size() > 1) { //说明是批量号码
                                                    App.isBatch = true;
                                                } else {
                                                    App.isBatch = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {
                                            transZdyTime();
                                        }
                                        if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                            repeatCall();
                                        } else {
                                            if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                                timingCall(delayTimelong);
                                            } else {
                                                if (listphone.size() > 1) {
                                                    App.isBatch = true;
                                                    callPhone(listphone.get(0));
                                                    listphone.remove(0);
                                                } else {
                                                    App.isBatch = false;
                                                    callPhone(listphone.get(0));
                                                    listphone.remove(0);
                                                }
                                            }
                                        }

                                    }
                                } else { //试用次数已经不够了
                                    //弹出一个购买的界面
                                    startActivity(new Intent(getActivity(), RechargeActivity.class));
                                }

                            }
                        }

                    } else {
                        showToastMsg("检查到您的手机没有安装手机卡，请安装在使用");
                    }



                }


                break;



        }
    }

    /**
     * 保存拨打电话列表
     */
    private void saveLog(String phone ,String time ) {
        //0，表示拨号历史
        String savePhoneLog = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_log", "");
        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(savePhoneLog)) {
                jsonArray = new JSONArray(savePhoneLog);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("time", time);
            jsonObject.put("type", 0);
            jsonArray.put(jsonObject);
            SharedPreferencesUtils.setParam("spnameuser", "callphone_log", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 解析粘贴的数据，每行取 "+" 之前的部分
     *
     * @param data 数据
     * @return 号码列表
     */
    private List<String> getZhantData(String data) {

        List<String> newList = new ArrayList<>();
        int count = 0;

        try {
            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(data.getBytes());
            InputStreamReader isr = new InputStreamReader(stringInputStream);
            BufferedReader br = new BufferedReader(isr);
            String lineTxt = null;
            while ((lineTxt = br.readLine()) != null) {

                if (!"".equals(lineTxt)) {
                    String reds = lineTxt.split("\\+")[0];
                    // count always equals the list size here, so this insert appends.
                    newList.add(count, reds);
                    count++;
                }
            }
            isr.close();
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("datalist", "===" + newList.toString());

        //清楚缓存数据
        SharedPreferencesUtils.setParam("spnameuser", "callphone_ztdata", "");
        if(newList.size() > 0){
            showToastMsg("成功粘贴"+newList.size()+"条数据");
        }
        return newList;

    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this);

    }

    /**
     * Presenter hooks mapped onto the base fragment's loading indicator.
     */
    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();

    }

    /**
     * XBanner is given the beans and a list of empty titles of the same size; each page image is
     * loaded by Glide from the bean's adv_img at that position.
     */
    @Override
    public void getBannerSuccess(final List<MainBannerBean> list) {
        List<String> liststr = new ArrayList<>();
        for(int i = 0 ; i < list.size() ; i++) {
            liststr.add("");
        }

        xbanner.setData(list,liststr);
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                String picUrl = list.get(position).getAdv_img();
                Glide.with(getActivity()).load(picUrl).into((ImageView) view);

            }
        });
    }

    /**
     * Tutorial guide entries, replaced only when a non-empty result arrives, so a failed or empty
     * reply keeps the previous list.
     */
    List<JCGuidBean> listjc = new ArrayList<>();
    @Override
    public void getJCGuidSuccess(List<JCGuidBean> list) {
        if(list != null && list.size() > 0) {
            listjc.clear();
            listjc.addAll(list);
        }
    }

    /**
     * Presenter failures are ignored, so the banner and guide keep whatever they last showed.
     */
    @Override
    public void loadFailMsg(Object msg) {

    }




    /**
     * 异步加载文档
     */
    public class DownTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... mess) {
            try {
                // mess[0] is the tag from onActivityResult and mess[1] the path; an unknown tag or
                // a read error leaves listTxt as it was.
                switch (mess[0]) {
                    case "word": //导入word文档
                        listTxt = FileReadUtils.readWord(getActivity(), mess[1]);
                        break;
                    case "excel": //excel表格数据
                        listTxt = FileReadUtils.readExcel(getActivity(), mess[1]);
                        break;
                    case "txt": //text文本文件
                        listTxt = FileReadUtils.readTxt(getActivity(), mess[1]);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Success is judged only by listTxt being non-empty; either way the loading indicator
            // is hidden.
            if (listTxt.size() > 0) {
                mIstxtphoneTv.setText("已导入");
                hideLoading();
            } else {
                hideLoading();
                showToastMsg("对不起，导入有误，请检查是否按照要求进行导入的txt文本");
            }

        }

    }

    /**
     * Converts the custom "yyyy-MM-dd HH:mm" moment into milliseconds from now; a moment already
     * passed gives a negative delay.
     */
    private void transZdyTime() {


        String zdyTime = mZdytimeTv.getText().toString().trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(zdyTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date tady = new Date();
        delayTimelong = date.getTime() - tady.getTime();
    }


    /**
     * Runs on return from the other screens and loads what they stored: the number list, the
     * interval and repeat texts and values, the repeat count and any pasted text.
     */
    @Override
    public void onResume() {
        super.onResume();
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        String array = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_list", "");
        String timejg = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_timejg", "");
        String callnumjg = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfjg", "");
        String callCftxt = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_cftxtnums", "");
        // The interval and gap are stored as int milliseconds; each is copied to its field only
        // when nonzero, so a stored zero leaves the field unchanged, which is why the unchecking
        // handlers reset the field too.
        int timejgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_timejglong", 0);
        int callnumjgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfjglong", 0);
        callCfnums = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfnums", 0);

        String ztdata = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_ztdata", "");
        // Pasted text replaces listTxt, including numbers read from a file.
        if(!TextUtils.isEmpty(ztdata)) {
            listTxt = getZhantData(ztdata);
            tv_iszhantie.setText("已粘贴"+listTxt.size()+"条");
        }


        try {
            // One stored number fills the phone box; any other count is shown as an import total,
            // and an empty or unparsable string just throws and is caught.
            JSONArray jsonArray = new JSONArray(array);
            if (jsonArray.length() == 1) {
                mPhoneEt.setText(jsonArray.get(0).toString());
            } else {
                mIstxlphoneTv.setText("已经导入" + jsonArray.length() + "条");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(timejg)) {
            mSeletetimeTv.setText(timejg);
        }

        if (!TextUtils.isEmpty(callnumjg)) {
            mJiangetimeTv.setText(callnumjg);
        }

        if (!TextUtils.isEmpty(callCftxt)) {
            mRepeattimeTv.setText(callCftxt);
        }

        if (timejgtime != 0) {
            delayTimelong = timejgtime;
        }

        if (callnumjgtime != 0) {
            delayCflong = callnumjgtime;
        }

        //获取轮播图
        HashMap<String,Object> map = new HashMap<>();
        // The banner is requested again on every resume.
        getPresenter().dogetBanner(map,"http://api.example/api/user/banner");


    }


    /**
     * Registers phoneReceiver for outgoing calls and timingCallReceiver for the two private
     * actions; from API 33 the flag form is used and the receiver is marked not exported.
     */
    private void registBroadcast() {


        //先注册广播 ，拨打电话之后的操作都在广播接收者里面进行
        IntentFilter phoneInter = new IntentFilter();
        phoneInter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

        try {
            getContext().registerReceiver(phoneReceiver, phoneInter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(TIMINGCALL);
        myIntentFilter.addAction(TIMINGCALLCF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(timingCallReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(timingCallReceiver, myIntentFilter);
        }

    }

    /**
     * The filter holds only ACTION_NEW_OUTGOING_CALL, for which it just logs; the other branch
     * would attach the call-state listener.
     */
    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                //去电
                intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.e("phoneReceiver", "去电");
            } else {
                //1.右此广播接收者去获取拨打电话的结果
                Log.e("phoneReceiver", "来电======================================");
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                //2.监听打电话行为
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

            }


        }
    };

    /**
     * 监听打电话的监听器
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("test", "去电=挂断|空暇");
                    // The call has ended, so its pending hang-ups must not end the next one.
                    guaduanHandler.removeCallbacksAndMessages(null);
                    if(listphone.size() == 0){
                        mCallphoneokTv.setText("开始");
                    }


                    // App.isCallIDLE is set false at OFFHOOK and true after the batch dial below,
                    // so only the first IDLE after a connected call advances a batch queue.
                    if (!App.isCallIDLE) { //只允许来一次

                        // While repeats remain, each idle triggers the next repeat; otherwise a
                        // timed queue re-arms the alarm for the next number or cancels it once
                        // empty, and a plain queue dials its head at once.
                        if(callCfnums > 0) { //是否重播

                            if (callCfnums == 0) {
                                if (delayCflong != 0) {
                                    cacleTiming();
                                }
                            } else {
                                repeatCall();
                            }
                        } else {
                            //不是重播，判断是否是定时拨打
                            if (delayTimelong != 0) {
                                if (listphone.size() > 0) {
                                    timingCall(delayTimelong);
                                } else {
                                    //说明全部拨完，取消定时器
                                    cacleTiming();
                                }

                            } else {
                                //不是定时拨打
                                if (listphone.size() > 0) { //如果list>0，表示现在是批量拨打中
                                    callPhone(listphone.get(0));
                                    listphone.remove(0);
                                    App.isCallIDLE = true;
                                }
                            }
                        }
                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("test", "响铃:来电" + "号码" + incomingNumber);
                    break;
                // Both hang-up flags are checked on their own; with both set, two hang-ups are
                // posted and the 100 s one runs first.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("test", "去电=接听");
                    App.isCallIDLE = false;

                    if (App.isGuaDuan) {
                        //判断挂端
                        guanduan(150000);
                    }

                    if(App.isBBTGuaDuan) {
                        guanduan(100000);
                    }

                    break;
            }


        }
    };

    /**
     * Handles the alarm and repeat broadcasts, both received on the main thread.
     */
    private BroadcastReceiver timingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(TIMINGCALL)) {

                // With repeats active a single number stays at the head so the next repeat dials
                // it again; a batch head is always removed.
                if (listphone.size() > 0) {
                    callPhone(listphone.get(0));

                    if (callCfnums > 0) {
                        if (App.isBatch) {
                            listphone.remove(0);
                        }
                    } else {
                        listphone.remove(0);
                    }
                }

            } else if (action.equals(TIMINGCALLCF)) {
                // A nonzero gap defers the redial through the TIMINGCALL alarm instead of dialling
                // now.
                if (delayCflong != 0) {
                    timingCall(delayCflong);
                } else {
                    if (listphone.size() > 0) {
                        callPhone(listphone.get(0));
                        // A single number is left in place so that every repeat dials the same
                        // number, until the last repeat drops it.
                        if (App.isBatch || callCfnums == 0) {
                            listphone.remove(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * 打电话
     */
    public void callPhone(String phoneNum) {

        //检测是否是双卡手机
        int sim0 = SimUtils.getSimState(0,getActivity());
        int sim1 = SimUtils.getSimState(1,getActivity());
        if(sim0 == 5 && sim1 == 5) {
            call(getActivity(),simid,phoneNum);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date());
        saveLog(phoneNum,time);
        // Callers remove the dialled number only after this returns, so dialling the last queued
        // number leaves the label unchanged here and the IDLE handler resets it.
        if(listphone.size() == 0){
            mCallphoneokTv.setText("开始");
        }
    }

    /**
     * 双卡拨打
     * @param context 上下文
     * @param id  sim 卡的槽位
     * @param telNum 号码
     */
    @SuppressLint("NewApi")
    public static void call(Context context, int id,String telNum) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE );
        if (telecomManager != null) {
             List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + telNum));
            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(id));
            context.startActivity(intent);
        }

    }

    /**
     * 定时打电话
     *
     * @param time ，毫秒数
     */
    private void timingCall(long time) {
        //获取闹钟管理者
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = System.currentTimeMillis() + time;
        //定时触发的广播
        Intent intent = new Intent(TIMINGCALL);
        //定义延期意图--延期的广播开启
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
        //设置闹钟
        manager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
    }

    /**
     * 取消定时器
     */
    private void cacleTiming() {
        try {
            AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(TIMINGCALL);
            PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
            manager.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重播电话
     */
    private void repeatCall() {
        if (callCfnums > 0) {
            callCfnums--;
            SharedPreferencesUtils.setParam("spnameuser", "callphone_cfnums", callCfnums);
            Intent intent = new Intent(TIMINGCALLCF);
            getContext().sendBroadcast(intent);
            L.i("callCfnums", "===" + callCfnums);
        }
    }


    /**
     * Posts a delayed hang-up through CallUtils.endCall.
     */
    private void guanduan(long delayMillis) {
        // guaduanHandler is bound to the main thread's Looper. Runnables still pending are removed
        // when the call goes idle.
        //延时后挂断
        guaduanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallUtils.endCall(getActivity());
            }
        }, delayMillis);
    }


    /**
     * Unregisters both receivers registered in registBroadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("destroy", "unregisterReceiver");
        getContext().unregisterReceiver(phoneReceiver);
        getContext().unregisterReceiver(timingCallReceiver);
        // Pairs with the listen in initViews.
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Binds the views and click listeners, then registers the receivers and the call-state
     * listener before any call is placed.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mDaorutxlTv = (TextView) findViewById(R.id.tv_daorutxl);
        mDrphoneCb = (CheckBox) findViewById(R.id.cb_drphone);
        mIstxlphoneTv = (TextView) findViewById(R.id.tv_istxlphone);
        mIsdzbgphoneTv = (TextView) findViewById(R.id.tv_isdzbgphone);
        mIstxtphoneTv = (TextView) findViewById(R.id.tv_istxtphone);
        mDrphoneLl = (LinearLayout) findViewById(R.id.ll_drphone);
        ll_word = (LinearLayout) findViewById(R.id.ll_word);
        ll_word.setOnClickListener(this);
        mTimecallCb = (CheckBox) findViewById(R.id.cb_timecall);
        mSeletetimeTv = (TextView) findViewById(R.id.tv_seletetime);
        mZdytimeTv = (TextView) findViewById(R.id.tv_zdytime);
        mTimecallLl = (LinearLayout) findViewById(R.id.ll_timecall);
        mRepeatallCb = (CheckBox) findViewById(R.id.cb_repeatall);
        mRepeattimeTv = (TextView) findViewById(R.id.tv_repeattime);
        mJiangetimeTv = (TextView) findViewById(R.id.tv_jiangetime);
        mRepeatcallLl = (LinearLayout) findViewById(R.id.ll_repeatcall);
        mGuaduanCb = (CheckBox) findViewById(R.id.cb_guaduan);
        mCallphoneokTv = (TextView) findViewById(R.id.tv_callphoneok);
        mTxldrLl = (LinearLayout) findViewById(R.id.ll_txldr);
        mDzbgdrLl = (LinearLayout) findViewById(R.id.ll_dzbgdr);
        mTxtdrLl = (LinearLayout) findViewById(R.id.ll_txtdr);
        mTimingLl = (LinearLayout) findViewById(R.id.ll_timing);
        mZdyLl = (LinearLayout) findViewById(R.id.ll_zdy);
        mCallnumLl = (LinearLayout) findViewById(R.id.ll_callnum);
        mCalljgeLl = (LinearLayout) findViewById(R.id.ll_calljge);
        tv_zhant = (TextView) findViewById(R.id.tv_zhant);
        tv_have_word = (TextView) findViewById(R.id.tv_have_word);
        tv_jiaoc = (ImageView) findViewById(R.id.tv_jiaoc);
        tv_histroy = (ImageView) findViewById(R.id.tv_histroy);
        ll_bannerbg = (ImageView) findViewById(R.id.ll_bannerbg);
        ll_zhant = (LinearLayout) findViewById(R.id.ll_zhant);
        xbanner = (XBanner) findViewById(R.id.xbanner);
        tv_iszhantie = (TextView) findViewById(R.id.tv_iszhantie);
        cb_bbtguaduan = (CheckBox) findViewById(R.id.cb_bbtguaduan);


        mCallnumLl.setOnClickListener(this);
        mCalljgeLl.setOnClickListener(this);
        mDaorutxlTv.setOnClickListener(this);
        mCallphoneokTv.setOnClickListener(this);
        mDrphoneCb.setOnClickListener(this);
        mTimecallCb.setOnClickListener(this);
        mRepeatallCb.setOnClickListener(this);
        mGuaduanCb.setOnClickListener(this);
        mTxldrLl.setOnClickListener(this);
        mDzbgdrLl.setOnClickListener(this);
        mTxtdrLl.setOnClickListener(this);
        mTimingLl.setOnClickListener(this);
        mZdyLl.setOnClickListener(this);
        tv_histroy.setOnClickListener(this);
        tv_jiaoc.setOnClickListener(this);
        ll_zhant.setOnClickListener(this);
        cb_bbtguaduan.setOnClickListener(this);

        //注册广播接收者
        registBroadcast();
        //创建电话管理者
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        //监测电话的拨打行为
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);


        //检测sim卡，双卡时让用户选择使用哪一张
        Boolean isSimSelect = (boolean) SharedPreferencesUtils.getParam("spnameuser", "simid_isselect", false);

        // The SIM choice is asked only once: both answers set simid_isselect, and the prompt
        // appears only when both slots report state 5.
        if(!isSimSelect) {
            int sim0 = SimUtils.getSimState(0,getActivity());
            int sim1 = SimUtils.getSimState(1,getActivity());
            if(sim0 == 5 && sim1 == 5) {

                DialogUtil.selectDialog(getActivity(), "提示", "检查到您的手机是双卡，请选择使用那一张卡", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        // The first listener picks index 1 and the second index 0; each also sets
                        // the field, since the read below runs before the dialog is answered.
                        simid = 1;
                        SharedPreferencesUtils.setParam("spnameuser","simid",simid);
                        SharedPreferencesUtils.setParam("spnameuser","simid_isselect",true);
                        dialog.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        simid = 0;
                        SharedPreferencesUtils.setParam("spnameuser","simid",simid);
                        SharedPreferencesUtils.setParam("spnameuser","simid_isselect",true);
                        dialog.dismiss();
                    }
                }).show();
            }
        }

        // Loads the stored choice, or 0 when none has been made.
        simid = (int) SharedPreferencesUtils.getParam("spnameuser","simid",0);


    }


}
