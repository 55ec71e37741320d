/*
 * Runs a batch dialling session from one screen. Numbers come from the edit box and from the
 * contact screens, pasted text or a picked txt, docx or xls file. initPhoneListData merges them
 * into phoneList, optionally repeated, and play waits on each number behind a CountDownTimer,
 * shown in a skip dialog and in an ongoing notification, before callPhone dials it. A
 * PhoneStateListener follows the call: going off hook can schedule automatic hang-ups, and
 * returning to idle records the end time, shows the remark dialog and calls play for the next
 * index. Other screens change the run by writing preference keys that onResume and the option
 * handlers read back.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpFragment;
import com.callenix.library.utils.L;
import com.callenix.library.utils.ToastUtils;
import com.ta.utdid2.android.utils.StringUtils;
import com.ralrobex.automaticdial.App;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.activity.HomeActivity;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.EventBusBean;
import com.ralrobex.automaticdial.bean.JCGuidBean;
import com.ralrobex.automaticdial.bean.MainBannerBean;
import com.ralrobex.automaticdial.bean.PhoneBean;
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
import com.ralrobex.automaticdial.utils.CountDownUtils;
import com.ralrobex.automaticdial.utils.DateUtils;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.ExportUtils;
import com.ralrobex.automaticdial.utils.FileReadUtils;
import com.ralrobex.automaticdial.utils.GsonUtil;
import com.ralrobex.automaticdial.utils.SPUtils;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the MVP view for MainPresenter, which returns the guide and banner lists. It is also the
 * click handler for the buttons and the checked-change handler for the option checkboxes
 * registered in initViews.
 */
public class CallPhoneFragment2 extends BaseMvpFragment<MainPresenter> implements View.OnClickListener, MainContract.View, CompoundButton.OnCheckedChangeListener {

    private CheckBox mDrphoneCb;
    private LinearLayout mDrphoneLl;
    private TextView tv_clear;
    private TextView mIstxlphoneTv;
    private TextView mIstxtphoneTv;
    private TextView mDaorutxlTv;
    private EditText mPhoneEt;
    private TextView mIsdzbgphoneTv;
    private CheckBox mTimecallCb;
    private LinearLayout mTimecallLl;
    private CheckBox mRepeatallCb;
    private LinearLayout mRepeatcallLl;
    private CheckBox mGuaduanCb;
    private TextView mSeletetimeTv;
    private TextView mZdytimeTv;
    private TextView mRepeattimeTv;
    private TextView mJiangetimeTv;
    private TextView mCallphoneokTv;
    /**
     * Paths handed to the docx and xls pickers as their preselection; the docx result replaces
     * this list in onActivityResult.
     */
    private ArrayList<String> docPaths = new ArrayList<>();
    private ArrayList<String> xlsPaths = new ArrayList<>();
    private LinearLayout mTxldrLl;
    private LinearLayout mDzbgdrLl;
    private LinearLayout mTxtdrLl;
    private ArrayList<String> txtPaths = new ArrayList<>();
    /**
     * The xls and txt pickers use these codes so that onActivityResult can tell their results
     * apart; the docx picker uses the library's REQUEST_CODE_DOC.
     */
    private final int REQUEST_CODE_XLS = 1096;
    private static final int CUSTOM_REQUEST_CODE = 532;
    /**
     * Latest batch of numbers read from a file or pasted text. DownTask assigns it on a background
     * thread and reads it again in onPostExecute on the main thread.
     */
    private List<String> listTxt = new ArrayList<>();
    private List<String> listphone = new ArrayList<>();
    private LinearLayout mTimingLl;
    private LinearLayout mZdyLl;
    private LinearLayout mCallnumLl;
    private LinearLayout mCalljgeLl;
    private TextView tv_phone_number;
    private TextView tv_ok;
    private TextView tv_time;
    private AlertDialog skipDialog;
    /**
     * Holds at most the one trimmed number typed in the edit box; check rebuilds it before each
     * run.
     */
    private List<PhoneBean> inputPhones = new ArrayList<>();
    /**
     * Imported numbers. onResume replaces them from pasted text or the stored contact list, while
     * each DownTask result is appended.
     */
    private List<PhoneBean> importPhones = new ArrayList<>();
    /**
     * Dial queue of the current run, typed number first, then imports, then any repeat rounds.
     * Each entry collects its own start time, status, end time and remark, and the whole list is
     * exported at the end of the run.
     */
    private List<PhoneBean> phoneList = new ArrayList<>();
    /**
     * Countdown to the next dial. It is set to null when the skip button fires it early and when
     * the run ends.
     */
    private CountDownTimer countDownTimer;
    /**
     * One Timer shared by the pending hang-ups of the current call; the listener cancels it and
     * sets it to null when the call goes idle.
     */
    private Timer guanduanTimer;
    /**
     * Copied from callphone_timejglong in onResume when that value is non-zero; unchecking
     * scheduled dialling resets it to 0.
     */
    private long delayTimelong = 0;
    private long delayCflong = 0;
    private int isvip;
    private int isshok;
    private boolean islogin;
    private String TIMINGCALL = "timing_call";
    private String TIMINGCALLCF = "timing_call_repeat";
    private int callCfnums = 0;
    /**
     * Index into the call-capable phone accounts used by call when both SIM slots report state 5;
     * checkSim sets it to 0 or 1.
     */
    private int simid = 0;
    /**
     * Chooses what the notification's play button broadcasts: the pause action when true, the play
     * action when false.
     */
    private boolean mIsPlaying = false;
    private final String TAG = "test";

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews remoteViews;
    private MusicBroadReceiver receiver;
    private TextView tv_zhant;
    private TextView tv_have_word;
    private ImageView tv_jiaoc;
    List<JCGuidBean> listjc = new ArrayList<>();
    private CheckBox cb_bbtguaduan;
    /**
     * Set when a call goes off hook while a run is active, and cleared on idle. The listener
     * advances the run only while this is set.
     */
    private boolean OFFHOOK = false;
    private TextView tv_have_wordmDaorutxlTv;
    private ImageView tv_histroy;
    /**
     * Number of rounds when repeat dialling is on, taken from chongfu_cishu with a default of 1.
     */
    private int cishu;
    private ImageView iv_back;
    private ImageView ll_bannerbg;
    private LinearLayout ll_word;
    private LinearLayout ll_zhant;
    private TextView tv_iszhantie;
    /**
     * Every notification broadcast carries this random per-instance token. MusicBroadReceiver
     * ignores any broadcast without it, except the system's audio-becoming-noisy action.
     */
    private static final String EXTRA_NOTICE_TOKEN = "notice_token";
    private final String noticeToken = UUID.randomUUID().toString();

