/*
 * Reads the phone's contacts, sorted by phonebook label, into a list with a letter side bar, and
 * lets the user tick any number of them for sending SMS. Ticked numbers are collected in jsonArray
 * in tick order, next to each row's isSelete flag, and the select-all button toggles both
 * together. The side bar finds the first row of a letter in map, which getPhoneContacts builds
 * once the rows are loaded. Confirm writes jsonArray as JSON text under "sendmsg_list" and closes
 * the screen.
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
import com.ralrobex.automaticdial.adapter.MailUpdateListAdapter;
import com.ralrobex.automaticdial.bean.MailListBean;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;
import com.ralrobex.automaticdial.weight.SideGameBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 通讯录    联系人
 */

public class MessageListActivity extends BaseActivity {

    private RecyclerView  mPhoneRecycle;
    private MailUpdateListAdapter adapterup;
    private List<MailListBean> listphone=new ArrayList<>();
    private SideGameBar mScGame;
    private TextView mTvGame;
    /**
     * Phone numbers currently chosen, in the order they were ticked; this is the value saved on
     * confirm.
     */
    private JSONArray jsonArray=new JSONArray();
    /**
     * Each one-character label maps to the row where its run starts, e.g. labels A, A, B, B, B, C
     * give A=0, B=2, C=5.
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
        adapterup = new MailUpdateListAdapter(R.layout.item_maillist, listphone,map);
        mPhoneRecycle.setAdapter(adapterup);
        // Runs after the adapter exists because it ends by handing the loaded rows to adapterup.
        getPhoneContacts();
        mScGame.setTextView(mTvGame);
        mScGame.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String s) {
                // A letter with no contacts returns -1 and leaves the list where it is.
                int  position = getCurrentPosition(s);
                if (position != -1) {
                    mPhoneRecycle.scrollToPosition(position);
                }

            }

            @Override
            public void setTextShow(boolean isTextShow) {

            }
        });



        adapterup.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Silences lint's API-level check; JSONArray.remove(int), used below, needs API 19.
            @SuppressLint("NewApi")
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
               CheckBox  checkBox = (CheckBox) adapter.getViewByPosition(mPhoneRecycle, position, R.id.cb_select);
                switch (view.getId()) {
                    case R.id.cb_select:
                        if (checkBox.isChecked()) {
                            try {
                                // put appends, so the number goes to the end of the array.
                                jsonArray.put(listphone.get(position).phone);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            listphone.get(position).isSelete = true;
                            adapterup.updatedata(listphone);
                        } else {
                            try {
                                // Entries equal to this row's number are removed from the array
                                // before the row flag is cleared.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (listphone.get(position).phone.equals(jsonArray.get(i))) {
                                            jsonArray.remove(i);
                                        }
                                    }
                                }


                                listphone.get(position).isSelete = false;
                                adapterup.updatedata(listphone);
                            }catch (Exception e){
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
                // Saves the selection as JSON array text, which is "[]" when nothing is ticked.
                SharedPreferencesUtils.setParam("spnameuser", "sendmsg_list", jsonArray.toString());
                finish();
            }
        });


        // Toggle: when the array holds as many numbers as there are contacts, everything is
        // cleared; otherwise every row is ticked. E.g. with 5 contacts and 2 ticked, one tap ticks
        // all 5, and a second tap, seeing 5 == 5, clears them.
        getTitleBar().setRightText2("全选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(jsonArray.length()==listphone.size()){
                        for (int i = 0; i < listphone.size(); i++) {
                            listphone.get(i).isSelete = false;
                        }
                        jsonArray=new JSONArray();
                    }else{
                        // 重新收集，避免已选中的号码重复加入
                        jsonArray=new JSONArray();
                        for (int i = 0; i < listphone.size(); i++) {
                            listphone.get(i).isSelete = true;
                            jsonArray.put(listphone.get(i).phone);
                        }
                    }
                    // Redraws all rows from their isSelete flags; the list object itself is
                    // unchanged.
                    adapterup.notifyDataSetChanged();
                }catch (Exception  e){
                    e.printStackTrace();
                }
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



    private void getPhoneContacts(){
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标sort_key
        String[ ] projection = new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "sort_key" };
        // Column 3 is read as phonebook_label instead of sort_key. The query also sorts on it, so
        // contacts with the same label come out next to each other, which the index map below
        // relies on.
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
            // "123"; numbers without it are kept as they are.
            if (phone.contains("+86")) {
                phone = phone.substring(phone.indexOf("+86") + 3, phone.length());
            }
            MailListBean mailListBean = new MailListBean();
            mailListBean.name = person;
            mailListBean.phone = phone;
            mailListBean.isSelete = false;
            // Only the first character of the label is kept as the row's key for the side bar and
            // the map.
            mailListBean.key = key.substring(0,1);
            listphone.add(mailListBean);
        }

        //建立索引集合
        if (listphone != null && listphone.size() > 0) {
            // The first row always starts a run. After it, an entry is written only when the key
            // differs from the previous row's, and a label seen again in a later run overwrites
            // the earlier start.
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
        adapterup.setNewData(listphone);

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
