/*
 * Reads the phone's contacts, sorted by phonebook label, into a list with a letter side bar, and
 * lets the user pick just one of them as the SMS recipient. Ticking a row clears the flag on every
 * other row and writes its number into jsonArray, and unticking removes that number again. The
 * side bar scrolls to the start row that map holds for a letter. Confirm writes jsonArray as JSON
 * text under "sendmsg_list" and closes the screen.
 */
package com.ralrobex.automaticdial.ui.sendmsg;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseActivity;
import com.callenix.library.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.MailListSingleAdapter;
import com.ralrobex.automaticdial.bean.MailListBean;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.weight.SideGameBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**短信    单个选择
 * 通讯录   联系人
 */

public class MessageListSingleActivity extends BaseActivity {

    private RecyclerView mPhoneRecycle;
    private MailListSingleAdapter adapter;
    private List<MailListBean>  listphone=new ArrayList<>();
    private SideGameBar mScGame;
    private TextView mTvGame;
    /**
     * Holds the picked number; confirm saves it as it stands.
     */
    private JSONArray jsonArray=new JSONArray();
    /**
     * Each one-character label maps to the row where its run starts, e.g. labels A, A, B give A=0,
     * B=2.
     */
    private Map<String, Integer> map=new HashMap<>();//联系人下标的集合

    @Override
    public int getContentViewId() {
        return R.layout.activity_maillist;
    }

    @Override
    public void initData() {
        setTitle("通讯录");
    }



    @Override
    public void initViews(Bundle savedInstanceState) {
        mPhoneRecycle = (RecyclerView) findViewById(R.id.recycle_phone);
        mScGame = (SideGameBar) findViewById(R.id.sc_game);
        mTvGame = (TextView) findViewById(R.id.tv_game);
        LinearLayoutManager layoutManager =new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mPhoneRecycle.setLayoutManager(layoutManager);
        adapter = new MailListSingleAdapter(R.layout.item_maillist, listphone,map);
        mPhoneRecycle.setAdapter(adapter);
        // Runs after the adapter exists because it ends by handing the rows to it; map is also
        // filled here.
        getPhoneContacts();

        mScGame.setTextView(mTvGame);
        mScGame.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String s) {
                // A letter with no contacts gives -1, so the list does not move.
                int  position = getCurrentPosition(s);
                if (position != -1) {
                    mPhoneRecycle.scrollToPosition(position);
                }

            }

            @Override
            public void setTextShow(boolean isTextShow) {

            }
        });



        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Silences lint's API-level check; JSONArray.remove(int), used below, needs API 19.
            @SuppressLint("NewApi")
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               CheckBox  checkBox = (CheckBox) adapter.getViewByPosition(mPhoneRecycle, position, R.id.cb_select);
                switch (view.getId()) {
                    case R.id.cb_select:
                        if (checkBox.isChecked()) {
                            showToastMsg("选中了");
                            try {
                            // Every other row is cleared, so only the tapped row stays flagged.
                            for(int i=0;i<listphone.size();i++){
                                if(i==position){
                                    listphone.get(position).isSelete=true;
                                }else{
                                    listphone.get(i).isSelete=false;
                                }
                            }
                                //只保存一个号码，固定放在下标0
                                jsonArray.put(0,listphone.get(position).phone);
                                // Hands the updated flags for all rows to the adapter.
                                updateData();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToastMsg("删除了");
                            try {
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Entries equal to this row's number are removed before
                                        // its flag is cleared.
                                        if (listphone.get(position).phone.equals(jsonArray.get(i))) {
                                            jsonArray.remove(i);
                                        }
                                    }
                                }


                                listphone.get(position).isSelete = false;
                                updateData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                }
            }
        });


        getTitleBar().setRightTextColor(Color.rgb(255, 255, 255));
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the array as JSON text, which is "[]" when it holds nothing.
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", jsonArray.toString());
                finish();
            }
        });




    }


    /**
     * Returns the start row stored for the letter, or -1 when the letter has no entry.
     */
    private int getCurrentPosition(String s) {
        if (map.get(s) != null) {
            int position = map.get(s);
            return position;
        }
        return -1;
    }


    /**
     * Passes the whole list to the adapter so every row's check box follows its flag.
     */
    private void updateData() {

        adapter.updateNewData(listphone);
    }


    private void getPhoneContacts(){
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标sort_key
        String[ ] projection = new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "sort_key" };
        // Column 3 is read as phonebook_label instead of sort_key. Sorting on it keeps contacts
        // with the same label together, which the index map relies on.
        projection[3]="phonebook_label";
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,null, null,"phonebook_label");
        // 向下移动光标
        while (cursor.moveToNext()) {
            // 取得联系人名字
            String person = cursor.getString(0);
            // 取得电话号码
            String phone = cursor.getString(1);
            String key = cursor.getString(3);
            // Everything up to and including the first "+86" is dropped, e.g. "+86123" becomes
            // "123".
            if (phone.contains("+86")) {
                phone = phone.substring(phone.indexOf("+86") + 3, phone.length());
            }
            MailListBean mailListBean = new MailListBean();
            mailListBean.name = person;
            mailListBean.phone = phone;
            mailListBean.isSelete = false;
            // Only the first character of the label is kept as the key for the side bar and the
            // map.
            mailListBean.key = key.substring(0,1);
            listphone.add(mailListBean);
        }

        //建立索引集合
        if (listphone != null && listphone.size() > 0) {
            // The first row starts a run. After it, a new entry is written only when the key
            // changes, so each value is the first row of its run.
            String temp = listphone.get(0).key;
            map.put(temp, 0);
            for (int i = 0; i < listphone.size(); i++) {
                String keyq = listphone.get(i).key;
                if (!temp.equals(keyq)) {
                    temp = keyq;
                    map.put(keyq, i);
                }
            }
        }
        L.i("通讯录:","=="+listphone.toString());
        adapter.setNewData(listphone);

        try {
            // 关闭游标
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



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