    @Override
    public int getContentViewId() {
        return R.layout.fragment_call_phone;
    }


    /**
     * Asks the presenter for the guide list and the banner list. The results come back through
     * getJCGuidSuccess and getBannerSuccess.
     */
    @Override
    public void loadData() {
        super.loadData();
        HashMap<String, Object> map = new HashMap<>();
        getPresenter().doJcGuid(map, "http://api.dialer.example/api/user/getGuide");

        HashMap<String, Object> bannerMap = new HashMap<>();
        getPresenter().dogetBanner(bannerMap, "http://api.dialer.example/api/user/banner");

    }

    /**
     * Each picker returns a list of selected paths. Only the first path is read, because every
     * picker is capped at one file, and showLoading stays on until DownTask's onPostExecute hides
     * it. A cancelled pick or a null result does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FilePickerConst.REQUEST_CODE_DOC:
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
            case CUSTOM_REQUEST_CODE:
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
            case REQUEST_CODE_XLS:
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

            default:
                break;
        }
    }

    /**
     * Dispatches clicks by view id. Several cases open other screens that write preference keys,
     * and onResume reads those keys when this fragment returns.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                getActivity().finish();
                break;

            case R.id.tv_histroy:
                // The login flag is read fresh from preferences on each click, so logging in
                // elsewhere takes effect without reloading this screen.
                islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                if (islogin) {
                    Intent intent = new Intent(getContext(), PhoneLogActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }

                break;

            case R.id.tv_jiaoc:
                Intent intent = new Intent(getContext(), JiaocActivity.class);
                // Passes the guide list that getJCGuidSuccess filled. It stays empty until that
                // response arrives.
                intent.putExtra("listjc", (Serializable) listjc);
                getContext().startActivity(intent);
                break;

            case R.id.tv_clear:
                // Empties the three number lists and their count labels, and clears the typed
                // number.
                inputPhones.clear();
                phoneList.clear();
                importPhones.clear();
                mIstxtphoneTv.setText("");
                mIsdzbgphoneTv.setText("");
                tv_iszhantie.setText("");
                mIstxlphoneTv.setText("");
                mPhoneEt.setText("");
                showToastMsg("已清空");
                break;
            case R.id.tv_daorutxl:
                startActivity(new Intent(getActivity(), MailListSingleActivity.class));
                break;
            // Unchecking hides the import panel and stores an empty callphone_list, so the next
            // onResume no longer reloads contact numbers; importPhones itself is not changed here.
            case R.id.cb_drphone:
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
                // Opens the picker limited to one .xls file, with docPaths as the preselection.
                String[] excel = {"xls"};
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("excel表格", excel, R.drawable.icon_file_xls)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, REQUEST_CODE_XLS);
                break;
            case R.id.ll_word:
                // Opens the picker limited to one .docx file; the result comes back under
                // REQUEST_CODE_DOC.
                String[] word = {"docx"};
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("word文档", word, R.drawable.icon_file_unknown)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, FilePickerConst.REQUEST_CODE_DOC);
                break;
            case R.id.ll_txtdr:
                // Opens the picker limited to one .txt file; the result comes back under
                // CUSTOM_REQUEST_CODE.
                String[] txt = {"txt"};
                FilePickerBuilder.getInstance().setMaxCount(1)
                        .setSelectedFiles(docPaths)
                        .enableDocSupport(false)
                        .addFileSupport("txt文档", txt, R.drawable.icon_file_unknown)
                        .setSelectedFiles(txtPaths)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickFile(this, CUSTOM_REQUEST_CODE);
                break;

            case R.id.ll_zhant:
                startActivity(new Intent(getActivity(), ZhanTieActivity.class));
                break;
            case R.id.ll_timing:
                // TimingActivity serves both settings: type 0 here for the scheduled time, and
                // type 1 below for the interval.
                Intent timingIntent = new Intent(getActivity(), TimingActivity.class);
                timingIntent.putExtra("type", 0);
                startActivity(timingIntent);
                break;
            case R.id.ll_zdy:
                // Common.setTimerSelect receives both time labels, so it can fill the custom time
                // label and the delay label.
                Common.setTimerSelect(getActivity(), mZdytimeTv, mSeletetimeTv);
                break;

            case R.id.ll_callnum:
                startActivity(new Intent(getActivity(), CallNumActivity.class));
                break;

            case R.id.ll_calljge:
                Intent intervalIntent = new Intent(getActivity(), TimingActivity.class);
                intervalIntent.putExtra("type", 1);
                startActivity(intervalIntent);
                break;
            // Gate before a run starts. The user must be logged in and have a SIM card. After
            // that, an isshok value of 0 or a VIP flag of 1 starts the run directly. Otherwise one
            // trial use is spent: with usertry_num 3, the value 2 is stored and the run starts; at
            // 0 the recharge screen opens instead.
            case R.id.tv_callphoneok:
                isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
                islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser", "islogin", false);
                isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);

                if (!islogin) {
                    DialogUtil.promptDialog(getContext(), "温馨提示", "对不起，请先登陆").show();
                } else {
                    if (!Common.ishasSimCard(getActivity())) {
                        showToastMsg("检查到您的手机没有安装手机卡，请安装在使用");
                        return;
                    }
                    int trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
                    String array = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_list", "");
                    try {
                        if (TextUtils.isEmpty(array)) {
                            JSONArray jsonArray = new JSONArray();
                            if (!TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                                jsonArray.put(0, mPhoneEt.getText().toString());
                                jsonArray.toString();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isshok == 0) {
                        check();
                        return;
                    }

                    if (isvip == 1) {
                        check();
                        return;
                    } else {
                        if (trynum > 0) {
                            trynum = trynum - 1;
                            SharedPreferencesUtils.setParam("spnameuser", "usertry_num", trynum);
                            check();
                        } else {
                            startActivity(new Intent(getActivity(), RechargeActivity.class));
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Each option box stores its state in SPUtils. initViewData restores it on the next start, and
     * check, play and the call-state listener read it during a run.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_timecall:
                // Turning scheduling on shows the panel and restores its labels. A stored delay of
                // 30000 ms shows as "30秒", and a delay of 0 or less shows nothing.
                if (isChecked) {
                    mTimecallLl.setVisibility(View.VISIBLE);
                    SPUtils.getInstance().put("dingshi", true);

                    long yanchi = SPUtils.getInstance().getLong("dingshi_yanchi", 0);
                    String dingshi_time = SPUtils.getInstance().getString("dingshi_time");
                    mSeletetimeTv.setText(yanchi <= 0 ? "" : yanchi / 1000 + "秒");
                    mZdytimeTv.setText(dingshi_time);
                } else {
                    // Turning scheduling off clears the stored interval text and delayTimelong. It
                    // leaves dingshi_time and dingshi_yanchi as they are, but check and startPlay
                    // skip them while dingshi is false.
                    SPUtils.getInstance().put("dingshi", false);
                    mTimecallLl.setVisibility(View.GONE);
                    SharedPreferencesUtils.setParam("spnameuser", "callphone_timejg", "");
                    delayTimelong = 0;
                }
                break;

            case R.id.cb_repeatall:
                // Uses the same defaults as initPhoneListData and play: 1 round and 12000 ms,
                // shown as "1次" and "12秒".
                if (isChecked) {
                    mRepeatcallLl.setVisibility(View.VISIBLE);
                    SPUtils.getInstance().put("chongfu", true);
                    int chongfu_cishu = SPUtils.getInstance().getInt("chongfu_cishu", 1);
                    long chongfu_jiange = SPUtils.getInstance().getLong("chongfu_jiange", 12000);
                    mRepeattimeTv.setText(chongfu_cishu + "次");
                    mJiangetimeTv.setText(chongfu_jiange / 1000 + "秒");
                } else {
                    SPUtils.getInstance().put("chongfu", false);
                    mRepeatcallLl.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_guaduan:
                if (mGuaduanCb.isChecked()) {
                    App.isGuaDuan = true;
                } else {
                    App.isGuaDuan = false;
                }
                // The call-state listener reads this key on off hook and schedules a hang-up after
                // 8000 ms.
                SPUtils.getInstance().put("bongTongGuanDuan", isChecked);
                break;

            case R.id.cb_bbtguaduan:
                if (isChecked) {
                    App.isBBTGuaDuan = true;
                } else {
                    App.isBBTGuaDuan = false;
                }

                // The call-state listener reads this key on off hook and schedules a hang-up after
                // 15000 ms.
                SPUtils.getInstance().put("bongBuTongGuanDuan", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Last check before building the queue. With scheduling on, a run needs either a stored clock
     * time or a delay above zero; otherwise a toast is shown and nothing starts.
     */
    private void check() {
        boolean dingshi = SPUtils.getInstance().getBoolean("dingshi", false);
        if (dingshi) {
            String dingshi_time = SPUtils.getInstance().getString("dingshi_time");
            long dingshi_yanchi = SPUtils.getInstance().getLong("dingshi_yanchi", 0);
            if (StringUtils.isEmpty(dingshi_time) && dingshi_yanchi <= 0) {
                ToastUtils.longToast(getActivity(), "定时拨打请选择时间");

                return;
            }

        }
        // Cleared first so that a number typed for an earlier run is not kept when the box is now
        // empty.
        inputPhones.clear();
        //键盘输入的手机号
        String inputPhoneNumber = mPhoneEt.getText().toString().trim();

        if (!StringUtils.isEmpty(inputPhoneNumber)) {
            inputPhones.add(0, new PhoneBean(inputPhoneNumber));
        }
        initPhoneListData();
    }


