/*
 * Runs a bulk SMS screen that gathers recipient numbers and sends one message text to each in turn
 * through SmsManager. The numbers can come from a typed number, a JSON list kept in the
 * "spnameuser" preferences, pasted text or a picked text file. Settings chosen on other screens
 * (message text, interval, repeat count, imported lists) travel through those preferences and are
 * reloaded in onResume. The send button turns them into the listphone queue after login, VIP and
 * trial checks. Each sendMessage call schedules its own follow-up 1.5 s later, which starts a
 * repeat round, arms an alarm for the next timed send, or sends the next number at once. Repeat
 * rounds and alarms come back as token-tagged broadcasts to timingCallReceiver, which initViews
 * registers and onDestroy unregisters.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpFragment;
import com.callenix.library.utils.L;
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
import com.ralrobex.automaticdial.ui.sendmsg.EditMsgActivity;
import com.ralrobex.automaticdial.ui.sendmsg.MessageListActivity;
import com.ralrobex.automaticdial.ui.sendmsg.MessageListSingleActivity;
import com.ralrobex.automaticdial.ui.sendmsg.MessageNumActivity;
import com.ralrobex.automaticdial.ui.sendmsg.MsgTimingActivity;
import com.ralrobex.automaticdial.utils.Common;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe: 短信群发的fragment
 */

