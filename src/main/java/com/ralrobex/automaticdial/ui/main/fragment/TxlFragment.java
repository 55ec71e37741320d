/*
 * Shows the device's phone contacts in a list and can append numbers read from a plain-text file
 * that the user picks in the system file chooser. The file is parsed on an AsyncTask worker thread
 * into listTxt. A main-thread Handler then turns those numbers into extra rows in listphone, the
 * same list the adapter displays. Each row has a call button and an SMS button; both check for a
 * SIM card and then apply the same preference-based gate (isshok, isvip, trial count) before
 * acting. Every call and message is appended to a JSON log in shared preferences. SMS send results
 * come back through PendingIntent broadcasts to receivers that initViews registers and onDestroy
 * unregisters.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseFragment;
import com.callenix.library.utils.L;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.PhoneListAdapter;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.bean.MailListBean;
import com.ralrobex.automaticdial.ui.mine.view.RechargeActivity;
import com.ralrobex.automaticdial.ui.phone.ImportListActivity;
import com.ralrobex.automaticdial.utils.Common;
import com.ralrobex.automaticdial.utils.DialogUtil;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the contact list, the text-file import flow, and the call and SMS actions for
 * each row.
 */
public class TxlFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_wenben;
    private LinearLayout mLlTxtphone;

    /**
     * Codes for the handler: 1 shows the loading view, 2 appends the parsed text numbers and hides
     * it, 3 hides it and shows the import-error toast.
     */
    private static final int MSG_SHOW_PROGRESS = 1;
    private static final int MSG_GONE_PROGRESS = 2;
    private static final int MSG_NODATA_PROGRESS = 3;
    private ImageView mTvAddpersion;
    private ImageView iv_back;
    private RecyclerView mRecycleList;
    /**
     * Backing list shared with the adapter; click handlers index into it by adapter position, so
     * it must stay in the same order as the displayed rows.
     */
    private List<MailListBean> listphone = new ArrayList<>();
    private PhoneListAdapter adapter;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_txl;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Both values default to 0 when nothing is stored, which means "not VIP" and "no trial
        // uses left".
        isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
        mTvAddpersion = (ImageView) findViewById(R.id.tv_addpersion);
        iv_wenben = (ImageView) findViewById(R.id.iv_wenben);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_wenben.setOnClickListener(this);
        mLlTxtphone = (LinearLayout) findViewById(R.id.ll_txtphone);
        mRecycleList = (RecyclerView) findViewById(R.id.recycle_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycleList.setLayoutManager(layoutManager);

        adapter = new PhoneListAdapter(R.layout.item_phonelist, listphone);
        // The empty layout is added to the RecyclerView's parent and appears while listphone has
        // no rows.
        adapter.setEmptyView(R.layout.recycle_nodata, (ViewGroup) mRecycleList.getParent());
        mRecycleList.setAdapter(adapter);
        setListeners();

        // The sent and delivery PendingIntents broadcast custom actions; the receivers registered
        // on those same actions get the results of every sendTextMessage call.
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        sentPI = PendingIntent.getBroadcast(getContext(), 0, sentIntent, 0);
        mSendReceiver = new sendReceiver();
        getContext().registerReceiver(mSendReceiver, new IntentFilter(SENT_SMS_ACTION));

        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        deliverPI = PendingIntent.getBroadcast(getContext(), 0, deliverIntent,0);
        mOppositeReceiver = new oppositeReceiver();
        getContext().registerReceiver(mOppositeReceiver, new IntentFilter(DELIVERED_SMS_ACTION));

    }
    /**
     * Set only in onResume; while it is 0, both row buttons skip the VIP and trial checks.
     */
    private int isshok;
    private String txtPath;
    private int isvip;
    private int trynum;

    @Override
    public void onResume() {
        super.onResume();
        isvip = (int) SharedPreferencesUtils.getParam("spnameuser", "user_vip", 0);
        trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
        isshok = (int) SharedPreferencesUtils.getParam("spnameuser", "app_isshok", 0);
        // Clearing first keeps each resume from adding the contacts a second time; it also drops
        // any rows added earlier from a text file.
        listphone.clear();
        getPhoneContacts();
    }

    /**
     * The path only decides whether the chooser opens at all; the GET_CONTENT intent carries no
     * location, so the user browses from wherever the chooser starts.
     */
    private void openAssignFolder(String path) {
        File file = new File(path);
        if (null == file || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Request code 0; onActivityResult handles every OK result without checking the code.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToastMsg("您的手机中没有文件管理器");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick (any code other than RESULT_OK) leaves txtPath and the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            //用户操作完成，结果码返回是-1即RESULT_OK
            Uri uri = data.getData();
            L.e("path","===="+uri.getScheme());
            // On API 19 and below, nothing happens after a successful pick.
            if (Build.VERSION.SDK_INT > 19) {
                // A file URI already holds a filesystem path, but a content URI has to be resolved
                // through the provider's DATA column. With any other scheme, txtPath keeps its
                // earlier value.
                if ("file".equalsIgnoreCase(uri.getScheme())) {//判断是否是符合我们期望的文件管理器file类型
                    txtPath = uri.getPath();
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    txtPath = getDataColumn(getActivity(), uri, null, null);
                }
                L.e("path","===="+txtPath);
                // Parsing runs off the main thread; the task reads txtPath when it executes.
                new DownTask().execute();
            }
        }

    }

    /**
     * Reads the MediaStore DATA column (a file path) for the URI and returns the first row's
     * value, or null when the query returns no cursor or no rows; the cursor is closed in every
     * case.
     */
    @SuppressLint("NewApi")
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
                // expose this column, and the exception reaches the caller.
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void setListeners() {
        mTvAddpersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ImportListActivity.class);
                getContext().startActivity(intent);
            }
        });
        mLlTxtphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.promptDialog(getActivity(), "请确保手机中已经导入了写入了电话号码的文本文件；并且每行有一个手机号码", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        // Root of external storage with a trailing slash; openAssignFolder only
                        // checks that it exists.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                        openAssignFolder(path);
                    }
                }).show();
            }
        });
        // Both buttons use the same gate: with no SIM, show a toast and stop; if isshok is 0 or
        // isvip is 1, act right away; otherwise use one trial credit if any are left, or open the
        // recharge screen.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_gotophone:
                        if (!Common.ishasSimCard(getActivity())) {
                            showToastMsg("检查到您的手机没有安装手机卡，请安装在使用");
                            return;
                        }
                        if (isshok == 0){
                            callPhone(listphone.get(position).phone);
                            return;
                        }
                        if (isvip == 1) {
                            callPhone(listphone.get(position).phone);
                        } else {
                            // Re-read from preferences so the decision uses the stored count
                            // rather than the value cached in onResume; for example, a stored 3
                            // becomes 2, is written back, and then the call starts.
                            trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
                            if (trynum > 0) {
                                //用户次数>0，减去一次
                                trynum = trynum - 1;
                                SharedPreferencesUtils.setParam("spnameuser", "usertry_num", trynum);
                                callPhone(listphone.get(position).phone);
                            } else {
                                startActivity(new Intent(getActivity(), RechargeActivity.class));
                            }
                        }

                        break;
                    // Here the trial credit is used up when the edit dialog opens, even if the
                    // user then sends nothing.
                    case R.id.img_sendmsg:
                        if (!Common.ishasSimCard(getActivity())) {
                            showToastMsg("检查到您的手机没有安装手机卡，请安装在使用");
                            return;
                        }
                        if (isshok == 0){
                            editPwdDialog(getChildFragmentManager(), "编辑短信", listphone.get(position).phone);
                            return;
                        }
                        if (isvip == 1) {
                            editPwdDialog(getChildFragmentManager(), "编辑短信", listphone.get(position).phone);
                        } else {
                            trynum = (int) SharedPreferencesUtils.getParam("spnameuser", "usertry_num", 0);
                            if (trynum > 0) {
                                //用户次数>0，减去一次
                                trynum = trynum - 1;
                                SharedPreferencesUtils.setParam("spnameuser", "usertry_num", trynum);
                                editPwdDialog(getChildFragmentManager(), "编辑短信", listphone.get(position).phone);

                            } else {
                                startActivity(new Intent(getActivity(), RechargeActivity.class));
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * ACTION_CALL starts dialing at once, without a confirmation screen. The log entry is written
     * right after the call activity is launched, with the time to the minute.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = formatter.format(new Date());
        saveLog(phoneNum, time);
    }

    /**
     * 保存拨打的电话
     *
     * @param phone
     */
    private void saveLog(String phone, String time) {
        // Read-modify-write of one JSON array string: an empty or missing value starts a new
        // array, each call appends one object with type 0, and the whole array is stored again. If
        // parsing fails, the exception is caught and nothing is saved, so the entry is lost.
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

    private void getPhoneContacts() {
        // Rebuilds the rows from the contacts provider. Each phone data row becomes one list
        // entry, so a contact with two numbers appears twice.
        ContentResolver cr = getContext().getContentResolver();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

        // Columns are read by position, so indexes 0 and 1 depend on the order of the projection
        // array (name, then number).
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String person = cursor.getString(0);
                String phone = cursor.getString(1);
                // Keeps only the text after the first "+86"; for example, "+8613800000000" becomes
                // "13800000000", and any text before the prefix is dropped as well.
                if (phone.contains("+86")) {//手机号码前多+86的去掉
                    phone = phone.substring(phone.indexOf("+86") + 3, phone.length());
                }
                MailListBean mailListBean = new MailListBean();
                mailListBean.name = person;
                mailListBean.phone = phone;
                listphone.add(mailListBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each loop exception is caught, so rows read before a failure are kept and still shown.
        L.i("通讯录:", "==" + listphone.toString());
        // Hands the adapter the same list instance it already holds, which refreshes the display.
        adapter.setNewData(listphone);
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with the given title and a text field. OK sends the trimmed text to the
     * captured number, or shows a toast if it is empty, and the dialog closes in both cases.
     */
    public BaseNiceDialog editPwdDialog(FragmentManager manager, String title, String phone) {
        return NiceDialog.init()
                .setLayoutId(R.layout.dialog_editpwd_msg)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView tv_dialog_title = (TextView) holder.getConvertView().findViewById(R.id.tv_dialog_title);
                        tv_dialog_title.setText(title);
                        final EditText editText = (EditText) holder.getConvertView().findViewById(R.id.et_pwd);
                        holder.setOnClickListener(R.id.btn_dialog_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String pwd = editText.getText().toString().trim();
                                if (TextUtils.isEmpty(pwd)) {
                                    showToastMsg("请输入编辑的内容");
                                } else {
                                    sendMessage(phone, pwd);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                })
                .setMargin(54)
                .setOutCancel(true)
                .show(manager);
    }

    /**
     * 保存发送的短信
     *
     * @param phone
     * @param time
     * @param msg
     */
    private void saveMsgLog(String phone, String time, String msg) {
        // Same append pattern as saveLog, but under its own key, with type 1 and the message text
        // stored in "content".
        String savePhoneLog = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_log", "");

        JSONArray jsonArray = new JSONArray();
        try {
            if (!TextUtils.isEmpty(savePhoneLog)) {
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
     * These action strings connect the PendingIntents built in initViews to the IntentFilters of
     * the two receivers.
     */
    private final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    //创建PendingIntent
    private static PendingIntent sentPI;
    /**
     * Static, so it is shared by all instances of this fragment and replaced each time initViews
     * runs.
     */
    private static PendingIntent deliverPI;
    //创建广播接收者对象
    private sendReceiver mSendReceiver;
    private oppositeReceiver mOppositeReceiver;

    /**
     * divideMessage splits long text into parts that each fit one SMS, and every part is sent with
     * the same PendingIntents. A two-part message therefore fires the sent broadcast twice but
     * writes only one log entry, which holds the full text.
     */
    public void sendMessage(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();//创建SmsManager
        List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phoneNumber, null, text, sentPI, deliverPI);//发送短信
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = formatter.format(new Date());
        saveMsgLog(phoneNumber, time, message);
    }

    /**
     * sendReceiver 接收 sendTextMessage 的发送结果，
     * oppositeReceiver 接收短信的送达回执。
     */
    class sendReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Result code set by the SMS stack for this broadcast: success shows a toast, generic
            // failure is only logged, and any other code (for example no service or radio off)
            // does nothing.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    L.i("sendmsg", "success");
                    showToastMsg("发送成功");
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    L.i("sendmsg", "failed");
                    break;
                default:
                    break;

            }

        }
    }

    class oppositeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the back button and the text-import icon; the import row (mLlTxtphone) opens the
        // same prompt through its own listener in setListeners.
        switch (v.getId()) {
            case R.id.iv_back:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.iv_wenben:
                DialogUtil.promptDialog(getActivity(), "请确保手机中已经导入了写入了电话号码的文本文件；并且每行有一个手机号码", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                        openAssignFolder(path);
                    }
                }).show();
                break;
        }
    }

    /**
     * Reads the file line by line with the platform default charset. Empty lines are skipped;
     * other lines keep only the part before the first '+', so "13800000000+note" gives
     * "13800000000". Lines with only spaces are kept unchanged.
     */
    private List<String> getTxtData(String path) {
        List<String> newList = new ArrayList<>();
        try {
            File file = new File(path);
            int count = 0;
            // A missing path or a non-file shows the import-error toast and returns an empty list,
            // which onPostExecute then reports as "no data".
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                BufferedReader br = new BufferedReader(isr);
                String lineTxt = null;
                while ((lineTxt = br.readLine()) != null) {
                    if (!"".equals(lineTxt)) {
                        String reds = lineTxt.split("\\+")[0];
                        // count always equals the list size, so inserting at count appends in file
                        // order.
                        newList.add(count, reds);
                        count++;
                    }
                }
                isr.close();
                br.close();
            } else {
                showToastMsg("对不起，导入电话簿有误，请检查是否按照要求进行导入的txt文本");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    /**
     * Written by the worker thread in doInBackground and read on the main thread in onPostExecute
     * and the handler. AsyncTask guarantees that the write happens before onPostExecute runs.
     */
    private List<String> listTxt = new ArrayList<>();

    public class DownTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected Object doInBackground(String... params) {
            //在doInBackground方法中进行异步任务的处理.
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            try {
                listTxt = getTxtData(txtPath);//解析出电话号码
                L.i("TXT", "========" + listTxt.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //这里的values为从publishProgress方法中传递进来的.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An empty result (no usable lines, unreadable file, or exception) goes to the no-data
            // branch, which hides the loading view and shows the import-error toast.
            if (listTxt.size() > 0) {//解析完成之后通知通讯录更新,
                handler.sendEmptyMessage(MSG_GONE_PROGRESS);
            } else {
                handler.sendEmptyMessage(MSG_NODATA_PROGRESS);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    //显示进度
                    showLoading();
                    break;
                case MSG_GONE_PROGRESS:
                    // Appends the text numbers after the existing contacts, named by their 0-based
                    // index ("文本电话0", "文本电话1", and so on). A single notifyDataSetChanged refreshes
                    // all the rows at once.
                    if (listTxt.size() > 0){
                        for (int i=0;i<listTxt.size();i++){
                            MailListBean mailListBean = new MailListBean();
                            mailListBean.name = "文本电话"+i;
                            mailListBean.phone = listTxt.get(i);
                            mailListBean.isSelete = false;
                            listphone.add(mailListBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                    //隐藏进度
                    break;
                case MSG_NODATA_PROGRESS:
                    hideLoading();
                    showToastMsg("对不起，导入电话簿有误，请检查是否按照要求进行导入的txt文本");
                    //隐藏进度
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initViews registers these once per fragment, so they are released with it.
        getContext().unregisterReceiver(mSendReceiver);
        getContext().unregisterReceiver(mOppositeReceiver);
    }
}