    //存储拨打记录
    private void saveLog(String phone, String time) {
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
     * Turns pasted text into numbers, one per line. Empty lines are skipped, and each line keeps
     * only the text before its first plus sign: "123+abc" becomes "123". A line that starts with a
     * plus yields an empty entry. The same default charset is used to encode and decode the text.
     */
    private List<String> getZhantData(String data) {
        List<String> newList = new ArrayList<>();
        try {
            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(data.getBytes());
            InputStreamReader isr = new InputStreamReader(stringInputStream);
            BufferedReader br = new BufferedReader(isr);
            String lineTxt = null;
            int count = 0;
            while ((lineTxt = br.readLine()) != null) {
                if (!"".equals(lineTxt)) {
                    String reds = lineTxt.split("\\+")[0];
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
        // Clears the stored paste, so each pasted text is imported by only one onResume.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_ztdata", "");
        if (newList.size() > 0) {
            showToastMsg("成功粘贴" + newList.size() + "条数据");
        }
        return newList;
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void getBannerSuccess(List<MainBannerBean> list) {


    }

    @Override
    public void getJCGuidSuccess(List<JCGuidBean> list) {
        if (list != null && list.size() > 0) {
            listjc.clear();
            listjc.addAll(list);
        }
    }

    @Override
    public void loadFailMsg(Object msg) {

    }

    /**
     * Reloads everything other screens may have written while this fragment was paused. Numbers
     * come first, then labels, then the scheduling values are reconciled, then the single picked
     * contact is filled in.
     */
    @Override
    public void onResume() {
        super.onResume();
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        String array = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_list", "");
        String timejg = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_timejg", "");
        String callnumjg = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfjg", "");
        String callCftxt = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_cftxtnums", "");

        int timejgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_timejglong", 0);
        int callnumjgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfjglong", 0);
        callCfnums = (int) SharedPreferencesUtils.getParam("spnameuser", "callphone_cfnums", 0);

        String ztdata = (String) SharedPreferencesUtils.getParam("spnameuser", "callphone_ztdata", "");
        // Pasted numbers replace importPhones. If a contact list is also stored, the block below
        // replaces them again.
        if (!TextUtils.isEmpty(ztdata)) {
            listTxt = getZhantData(ztdata);
            tv_iszhantie.setText(listTxt.size() + "条");
            importPhones.clear();
            for (int i = 0; i < listTxt.size(); i++) {
                importPhones.add(new PhoneBean(listTxt.get(i)));
            }
        }
        try {
            // An empty stored string makes the JSONArray constructor throw. The exception is
            // caught, and importPhones keeps whatever the paste step left.
            JSONArray jsonArray = new JSONArray(array);
            if (jsonArray.length() >= 1) {
                mIstxlphoneTv.setText(jsonArray.length() + "条");
                List<String> list = GsonUtil.GsonToList(array, String.class);
                importPhones.clear();
                for (int i = 0; i < list.size(); i++) {
                    importPhones.add(new PhoneBean(list.get(i)));
                }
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
        // A delay and a clock time exclude each other. A positive delay clears the stored time,
        // and a non-empty time clears the delay. If both were stored, both blocks run, because
        // dingshi_time was read before the first block cleared it, so both values end up cleared.
        long yanchi = SPUtils.getInstance().getLong("dingshi_yanchi", 0);
        String dingshi_time = SPUtils.getInstance().getString("dingshi_time", "");
        if (yanchi > 0) {
            mZdytimeTv.setText("");
            SPUtils.getInstance().put("dingshi_time", "");
        }
        if (!StringUtils.isEmpty(dingshi_time)) {
            mSeletetimeTv.setText("");
            SPUtils.getInstance().put("dingshi_yanchi", 0L);
        }
        // singlePhone is a JSON list of strings; only its first entry goes into the edit box.
        String singlePhone = SPUtils.getInstance().getString("singlePhone");
        if (!StringUtils.isEmpty(singlePhone)) {
            List<String> singlePhones = GsonUtil.GsonToList(singlePhone, String.class);
            if (singlePhones.size() > 0) {
                mPhoneEt.setText(singlePhones.get(0));
            }
        }
    }

    /**
     * Dials the entry at callPosition and stamps its start time and status first. When both SIM
     * slots report state 5, it dials through call with the account chosen in checkSim; otherwise
     * it sends a plain ACTION_CALL intent. Each dial is also appended to the call log.
     */
    public void callPhone(final String phoneNum) {
        phoneList.get(callPosition).setStartTime(DateUtils.getDate());
        phoneList.get(callPosition).setStatus("已拨打");
        Log.e(TAG, "拨号=" + phoneNum);
        int sim0 = SimUtils.getSimState(0, getActivity());
        int sim1 = SimUtils.getSimState(1, getActivity());
        if (sim0 == 5 && sim1 == 5) {
            call(getActivity(), simid, phoneNum);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date());
        saveLog(phoneNum, time);
        if (listphone.size() == 0) {
            mCallphoneokTv.setText("开始");
        }


    }

    /**
     * Chooses the phone account at position id in getCallCapablePhoneAccounts and attaches it with
     * TelecomManager's phone-account extra key. id must be smaller than the number of accounts.
     * Nothing is dialled when the telecom service is null.
     */
    @SuppressLint("NewApi")
    public static void call(Context context, int id, String telNum) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null) {
            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + telNum));
            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(id));
            context.startActivity(intent);
        }
    }

    private void next() {
        if (!App.isCallIDLE) {
            CallUtils.endCall(getActivity());
        }
    }


    /**
     * Releases what initViews registered: the receiver, the call-state listener and both timers. A
     * countdown or hang-up still pending would otherwise fire after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("destroy", "unregisterReceiver");
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(receiver);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (guanduanTimer != null) {
            guanduanTimer.cancel();
        }
    }

    /**
     * Binds the views and wires their listeners, then runs the setup steps in order. checkSim
     * settles simid, initViewData restores the options, initListener starts call-state callbacks,
     * regFilter registers the notification receiver, and initNotification builds the notification
     * that play later updates.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        tv_clear = findViewById(R.id.tv_clear);
        iv_back = findViewById(R.id.iv_back);
        mPhoneEt = findViewById(R.id.et_phone);
        mDaorutxlTv = findViewById(R.id.tv_daorutxl);
        mDrphoneCb = findViewById(R.id.cb_drphone);
        mIstxlphoneTv = findViewById(R.id.tv_istxlphone);
        mIsdzbgphoneTv = findViewById(R.id.tv_isdzbgphone);
        mIstxtphoneTv = findViewById(R.id.tv_istxtphone);

        mDrphoneLl = findViewById(R.id.ll_drphone);

        ll_word = findViewById(R.id.ll_word);

        tv_clear.setOnClickListener(this);
        ll_word.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        mTimecallCb = findViewById(R.id.cb_timecall);
        mSeletetimeTv = findViewById(R.id.tv_seletetime);
        mZdytimeTv = findViewById(R.id.tv_zdytime);
        mTimecallLl = findViewById(R.id.ll_timecall);
        mRepeatallCb = findViewById(R.id.cb_repeatall);
        mRepeattimeTv = findViewById(R.id.tv_repeattime);
        mJiangetimeTv = findViewById(R.id.tv_jiangetime);
        mRepeatcallLl = findViewById(R.id.ll_repeatcall);
        mGuaduanCb = findViewById(R.id.cb_guaduan);
        mCallphoneokTv = findViewById(R.id.tv_callphoneok);
        mTxldrLl = findViewById(R.id.ll_txldr);
        mDzbgdrLl = findViewById(R.id.ll_dzbgdr);
        mTxtdrLl = findViewById(R.id.ll_txtdr);
        mTimingLl = findViewById(R.id.ll_timing);
        mZdyLl = findViewById(R.id.ll_zdy);
        mCallnumLl = findViewById(R.id.ll_callnum);
        mCalljgeLl = findViewById(R.id.ll_calljge);
        tv_zhant = findViewById(R.id.tv_zhant);
        tv_have_word = findViewById(R.id.tv_have_word);
        tv_jiaoc = findViewById(R.id.tv_jiaoc);
        tv_histroy = findViewById(R.id.tv_histroy);

        ll_bannerbg = findViewById(R.id.ll_bannerbg);

        ll_zhant = findViewById(R.id.ll_zhant);
        tv_iszhantie = findViewById(R.id.tv_iszhantie);

        cb_bbtguaduan = findViewById(R.id.cb_bbtguaduan);

        mCallnumLl.setOnClickListener(this);
        mCalljgeLl.setOnClickListener(this);
        mDaorutxlTv.setOnClickListener(this);
        mCallphoneokTv.setOnClickListener(this);
        mDrphoneCb.setOnClickListener(this);
        // Listeners are attached before initViewData calls setChecked, so restoring a checked box
        // also runs onCheckedChanged for it.
        mTimecallCb.setOnCheckedChangeListener(this);
        mGuaduanCb.setOnCheckedChangeListener(this);

        mTxldrLl.setOnClickListener(this);
        mDzbgdrLl.setOnClickListener(this);
        mTxtdrLl.setOnClickListener(this);

        mTimingLl.setOnClickListener(this);
        mZdyLl.setOnClickListener(this);

        tv_histroy.setOnClickListener(this);
        tv_jiaoc.setOnClickListener(this);

        ll_zhant.setOnClickListener(this);

        cb_bbtguaduan.setOnCheckedChangeListener(this);
        mRepeatallCb.setOnCheckedChangeListener(this);
        checkSim();
        initViewData();
        initListener();
        regFilter();
        initNotification();

    }


    /**
     * Restores the repeat and scheduling boxes and their panels from SPUtils, using the same
     * defaults as onCheckedChanged: 1 round and 12000 ms.
     */
    private void initViewData() {
        //重复拨打
        boolean chongfu = SPUtils.getInstance().getBoolean("chongfu", false);
        mRepeatallCb.setChecked(chongfu);
        if (chongfu) {
            mRepeatcallLl.setVisibility(View.VISIBLE);
            SPUtils.getInstance().put("chongfu", true);
            int chongfu_cishu = SPUtils.getInstance().getInt("chongfu_cishu", 1);
            long chongfu_jiange = SPUtils.getInstance().getLong("chongfu_jiange", 12000);
            mRepeattimeTv.setText(chongfu_cishu + "次");
            mJiangetimeTv.setText(chongfu_jiange / 1000 + "秒");

        } else {
            mRepeatcallLl.setVisibility(View.GONE);
        }
        //定时拨打
        boolean dingshi = SPUtils.getInstance().getBoolean("dingshi", false);
        mTimecallCb.setChecked(dingshi);
        if (dingshi) {
            mTimecallLl.setVisibility(View.VISIBLE);
            long yanchi = SPUtils.getInstance().getLong("dingshi_yanchi", 0);
            String time = SPUtils.getInstance().getString("dingshi_time");
            mSeletetimeTv.setText(yanchi <= 0 ? "" : yanchi / 1000 + "秒");
        } else {
            mTimecallLl.setVisibility(View.GONE);
        }
    }

    /**
     * Asks once which SIM to use, and only when both slots report state 5 and no earlier choice is
     * stored. The first listener stores 1 and the second stores 0. The dialog does not block, so
     * the read at the end returns the stored value, 0 by default, and a later choice reaches simid
     * through the listener's own assignment.
     */
    private void checkSim() {

        //检测sim卡
        boolean simid_isselect = (boolean) SharedPreferencesUtils.getParam("spnameuser", "simid_isselect", false);
        if (!simid_isselect) {
            int sim0 = SimUtils.getSimState(0, getActivity());
            int sim1 = SimUtils.getSimState(1, getActivity());
            if (sim0 == 5 && sim1 == 5) {
                DialogUtil.selectDialog(getActivity(), "提示", "检查到您的手机是双卡，请选择使用那一张卡", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        simid = 1;
                        SharedPreferencesUtils.setParam("spnameuser", "simid", simid);
                        SharedPreferencesUtils.setParam("spnameuser", "simid_isselect", true);
                        dialog.dismiss();
                    }
                }, new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        simid = 0;
                        SharedPreferencesUtils.setParam("spnameuser", "simid", simid);
                        SharedPreferencesUtils.setParam("spnameuser", "simid_isselect", true);
                        dialog.dismiss();
                    }
                }).show();
            }
        }
        simid = (int) SharedPreferencesUtils.getParam("spnameuser", "simid", 0);
    }


    /**
     * Index in phoneList of the number being waited on or dialled. It moves forward only in
     * showDialog, and play resets it to 0 once the index reaches the list size.
     */
    private int callPosition = 0;

    /**
     * Shows the waiting dialog for the next number, for example "3/5" when callPosition is 2 of 5
     * entries. tv_time is rebound on each call, so the countdown's onTick always writes to the
     * newest dialog.
     */
    private void showSkipDialog(String phoneNumber) {
        skipDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_skip, null, false);
        skipDialog.setView(view);
        skipDialog.setCanceledOnTouchOutside(false);
        skipDialog.setCancelable(false);
        tv_phone_number = view.findViewById(R.id.tv_phone_number);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_time = view.findViewById(R.id.tv_time);
        TextView tv_progress = view.findViewById(R.id.tv_progress);
        tv_progress.setText("拨打进度：" + (callPosition + 1) + "/" + phoneList.size());
        tv_phone_number.setText("正在准备拨打：" + phoneNumber);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip calls onFinish directly to dial now, and cancels afterwards so the timer
                // cannot fire a second time. Setting the field to null stops play from cancelling
                // it again at the end of the run.
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                skipDialog.dismiss();

            }
        });
        skipDialog.show();

    }

    /**
     * Runs once after each call goes idle, and is the only place that advances callPosition. If
     * remark_dialog is on, the dialog's two buttons each advance and call play(0); OK first stores
     * the trimmed remark on the entry that just finished. If the option is off, the method
     * advances at once. If the activity is gone while the option is on, the run stops here.
     */
    private void showDialog() {
        boolean remarkDialog = SPUtils.getInstance().getBoolean("remark_dialog", true);
        if (remarkDialog) {
            if (getActivity() != null) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_remark, null, false);
                dialog.setView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                CheckBox cb_close = view.findViewById(R.id.cb_close);
                TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                TextView tv_ok = view.findViewById(R.id.tv_ok);
                EditText ed_input = view.findViewById(R.id.ed_input);
                // On the last entry the cancel button reads "拨打完毕", since the next play(0) ends
                // the run.
                if (phoneList.size() == callPosition + 1) {
                    tv_cancel.setText("拨打完毕");
                }
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callPosition = callPosition + 1;
                        play(0);
                    }
                });
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneList.get(callPosition).setRemark(ed_input.getText().toString().trim());
                        dialog.dismiss();
                        callPosition = callPosition + 1;
                        play(0);
                    }
                });
                // Ticking the box only turns the dialog off for later calls; the current dialog
                // still needs a button press to continue.
                cb_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            SPUtils.getInstance().put("remark_dialog", false);
                        }
                    }
                });
                dialog.show();
            }
        }else {
            callPosition = callPosition + 1;
            play(0);
        }

    }

    /**
     * Offered once the run ends. Confirming passes the finished phoneList, with its times,
     * statuses and remarks, to ExportUtils.export.
     */
    private void showExportDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_export, null, false);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ExportUtils.export(phoneList, getActivity());
            }
        });
        dialog.show();
    }

    /**
     * Builds the queue from the typed number and the imports. With repeat dialling on, it appends
     * cishu minus 1 further rounds: 2 numbers with cishu 3 give 6 entries, A B A B A B. Fresh
     * PhoneBean objects keep each call's times and remark apart. A cishu of 1 or less adds
     * nothing.
     */
    private void initPhoneListData() {
        phoneList.clear();
        phoneList.addAll(inputPhones);
        phoneList.addAll(importPhones);
        if (phoneList.size() == 0) {
            ToastUtils.longToast(getActivity(), "请输入或导入手机号码");
        } else {
            boolean chongfu = SPUtils.getInstance().getBoolean("chongfu", false);
            if (chongfu) {
                cishu = SPUtils.getInstance().getInt("chongfu_cishu", 1);
                Log.e(TAG, "重复次数=" + cishu);
                List<PhoneBean> firstRound = new ArrayList<>();
                firstRound.addAll(phoneList);
                for (int i = 0; i < cishu - 1; i++) {
                    for (int a = 0; a < firstRound.size(); a++) {
                        phoneList.add(new PhoneBean(firstRound.get(a).getPhoneNumber()));
                    }
                }

            } else {
                Log.e(TAG, "不重复");
            }
            Log.e(TAG, "phoneList.size=" + phoneList.size());
            startPlay();
        }
    }

    private void initListener() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state callbacks drive the run forward, so they stay registered until onDestroy
        // removes them with LISTEN_NONE.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    // The call has ended, so its pending hang-ups are dropped.
                    if (guanduanTimer != null) {
                        guanduanTimer.cancel();
                        guanduanTimer = null;
                    }
                    // IDLE also arrives when no call of ours has ended, for example when the
                    // listener is first registered. The OFFHOOK flag limits advancing to after a
                    // call of a run has gone off hook, and is cleared here so each call advances
                    // once.
                    if (OFFHOOK) {
                        OFFHOOK = false;
                        Log.e("test", "挂断|空暇");
                        // The end time is stamped before showDialog moves callPosition, so it
                        // lands on the call that just ended.
                        phoneList.get(callPosition).setEndTime(DateUtils.getDate());

                        showDialog();

                        // Removes the countdown notification that updateNotification posted under
                        // id 100; the next countdown posts it again.
                        mNotificationManager.cancel(100);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:    //响铃:来电号码
                    L.i("响铃:来电号码" + incomingNumber);
                    //输出来电号码
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:    // 接听
                    Log.e("test", "接听");
                    // Only during a run: start stays disabled until play reaches the list's end.
                    OFFHOOK = !mCallphoneokTv.isEnabled();
                    // Both options can be on at once. Two tasks are then scheduled on the same
                    // Timer, at 8000 ms and 15000 ms, and idle cancels both.
                    boolean tongGuanDuan = SPUtils.getInstance().getBoolean("bongTongGuanDuan");
                    boolean buTongGuanDuan = SPUtils.getInstance().getBoolean("bongBuTongGuanDuan");
                    if (tongGuanDuan) {
                        guanduan(8000);
                    }
                    if (buTongGuanDuan) {
                        guanduan(15000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Disabling the start button marks the run as active; the call-state listener reads that state
     * and play enables the button again at the end. A clock time becomes a delay from now: a
     * target of 10:30 at 10:20:15 gives 585000 ms.
     */
    private void startPlay() {
        mCallphoneokTv.setText("正在拨打中");
        mCallphoneokTv.setEnabled(false);
        mCallphoneokTv.setBackgroundColor(getResources().getColor(R.color.line_gray));
        boolean dingshi = SPUtils.getInstance().getBoolean("dingshi", false);
        if (dingshi) {
            long yanchi = SPUtils.getInstance().getLong("dingshi_yanchi", 0);
            String dingshi_time = SPUtils.getInstance().getString("dingshi_time", "");
            if (!StringUtils.isEmpty(dingshi_time)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = null;
                try {
                    date = sdf.parse(dingshi_time + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Date tady = new Date();
                long zidingyi = date.getTime() - tady.getTime();
                play(zidingyi);
            }
            // A stored delay is used as the wait before the first number; later numbers use the
            // normal gap through play(0).
            if (yanchi != 0) {
                play(yanchi);
            }
        } else {
            play(0);
        }


    }

    /**
     * delay is a one-off start delay in ms. Zero means "use the normal gap": 12000 ms, or
     * chongfu_jiange when repeat dialling is on.
     */
    private void play(long delay) {
        long jg = 12000;
        boolean cf = SPUtils.getInstance().getBoolean("chongfu");
        if (cf) {
            jg = SPUtils.getInstance().getLong("chongfu_jiange", 12000);

        }
        Log.e(TAG, "拨打延迟时间=" + delay);
        Log.e(TAG, "拨打间隔时间=" + jg);
        long time = 0;
        if (delay == 0) {
            time = jg;
        } else {
            time = delay;
        }

        Log.e(TAG, "号码数量=" + phoneList.size() + " 当前下标=" + callPosition);
        // callPosition has passed the last entry, so the run ends. The button is enabled again,
        // the export dialog is offered and the index is reset for the next run.
        if (phoneList.size() == callPosition) {
            callPosition = 0;
            Log.e(TAG, "拨打完毕 弹框是否导出结果");

            mCallphoneokTv.setEnabled(true);
            mCallphoneokTv.setText("开始");
            mCallphoneokTv.setBackgroundColor(getResources().getColor(R.color.theme));
            showExportDialog();

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            final String phoneNumber = phoneList.get(callPosition).getPhoneNumber();
            showSkipDialog(phoneNumber);
            // The countdown ticks every 1000 ms, and on finishing it dials the number captured
            // here, not whatever callPosition holds at that time.
            countDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1 rounds the remaining time up, so 11999 ms shows as 12 and the
                    // display never reads 0 before onFinish.
                    long seconds = millisUntilFinished / 1000 + 1;
                    String time = CountDownUtils.initData(seconds);
                    // The countdown text goes in as the title argument and the number as the
                    // artist argument; updateNotification puts them in its two text views.
                    updateNotification(time, phoneNumber);
                    if (tv_time != null) {
                        tv_time.setText(time);
                    }

                }

                @Override
                public void onFinish() {
                    Log.e("test", "onFinish");
                    if (skipDialog != null) {
                        skipDialog.dismiss();
                    }
                    callPhone(phoneNumber);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * The hang-ups of the current call share one Timer, and endCall runs on that timer's thread
     * after delayMillis ms. The Timer is cancelled when the call goes idle and in onDestroy.
     */
    private void guanduan(long delayMillis) {
        Log.e(TAG, "准备挂断" + delayMillis);
        TimerTask task = new TimerTask() {
            public void run() {
                Log.e(TAG, "执行挂断方法");
                // Runs on the Timer's thread, not the main thread, and calls getActivity from
                // there.
                CallUtils.endCall(getActivity());

            }
        };
        // The Timer is created only when none exists. Both hang-up options then share one Timer,
        // and the idle handler can cancel them together.
        if (guanduanTimer == null) {
            guanduanTimer = new Timer();
        }
        guanduanTimer.schedule(task, delayMillis);
    }

    /**
     * Registers MusicBroadReceiver for the actions the notification buttons send, plus the system
     * audio-becoming-noisy broadcast. The receiver object is created once and unregistered in
     * onDestroy.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        //list条目点击
        intentFilter.addAction("com.example.musicplayer.listitem");
        //pause按钮点击
        intentFilter.addAction("com.example.musicplayer.pause");
        //play按钮点击
        intentFilter.addAction("com.example.musicplayer.play");
        //下一首键点击
        intentFilter.addAction("com.example.musicplayer.next");
        //上一首键点击
        intentFilter.addAction("com.example.musicplayer.prv");
        //关闭按键点击
        intentFilter.addAction("com.example.musicplayer.close");
        //耳机拔出
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // Priority affects only the order of ordered broadcasts among receivers.
        intentFilter.setPriority(1000);

        if (receiver == null)
            receiver = new MusicBroadReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }


    /**
     * Removes the ongoing notification with the view, because setOngoing keeps the user from
     * swiping it away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(100);
        }
    }

    /**
     * remoteViews must exist before createNotification attaches it, and mNotificationManager must
     * be set before the first updateNotification call. The placeholder title is shown until a
     * countdown replaces it.
     */
    private void initNotification() {
        remoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.customnotice);
        createNotification();
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews.setTextViewText(R.id.widget_title, "请添加手机号码");
        remoteViews.setTextViewText(R.id.widget_artist, "");
    }

    /**
     * Called on every countdown tick. It writes the number and countdown into the custom layout,
     * rebinds the play button to match mIsPlaying, and posts under the same id 100, so each tick
     * replaces the previous notification.
     */
    private void updateNotification(String title, String artist) {
        if (mIsPlaying) {
        }
        if (phoneList.size() > 0) {
            remoteViews.setTextViewText(R.id.widget_title, artist);
            remoteViews.setTextViewText(R.id.widget_artist, "倒计时" + title);
        }

        if (mIsPlaying) {
            Intent intent_play_pause = noticeIntent("com.example.musicplayer.pause");
            PendingIntent pending_intent_play = PendingIntent.getBroadcast(getActivity(),
                    4, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }

        if (!mIsPlaying) {
            Intent intent_play_pause = noticeIntent("com.example.musicplayer.play");
            PendingIntent pending_intent_play = PendingIntent.getBroadcast(getActivity(),
                    5, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }

        // Notification channels exist from Android O on; creating channel "1" again with the same
        // id on each tick is accepted by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1",
                    "mine", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("1");
        }
        mNotificationManager.notify(100, mBuilder.build());
    }

    /**
     * Builds the ongoing notification once. Tapping its body opens HomeActivity, and each button
     * sends a package-scoped broadcast carrying the token. Each button has its own request code
     * and action, so FLAG_UPDATE_CURRENT refreshes only that button's PendingIntent.
     */
    @SuppressLint("NewApi")
    private void createNotification() {
        mBuilder = new NotificationCompat.Builder(getActivity());
        Intent intent_main = new Intent(getActivity(), HomeActivity.class);
        PendingIntent pending_intent_go = PendingIntent.getActivity(getActivity(), 1,
                intent_main, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notice, pending_intent_go);

        //点击图标关闭
        Intent intent_cancel = noticeIntent("com.example.musicplayer.close");
        PendingIntent pending_intent_close = PendingIntent.getBroadcast(getActivity(), 2,
                intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_close, pending_intent_close);

        //上一首
        Intent intent_prv = noticeIntent("com.example.musicplayer.prv");
        PendingIntent pending_intent_prev = PendingIntent.getBroadcast(getActivity(), 3,
                intent_prv, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_prev, pending_intent_prev);


        if (mIsPlaying) {
            Intent intent_play_pause = noticeIntent("com.example.musicplayer.pause");
            PendingIntent pending_intent_play = PendingIntent.getBroadcast(getActivity(),
                    4, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }
        if (!mIsPlaying) {
            Intent intent_play_pause = noticeIntent("com.example.musicplayer.play");
            PendingIntent pending_intent_play = PendingIntent.getBroadcast(getActivity(),
                    5, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_play, pending_intent_play);
        }

        Intent intent_next = noticeIntent("com.example.musicplayer.next");
        PendingIntent pending_intent_next = PendingIntent.getBroadcast(getActivity(),
                6, intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_next, pending_intent_next);

        mBuilder.setSmallIcon(R.mipmap.logo);
        mBuilder.setContent(remoteViews);
        mBuilder.setOngoing(true);

    }

    /**
     * Setting the package limits delivery to this app, and the token lets the receiver accept only
     * intents built by this fragment instance.
     */
    private Intent noticeIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra(EXTRA_NOTICE_TOKEN, noticeToken);
        return intent;
    }

    public class MusicBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The noisy broadcast comes from the system without a token, so it bypasses this
            // check; every other action must carry this instance's token.
            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                    && !noticeToken.equals(intent.getStringExtra(EXTRA_NOTICE_TOKEN))) {
                return;
            }
            switch (intent.getAction()) {
                case "com.example.musicplayer.listitem":
                    Log.e(TAG, "onReceive: ACTION_LIST_ITEM点击左侧菜单");
                    break;
                // Posts a sticky EventBusBean(0) and calls CallUtils.endCall on the current call.
                case "com.example.musicplayer.pause":
                    Log.e(TAG, "onReceive: ACTION_PAUSE暂停播放");
                    EventBus.getDefault().postSticky(new EventBusBean(0));
                    ToastUtils.longToast(getActivity(), "暂停");
                    CallUtils.endCall(getActivity());
                    break;
                case "com.example.musicplayer.prv":
                    Log.e(TAG, "onReceive: ACTION_PRV上一首");
                    ToastUtils.longToast(getActivity(), "上一个");
                    CallUtils.endCall(getActivity());

                    // The previous number is dialled next, as a new entry after the current one, so
                    // the times and remark of each call stay on its own entry.
                    if (callPosition >= 1) {
                        // Example: at position 2 in [A, B, C, D], B is inserted at index 3, giving
                        // [A, B, C, B, D]. At position 0 nothing is inserted, since there is no
                        // previous number.
                        phoneList.add(callPosition + 1, new PhoneBean(phoneList.get(callPosition - 1).getPhoneNumber()));
                    }
                    break;
                case "com.example.musicplayer.play":
                    Log.e(TAG, "onReceive: ACTION_PLAY开始播放");
                    // Posts a sticky EventBusBean(2); the dialling queue itself is not touched
                    // here.
                    EventBus.getDefault().postSticky(new EventBusBean(2));
                    ToastUtils.longToast(getActivity(), "开始");
                    break;
                case "com.example.musicplayer.next":
                    Log.e(TAG, "onReceive: ACTION_NEXT下一首");
                    // Calls CallUtils.endCall twice. The run moves on through the listener's idle
                    // handling and showDialog, not through this receiver.
                    CallUtils.endCall(getActivity());
                    CallUtils.endCall(getActivity());

                    ToastUtils.longToast(getActivity(), "下一个");
                    break;
                case "com.example.musicplayer.close":
                    Log.e(TAG, "onReceive: ACTION_CLOSE关闭");
                    // Removes the notification and finishes the activity; the fragment's onDestroy
                    // then releases the timers, receiver and listener.
                    mNotificationManager.cancel(100);
                    getActivity().finish();

                    break;
                case "android.media.AUDIO_BECOMING_NOISY":
                    Log.e(TAG, "onReceive: ACTION_AUDIO_BECOMING_NOISY");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Reads one picked file off the main thread. params[0] names the kind, txt, word or excel, and
     * params[1] is the path. The kind is returned so that onPostExecute can choose which count
     * label to update.
     */
    public class DownTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Emptied first, so a read that throws leaves nothing for onPostExecute to add.
                listTxt = new ArrayList<>();
                switch (params[0]) {
                    case "txt":
                        listTxt = FileReadUtils.readTxt(getActivity(), params[1]);
                        break;
                    case "word":
                        listTxt = FileReadUtils.readWord(getActivity(), params[1]);
                        break;
                    case "excel":
                        listTxt = FileReadUtils.readExcel(getActivity(), params[1]);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the kind even when the read threw, so onPostExecute always runs with a known
            // result.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideLoading();
            // Appends rather than replaces, so several imported files add up in importPhones. The
            // typed number is cleared, which means check then starts a run with imports only.
            if (listTxt.size() > 0) {
                for (int i = 0; i < listTxt.size(); i++) {
                    importPhones.add(new PhoneBean(listTxt.get(i)));
                }
                mPhoneEt.setText("");
            } else {
                showToastMsg("对不起，导入有误，请检查是否按照要求进行导入的txt文本");

            }

            // The label shows the total held in importPhones, not the count from this file alone.
            // A word import updates neither label.
            switch (result) {
                case "txt":
                    mIstxtphoneTv.setText(importPhones.size() + "条");
                    break;
                case "excel":
                    mIsdzbgphoneTv.setText(importPhones.size() + "条");
                    break;
            }


        }

    }

}