public class SendMsgFragment extends BaseMvpFragment<MainPresenter> implements View.OnClickListener, MainContract.View {
    /**
     * Copied from the app_isshok preference; when it is 0 a logged-in user sends without the VIP
     * and trial-count checks.
     */
    private int isshok;
    private boolean islogin;
    /**
     * Copied from user_vip on each send tap; only the value 1 lets a user through without spending
     * a trial count.
     */
    private int isvip;
    /**
     * File-system path of the picked text file, set in onActivityResult and read by DownTask on a
     * background thread.
     */
    private String txtPath;
    /**
     * What codes for the txt-import handler: show the loading view, report a finished import, or
     * report an empty or failed one.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_GONE_PROGRESS = 2;
    private static final int MSG_NODATA_PROGRESS = 3;
    /**
     * Queue of numbers still to receive the message; index 0 is always the next one sent, and each
     * path removes it after sending unless a repeat round keeps it.
     */
    private List<String> listphone = new ArrayList<>();
    /**
     * Delay in milliseconds before each timed send; 0 means no timing. It is filled from the
     * sendmsg_timejglong preference or from the custom time.
     */
    private long delayTimelong = 0;
    /**
     * Wait in milliseconds between repeat rounds; 0 makes a repeat round send at once instead of
     * through an alarm.
     */
    private long delayCflong = 0;
    /**
     * Broadcast actions for a timed send and a repeat round; both are registered in
     * registBroadcast and handled by timingCallReceiver.
     */
    private String TIMINGCALL = "timing_send";
    private String TIMINGCALLCF = "timing_send_repeat";
    /**
     * Extra key holding the per-instance token that timingCallReceiver requires before it acts on
     * a broadcast.
     */
    private static final String EXTRA_TIMING_TOKEN = "timing_token";
    /**
     * New random value per fragment instance, so an alarm or broadcast created by an earlier
     * instance fails the token check and sends nothing.
     */
    private final String timingToken = UUID.randomUUID().toString();
    //重复
    private int callCfnums = 0;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_send_msg;
    }

    private ImageView iv_back;
    private EditText mPhoneEt;
    private TextView mDaorutxlTv;
    private CheckBox mDrphoneCb;
    private LinearLayout mDrphoneLl;
    private TextView mIstxlphoneTv;
    private TextView mIsdzbgphoneTv;
    private CheckBox mTimecallCb;
    private LinearLayout mTimecallLl;
    private TextView mSeletetimeTv;
    private LinearLayout mDzbgdrLl;
    private LinearLayout mTxldrLl;
    private LinearLayout mTxtdrLl;
    private LinearLayout mTimingLl;
    private LinearLayout mZdyLl;
    private TextView mZdytimeTv;
    private CheckBox mRepeatallCb;
    private LinearLayout mRepeatcallLl;
    private TextView mRepeattimeTv;
    private TextView mIstxtphoneTv;
    private LinearLayout mCallnumLl;
    private LinearLayout mCalljgeLl;
    private TextView mJiangetimeTv;
    private TextView mCallphoneokTv;
    private LinearLayout ll_bianjimsg;
    private TextView tv_zhant;
    private LinearLayout ll_zhant;
    private ImageView tv_histroy;
    private ImageView tv_jiaoc;
    @Override
    public void initViews(Bundle savedInstanceState) {

        // Views are bound and click listeners set before registBroadcast, because the receivers
        // and sentPI/deliverPI must exist before any send.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mDaorutxlTv = (TextView) findViewById(R.id.tv_daorutxl);
        mDrphoneCb = (CheckBox) findViewById(R.id.cb_drphone);
        mIstxlphoneTv = (TextView) findViewById(R.id.tv_istxlphone);
        mIsdzbgphoneTv = (TextView) findViewById(R.id.tv_isdzbgphone);
        mIstxtphoneTv = (TextView) findViewById(R.id.tv_istxtphone);
        mDrphoneLl = (LinearLayout) findViewById(R.id.ll_drphone);
        mTimecallCb = (CheckBox) findViewById(R.id.cb_timecall);
        mSeletetimeTv = (TextView) findViewById(R.id.tv_seletetime);
        mZdytimeTv = (TextView) findViewById(R.id.tv_zdytime);
        mTimecallLl = (LinearLayout) findViewById(R.id.ll_timecall);
        mRepeatallCb = (CheckBox) findViewById(R.id.cb_repeatall);
        mRepeattimeTv = (TextView) findViewById(R.id.tv_repeattime);
        mJiangetimeTv = (TextView) findViewById(R.id.tv_jiangetime);
        mRepeatcallLl = (LinearLayout) findViewById(R.id.ll_repeatcall);
        mCallphoneokTv = (TextView) findViewById(R.id.tv_callphoneok);
        mTxldrLl = (LinearLayout) findViewById(R.id.ll_txldr);
        mDzbgdrLl = (LinearLayout) findViewById(R.id.ll_dzbgdr);
        mTxtdrLl = (LinearLayout) findViewById(R.id.ll_txtdr);
        mTimingLl = (LinearLayout) findViewById(R.id.ll_timing);
        mZdyLl = (LinearLayout) findViewById(R.id.ll_zdy);
        mCallnumLl = (LinearLayout) findViewById(R.id.ll_callnum);
        mCalljgeLl = (LinearLayout) findViewById(R.id.ll_calljge);
        ll_bianjimsg = (LinearLayout) findViewById(R.id.ll_bianjimsg);
        tv_zhant = (TextView) findViewById(R.id.tv_zhant);
        ll_zhant = (LinearLayout) findViewById(R.id.ll_zhant);
        tv_jiaoc = (ImageView) findViewById(R.id.tv_jiaoc);
        tv_histroy = (ImageView) findViewById(R.id.tv_histroy);
        iv_back.setOnClickListener(this);
        mCallnumLl.setOnClickListener(this);
        mCalljgeLl.setOnClickListener(this);
        mDaorutxlTv.setOnClickListener(this);
        mCallphoneokTv.setOnClickListener(this);
        mDrphoneCb.setOnClickListener(this);
        mTimecallCb.setOnClickListener(this);
        mRepeatallCb.setOnClickListener(this);
        mTxldrLl.setOnClickListener(this);
        mDzbgdrLl.setOnClickListener(this);
        mTxtdrLl.setOnClickListener(this);
        mTimingLl.setOnClickListener(this);
        mZdyLl.setOnClickListener(this);
        ll_bianjimsg.setOnClickListener(this);
        ll_zhant.setOnClickListener(this);
        tv_histroy.setOnClickListener(this);
        tv_jiaoc.setOnClickListener(this);


        // Paired with the three unregisterReceiver calls in onDestroy; registering again without
        // them would leave a duplicate receiver.
        registBroadcast();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Empty parameter map; the presenter's result arrives in getJCGuidSuccess and fills listjc
        // for the tutorial button.
        HashMap<String, Object> map = new HashMap<>();
        getPresenter().doJcGuid(map, "http://app.example/api/user/getGuide");
    }

    /**
     *    打开制定文件夹
     */
    private void openAssignFolder(String path) {
        // The path is only checked for existence; the picker intent carries no path, so it opens
        // the system chooser for any plain-text document.
        File file = new File(path);
        if (null == file || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Request code 0 is not checked in onActivityResult, which treats any OK result as a
            // picked text file.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToastMsg("您的手机中没有文件管理器");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored, so the previous txtPath and listTxt stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            L.e("path", "====" + uri.getScheme());
            // Only API levels above 19 read the result; a "file" Uri gives its path directly,
            // while a "content" Uri is resolved through the provider's _data column.
            if (Build.VERSION.SDK_INT > 19) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {

                    txtPath = uri.getPath();
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    txtPath = getDataColumn(getActivity(), uri, null, null);
                }
                L.e("path", "====" + txtPath);
                // Reading happens off the main thread; DownTask stores the numbers in listTxt and
                // reports through the handler.
                new DownTask().execute();
            }

        }
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read; no row or a null cursor gives null, and the finally
            // block closes the cursor on every path, including exceptions.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Most buttons only open another screen; those screens hand their choices back through
        // shared preferences, which onResume reads, not through a result intent.
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_histroy:
                 // The log screen requires the stored login flag; otherwise the login screen opens
                 // together with a toast.
                 islogin = (boolean)SharedPreferencesUtils.getParam("spnameuser","islogin", false);
                if(islogin) {
                    intent = new Intent(getContext(), PhoneLogActivity.class);
                    getContext().startActivity(intent);
                }else{
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    showToastMsg("抱歉您还没有登陆，请您登陆");
                }
                break;
            case R.id.tv_jiaoc:
                intent = new Intent(getContext(), JiaocActivity.class);
                // Passes the guide list fetched in loadData; before that call succeeds the list is
                // empty.
                intent.putExtra("listjc", (Serializable) listjc);
                getContext().startActivity(intent);
                break;
            case R.id.tv_daorutxl:
                intent = new Intent(getActivity(), MessageListSingleActivity.class);
                startActivity(intent);
                break;
            case R.id.cb_drphone:
                // Unticking hides the import panel and discards every imported list: the count
                // text, the paste count, the stored JSON list and the file or paste numbers in
                // listTxt.
                if(mDrphoneCb.isChecked()) {
                    mDrphoneLl.setVisibility(View.VISIBLE);
                }else {
                    mDrphoneLl.setVisibility(View.GONE);
                    mIstxlphoneTv.setText("");
                    tv_zhant.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "");
                    listTxt.clear();
                }
                break;
            case R.id.ll_txldr:
                intent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_txtdr:
                // The picker opens only after the user dismisses this prompt, starting from the
                // external storage root path.
                DialogUtil.promptDialog(getActivity(), "请确保手机中已经导入了写入了电话号码的文本文件；并且每行有一个手机号码", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
                        openAssignFolder(path);
                    }
                }).show();

                break;
            case R.id.ll_zhant:
                // Type 1 is passed to the paste screen; pasted text comes back under
                // sendmsg_ztdata and is parsed in onResume.
                intent = new Intent(getActivity(), ZhanTieActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.cb_timecall:
                // Unticking clears both time fields, their two preference keys and delayTimelong,
                // so the next send does not fall into the timed branch.
                if(mTimecallCb.isChecked()) {
                    mTimecallLl.setVisibility(View.VISIBLE);
                }else {
                    mTimecallLl.setVisibility(View.GONE);
                    mSeletetimeTv.setText("");
                    mZdytimeTv.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejg", "");
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_timejglong", 0);
                    delayTimelong = 0;
                }
                break;
            case R.id.ll_timing:
                // Type 0 opens the timing screen for the send interval; the same screen with type
                // 1 is used for the repeat interval below.
                intent = new Intent(getActivity(), MsgTimingActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_zdy:
                // Writes the picked date and time into mZdytimeTv; transZdyTime turns that text
                // into a delay when Send is tapped.
                Common.setTimerSelect(getActivity(), mZdytimeTv, mSeletetimeTv);
                break;
            case R.id.cb_repeatall:
                if(mRepeatallCb.isChecked()) {
                    mRepeatcallLl.setVisibility(View.VISIBLE);
                }else {
                    // Unticking clears the shown repeat values and their text keys but not
                    // sendmsg_cfnums or callCfnums; the repeat branches still check the box, so no
                    // repeat runs while it is unticked.
                    mRepeatcallLl.setVisibility(View.GONE);
                    mRepeattimeTv.setText("");
                    mJiangetimeTv.setText("");
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cftxtnums", "");
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfjg", "");
                }
                break;
            case R.id.ll_callnum:
                intent = new Intent(getActivity(), MessageNumActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_calljge:
                // Type 1 selects the repeat interval, which onResume reads back as sendmsg_cfjg
                // and sendmsg_cfjglong.
                intent = new Intent(getActivity(), MsgTimingActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_callphoneok:
                // A missing SIM card stops the send before any preference or queue is touched.
                if (!Common.ishasSimCard(getActivity())) {
                    showToastMsg("检查到您的手机没有安装手机卡，请安装在使用");
                } else {
                    //判断是否是VIP，若是免费则判断免费次数
                  isshok = (int)SharedPreferencesUtils.getParam("spnameuser","app_isshok", 0);
                  islogin = (boolean) SharedPreferencesUtils.getParam("spnameuser","islogin", false);
                  isvip = (int) SharedPreferencesUtils.getParam("spnameuser","user_vip", 0);
                  int trynum = (int)SharedPreferencesUtils.getParam("spnameuser","usertry_num", 0);
                  String array = (String)SharedPreferencesUtils.getParam("spnameuser","sendmsg_list","");
                  // An empty selection confirmed on the list screen is stored as "[]"; treating it
                  // as empty lets the typed number be used instead.
                  if ("[]".equals(array)) {//确定时一个都没选
                      array = "";
                  }
                  try {
                      // With no stored list, a typed number is wrapped into a one-element JSON
                      // array, e.g. 12345 becomes ["12345"], so the later parsing path is the same
                      // for both sources.
                      if(TextUtils.isEmpty(array)){
                          JSONArray jsonArray = new JSONArray();
                          if (!TextUtils.isEmpty(mPhoneEt.getText().toString())) {//输入的手机号不为空
                              jsonArray.put(0, mPhoneEt.getText().toString());
                              array = jsonArray.toString();
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }

                  // Logged-out users get only a dialog; none of the queue, trial or timing state
                  // changes.
                  if(islogin){//判断是不是登陆状态
                      // The free, VIP and trial branches below run the same send steps; they
                      // differ only in who may reach them and, in the trial branch, in using up
                      // one try.
                      if(isshok == 0){//判断是不是免费模式
                          // Needs at least one number from the JSON list, typed field or listTxt,
                          // and a non-empty message loaded from sendmsg_msgok in onResume.
                          if((TextUtils.isEmpty(array)) && (listTxt.size() == 0)){
                              showToastMsg("请选择要发送短信的手机号码");
                          }else if(TextUtils.isEmpty(sendMsg)) {
                              showToastMsg("请编辑要发送的内容");
                          }else{
                              showToastMsg("你已经点击了发送按钮");
                              // File or pasted numbers take precedence over the JSON list, and all
                              // are appended to whatever is still queued in listphone.
                              if (listTxt.size() > 0) {
                                  listphone.addAll(listTxt);
                                  listTxt.clear();
                              } else {
                                  try {
                                      // The stored list is cleared once parsed so it is not sent
                                      // again; more than one number marks the send as a batch,
                                      // which changes how repeat rounds remove numbers.
                                      JSONArray jsonArray = new JSONArray(array);
                                      for (int i = 0; i < jsonArray.length(); i++) {
                                          listphone.add(jsonArray.getString(i));
                                      }
                                      //清除数据
                                      SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "");
                                      if (listphone.size() > 1) {
                                          App.isMsgBatch = true;
                                      } else {
                                          App.isMsgBatch = false;
                                      }
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                              // A custom date and time overrides the stored interval by
                              // recomputing delayTimelong as the time left until that moment.
                              if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {//判断是否存在自定义定时里面
                                  transZdyTime();
                              }
                              // Repeat wins over timing, and timing over sending now; each mode
                              // counts only while its box is ticked.
                              if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                  //点击了重复按钮
                                  repeatCall();
                              } else if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                  //说明点击了定时发送
                                  timingCall(delayTimelong);
                              } else {
                                  // Both branches send the head and remove it before the 1.5 s
                                  // follow-up in sendMessage runs, so that follow-up sees the
                                  // remaining queue.
                                  if(listphone.size() > 1) {
                                      App.isMsgBatch = true;
                                      sendMessage(listphone.get(0),sendMsg);
                                      listphone.remove(0);
                                  }else{
                                      App.isMsgBatch = false;
                                      sendMessage(listphone.get(0),sendMsg);
                                      listphone.remove(0);
                                  }
                              }
                          }
                      }else{
                          // Non-VIP users in this mode go to the trial branch below.
                          if(isvip == 1){//判断是不是VIP
                              if((TextUtils.isEmpty(array)) && (listTxt.size() == 0)){
                                  showToastMsg("请选择要发送短信的手机号码");
                              }else if(TextUtils.isEmpty(sendMsg)) {
                                  showToastMsg("请编辑要发送的内容");
                              }else{
                                  showToastMsg("你已经点击了发送按钮");
                                  // Same queue building and mode choice as the free-mode branch
                                  // above.
                                  if (listTxt.size() > 0) {
                                      listphone.addAll(listTxt);
                                      listTxt.clear();
                                  } else {
                                      try {
                                          JSONArray jsonArray = new JSONArray(array);
                                          for (int i = 0; i < jsonArray.length(); i++) {
                                              listphone.add(jsonArray.getString(i));
                                          }
                                          //清除数据
                                          SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "");
                                          if (listphone.size() > 1) {
                                              App.isMsgBatch = true;
                                          } else {
                                              App.isMsgBatch = false;
                                          }
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                  }
                                  if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {//判断是否存在自定义定时里面
                                      transZdyTime();
                                  }
                                  // Same priority order: repeat, then timed, then an immediate
                                  // send of the head.
                                  if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                      //点击了重复按钮
                                      repeatCall();
                                  } else if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                      //说明点击了定时发送
                                      timingCall(delayTimelong);
                                  } else {
                                      if(listphone.size() > 1) {
                                          App.isMsgBatch = true;
                                          sendMessage(listphone.get(0),sendMsg);
                                          listphone.remove(0);
                                      }else{
                                          App.isMsgBatch = false;
                                          sendMessage(listphone.get(0),sendMsg);
                                          listphone.remove(0);
                                      }
                                  }
                              }
                          }else{//不是VIP
                              // The try is used up and saved before the number and message checks
                              // run, so a tap rejected by those checks still costs one; e.g. 3
                              // tries become 2.
                              if(trynum>0) {//还有免费次数
                                  trynum--;
                                  SharedPreferencesUtils.setParam("spnameuser","usertry_num", trynum);

                                  // Once past the trial count, the send steps match the other two
                                  // branches.
                                  if((TextUtils.isEmpty(array)) && (listTxt.size() == 0)){
                                      showToastMsg("请选择要发送短信的手机号码");
                                  }else if(TextUtils.isEmpty(sendMsg)) {
                                      showToastMsg("请编辑要发送的内容");
                                  }else{
                                      showToastMsg("你已经点击了发送按钮");
                                      if (listTxt.size() > 0) {
                                          listphone.addAll(listTxt);
                                          listTxt.clear();
                                      } else {
                                          try {
                                              JSONArray jsonArray = new JSONArray(array);
                                              for (int i = 0; i < jsonArray.length(); i++) {
                                                  listphone.add(jsonArray.getString(i));
                                              }
                                              //清除数据
                                              SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", "");
                                              if (listphone.size() > 1) {
                                                  App.isMsgBatch = true;
                                              } else {
                                                  App.isMsgBatch = false;
                                              }
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }
                                      }
                                      if (!TextUtils.isEmpty(mZdytimeTv.getText().toString().trim())) {//判断是否存在自定义定时里面
                                          transZdyTime();
                                      }
                                      if (callCfnums != 0 && mRepeatallCb.isChecked()) {
                                          //点击了重复按钮
                                          repeatCall();
                                      } else if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                                          //说明点击了定时发送
                                          timingCall(delayTimelong);
                                      } else {
                                          if(listphone.size() > 1) {
                                              App.isMsgBatch = true;
                                              sendMessage(listphone.get(0),sendMsg);
                                              listphone.remove(0);
                                          }else{
                                              App.isMsgBatch = false;
                                              sendMessage(listphone.get(0),sendMsg);
                                              listphone.remove(0);
                                          }
                                      }
                                  }
                              }else{//免费次数为0则跳转至购买页面
                                  // With no tries left, the recharge screen opens and nothing is
                                  // queued.
                                  Intent intent1 = new Intent(getActivity(), RechargeActivity.class);
                                  startActivity(intent1);
                              }

                          }
                      }
                  }else {
                      DialogUtil.promptDialog(getContext(), "温馨提示", "对不起，请先登陆").show();
                  }
                }
            break;
            case R.id.ll_bianjimsg:
                // The message text edited there is read back as sendmsg_msgok in onResume.
                intent = new Intent(getActivity(), EditMsgActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * @describe: 获取剪贴板中的数据
     */
    private List<String> getZhantData(String data) {

        // Splits pasted text into lines, skips empty lines and keeps the part before the first
        // '+', e.g. "123+abc" gives "123"; a line beginning with '+' gives an empty entry.
        List<String> newList = new ArrayList<>();
        int j = 0;
        try {
            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(data.getBytes());
            InputStreamReader isr = new InputStreamReader(stringInputStream);
            BufferedReader br = new BufferedReader(isr);
            String lineTxt;
            while ((lineTxt = br.readLine()) != null) {
                if (!"".equals(lineTxt)) {
                    String[] reds = lineTxt.split("\\+");
                    String red = reds[0];
                    newList.add(j, red);
                    j++;
                }
            }
            isr.close();
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("datalist", "===" + newList.toString());
        // Both paste keys are cleared, so a paste is parsed only once and a later onResume does
        // not replace listTxt again.
        SharedPreferencesUtils.setParam("spnameuser", "callphone_ztdata", "");
        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_ztdata", "");
        if (newList.size() > 0) {
            showToastMsg("成功粘贴" + newList.size() + "条数据");
        }
        return newList;

    }

    /**
     * @describe: 获取文本的中的数据
     */
    private List<String> getTxtData(String path) {
        // Same line rule as getZhantData, applied to the picked file; a path that is not an
        // existing file yields an empty list and a toast.
        List<String> newList = new ArrayList<>();
        try {
            int j = 0;
            File file = new File(path);
            // A null path from an unresolved content Uri makes the File constructor throw, which
            // the catch turns into an empty list.
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                String lineTxt;
                while ((lineTxt = br.readLine()) != null) {
                    if (!"".equals(lineTxt)) {
                        String[] reds = lineTxt.split("\\+");
                        String red = reds[0];
                        newList.add(j, red);
                        j++;
                    }
                }
                isr.close();
                br.close();
            } else {
                showToastMsg("对不起，导入有误，请检查是否按照要求进行导入的txt文本");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    @Override
    protected MainPresenter createPresenter() {
        // The presenter reports back through the MainContract.View methods of this fragment.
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

    List<JCGuidBean> listjc = new ArrayList<>();
    @Override
    public void getJCGuidSuccess(List<JCGuidBean> list) {
        // A null or empty reply leaves the previous guide list in place.
        if(list != null && list.size() > 0){
            listjc.clear();
            listjc.addAll(list);
        }

    }

    @Override
    public void loadFailMsg(Object msg) {

    }

    //转换自定义时间
    private void transZdyTime() {
        // Parses "yyyy-MM-dd HH:mm" and stores the milliseconds from now until then; a time 10
        // minutes ahead gives about 600000, and a past time gives a negative delay whose alarm
        // fires at once.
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
     * Message body sent to every number, loaded from preferences in onResume; empty blocks
     * sending.
     */
    private String sendMsg = "";

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return from the selection screens and reloads every setting they stored, so
        // state set elsewhere takes effect here.
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        String timejg = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_timejg", "");
        String callnumjg = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_cfjg", "");
        String callcftxt = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_cftxtnums", "");
        int timejgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_timejglong", 0);
        int callnumjgtime = (int) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_cfjglong", 0);
        callCfnums = (int)SharedPreferencesUtils.getParam("spnameuser", "sendmsg_cfnums", 0);
        sendMsg = (String)SharedPreferencesUtils.getParam("spnameuser", "sendmsg_msgok","");
        String array = (String)SharedPreferencesUtils.getParam("spnameuser" ,"sendmsg_list","");
        String ztdata = (String)SharedPreferencesUtils.getParam("spnameuser" ,"sendmsg_ztdata","");
        // A stored paste replaces listTxt, including any numbers imported from a file.
        if (!TextUtils.isEmpty(ztdata)) {
            listTxt = getZhantData(ztdata);
            tv_zhant.setText("已粘贴" + listTxt.size() + "条");
        }
        try {
            // One stored number fills the input field, several show a count; an empty or malformed
            // string throws and is only logged.
            JSONArray jsonArray = new JSONArray(array);
            if(jsonArray.length() == 1){
                mPhoneEt.setText(jsonArray.get(0).toString());

            }else {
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
        if (!TextUtils.isEmpty(callcftxt)) {
            mRepeattimeTv.setText(callcftxt);
        }
        // The stored intervals only overwrite delayTimelong and delayCflong when non-zero, so
        // clearing a preference alone does not reset a value already loaded.
        if (timejgtime != 0) {
            delayTimelong = timejgtime;
        }
        if (callnumjgtime != 0) {
            delayCflong = callnumjgtime;
        }
    }

    /**
     * Handles the timed and repeat broadcasts on the main thread; each send it makes schedules the
     * next step through sendMessage's follow-up.
     */
    private BroadcastReceiver timingCallReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Anything without the token of this instance is ignored, whatever its action.
            if (action == null || !timingToken.equals(intent.getStringExtra(EXTRA_TIMING_TOKEN))) {
                return;
            }
            // Timed send: the head is sent, then removed unless a repeat round is active for a
            // single number. With repeat count 2 and one number, that number is sent twice and
            // removed on the last send.
            if (action.equals(TIMINGCALL)) {
                //说明是点击了定时
                if (listphone.size() > 0) {
                    sendMessage(listphone.get(0), sendMsg);
                    if(callCfnums > 0 && mRepeatallCb.isChecked()){
                        if(App.isMsgBatch) {
                            listphone.remove(0);
                        }
                    }else {
                        listphone.remove(0);
                    }
                }
            } else if (action.equals(TIMINGCALLCF)) {
                //重复方式
                if (delayCflong != 0) {
                    // With a repeat interval, the round is delayed by arming the timed alarm,
                    // which later arrives here as TIMINGCALL and sends the head.
                    timingCall(delayCflong);
                } else {
                    // Without a repeat interval the round sends immediately, using the same
                    // removal rule as the timed branch.
                    if (listphone.size() > 0) {
                        sendMessage(listphone.get(0), sendMsg);
                        // Same rule as the timed branch: the head is removed for a batch or on the
                        // last round, so a lone number is resent on every repeat round but the last.
                        if(App.isMsgBatch || callCfnums == 0) {
                            listphone.remove(0);
                        }
                    }
                }
            }
        }
    };
    /**
     * Built once in registBroadcast; every part of every message reports to the sent and delivered
     * receivers through these two broadcasts.
     */
    private static PendingIntent sentPI, deliverPI;
    private final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

    private void registBroadcast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(TIMINGCALL);
        myIntentFilter.addAction(TIMINGCALLCF);
        // The timing receiver listens for both actions; the token check inside it filters the
        // broadcasts.
        getContext().registerReceiver(timingCallReceiver, myIntentFilter);

        //---sent the message---
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // Each part's send result is reported as a broadcast to mSendReceiver, whose result code
        // carries the outcome.
        sentPI = PendingIntent.getBroadcast(getContext(), 0, sentIntent, 0);
        mSendReceiver = new sendReceiver();
        //---create the sent receiver---
        getContext().registerReceiver(mSendReceiver, new IntentFilter(SENT_SMS_ACTION));

        //---when the SMS has been delivered---
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        deliverPI = PendingIntent.getBroadcast(getContext(), 0,
                deliverIntent, 0);
        //---create the delivery receiver---
        mOppositeReceiver = new oppositeReceiver();
        getContext().registerReceiver(mOppositeReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
    }

    private sendReceiver mSendReceiver;
    private oppositeReceiver mOppositeReceiver;

    /**
     * Reacts per message part: success shows a toast, the listed failure codes are only logged,
     * and other codes do nothing.
     */
    class sendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is set by the system for the sentPI broadcast, e.g.
            // Activity.RESULT_OK on success.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    // 发送短信成功
                    L.e("发送", "success");
                    showToastMsg("发送成功");
                    break;

                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    // 发送短信失败
                    L.e("发送", "failed");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    L.e("发送", "RESULT_ERROR_RADIO_OFF");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    L.e("发送", "RESULT_ERROR_NULL_PDU");
                    break;
                default:
                    break;
            }
        }

    }

    class oppositeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    /**
     * Appends one entry (phone, time, type 1, content) to the JSON array under sendmsg_log; a
     * stored value that fails to parse throws and nothing is saved.
     */
    private void saveLog(String phone, String time, String msg) {
        String savePhoneLog = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_log", "");
        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(savePhoneLog)) {
                // An empty log starts a new array, so the first entry creates the stored list.
                jsonArray = new JSONArray(savePhoneLog);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("time", time);
            jsonObject.put("type", 1);
            jsonObject.put("content", msg);
            jsonArray.put(jsonObject);
            SharedPreferencesUtils.setParam("spnameuser", "sendmsg_log", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one message to one number and then drives the whole sending sequence through the
     * follow-up posted 1.5 s later.
     */
    public void sendMessage(String phoneNumber, String message) {
        L.e("发送短信：", "发送了" + phoneNumber);
        SmsManager smsManager = SmsManager.getDefault();
        // Long texts are split into parts that fit a single SMS; each part is sent separately, so
        // the sent receiver can fire several times for one message.
        List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phoneNumber, null, text, sentPI, deliverPI);
        }
        // One log entry is written per number, with a minute-precision time, however many parts
        // were sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(new Date());
        saveLog(phoneNumber, time, message);
        // The follow-up reads the queue and flags as they are 1.5 s later, after the caller has
        // already removed the head where it should.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The next step follows the order: repeat rounds first, then a timed alarm (or its
                // cancel once the list is empty), each only while its box is ticked, and otherwise
                // the next number at once. Without timing or repeat, numbers go out about every
                // 1.5 s until listphone is empty.
                if (callCfnums > 0 && mRepeatallCb.isChecked()) {
                    //重复方式
                    if (callCfnums == 0) {//重复次数结束则取消定时
                        if (delayCflong != 0) {
                            cacleTiming();
                        }
                    } else {
                        repeatCall();
                    }
                } else {
                    // Timed sending arms the next alarm while numbers remain; with three numbers
                    // and a 30000 ms delay the first goes 30 s after the tap and each next about
                    // 31.5 s later.
                    if (delayTimelong != 0 && mTimecallCb.isChecked()) {
                        if (listphone.size() > 0) {
                            timingCall(delayTimelong);
                        } else {
                            cacleTiming();
                        }
                    } else {
                        //不重复 不定时
                        if (listphone.size() > 0) {
                            // Immediate mode: the next number is sent and removed, and its own
                            // follow-up continues the chain until listphone is empty.
                            sendMessage(listphone.get(0), sendMsg);
                            listphone.remove(0);
                            App.isCallIDLE = true;
                        }
                    }
                }

            }
        }, 1500);
    }

    //定时
    private void timingCall(long time) {
        // Schedules one TIMINGCALL broadcast time milliseconds from now that wakes the device; the
        // same delay is reused for every later number.
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        long triggerAtTime = System.currentTimeMillis() + time;
        Intent intent = timingIntent(TIMINGCALL);
        // Request code 0 with an equal intent means a new call replaces any alarm still pending
        // instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
    }

    /**
     * Every timing intent is limited to this app's package and carries the instance token that
     * timingCallReceiver checks.
     */
    private Intent timingIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(EXTRA_TIMING_TOKEN, timingToken);
        return intent;
    }

    //取消定时
    private void cacleTiming() {
        // Rebuilds the same intent as timingCall so the PendingIntent matches and the pending
        // alarm is removed; any failure is only logged.
        try {
            AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = timingIntent(TIMINGCALL);
            PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
            manager.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void repeatCall() {
        // Uses up one repeat round, saves the new count to sendmsg_cfnums and starts the round
        // with a direct broadcast; at 0 it does nothing.
        if (callCfnums > 0) {
            --callCfnums;
            SharedPreferencesUtils.setParam("spnameuser", "sendmsg_cfnums", callCfnums);
            Intent intent = timingIntent(TIMINGCALLCF);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Numbers from a picked file or a paste; when non-empty they are used on Send in place of the
     * JSON list and then cleared.
     */
    private List<String> listTxt = new ArrayList<>();
    /**
     * @describe: 读取txt数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so DownTask can change the loading view and texts by
            // sending what codes from its background thread.
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    showLoading();
                    break;
                case MSG_GONE_PROGRESS:
                    mIstxtphoneTv.setText("已导入");
                    hideLoading();
                    break;
                case MSG_NODATA_PROGRESS:
                    hideLoading();
                    showToastMsg("对不起，导入有误，请检查是否按照要求进行导入的txt文本");
                    break;
            }
        }
    };

    /**
     * Reads txtPath into listTxt off the main thread, then reports an empty or failed read or a
     * successful one.
     */
    public class DownTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // The loading view is shown through the handler because this method does not run on
            // the main thread.
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            //读取文本文件
            try {
                // Any read error leaves listTxt as the empty list returned by getTxtData or its
                // previous content.
                listTxt = getTxtData(txtPath);
                L.i("TXT","========"+listTxt.toString());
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
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Runs on the main thread after the read; an empty list reports a wrong import instead
            // of a success.
            if(listTxt.size() > 0){
                handler.sendEmptyMessage(MSG_GONE_PROGRESS);
            }else {
                handler.sendEmptyMessage(MSG_NODATA_PROGRESS);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("destroy", "unregisterReceiver");
        getContext().unregisterReceiver(timingCallReceiver);
        getContext().unregisterReceiver(mSendReceiver);
        getContext().unregisterReceiver(mOppositeReceiver);

    }
}
