/*
 * Shows the device's phone contacts like the multi-select list but keeps at most one number
 * chosen. getPhoneContacts reads the contacts into listphone, sorted by phonebook label, and fills
 * map with the first row of each letter for the side letter bar. Ticking a row clears every other
 * row's flag and writes its number into slot 0 of jsonArray; unticking removes it. The confirm
 * button saves jsonArray as a JSON string under "singlePhone" through SPUtils and closes the
 * screen.
 */
package com.ralrobex.automaticdial.ui.phone;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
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
import com.ralrobex.automaticdial.utils.SPUtils;
import com.ralrobex.automaticdial.weight.SideGameBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MailListSingleActivity extends BaseActivity {
    private RecyclerView mPhoneRecycle;
    private SideGameBar mScGame;
    private TextView mTvGame;
    private MailListSingleAdapter adapter;
    private List<MailListBean> listphone = new ArrayList<>();//联系人
    /**
     * First row index of each label letter, e.g. keys A, B, B, D give A→0, B→1, D→3.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Holds the chosen number; it is changed only by put at index 0 and by remove, so it never has
     * more than one element.
     */
    private JSONArray jsonArray = new JSONArray();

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
        mPhoneRecycle = findViewById(R.id.recycle_phone);
        mScGame = findViewById(R.id.sc_game);
        mTvGame = findViewById(R.id.tv_game);
        /*********************我的通讯录*****************/
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mPhoneRecycle.setLayoutManager(manager);
        adapter = new MailListSingleAdapter(R.layout.item_maillist, listphone, map);
        mPhoneRecycle.setAdapter(adapter);

        getPhoneContacts();
        //字母滑动监听
        mScGame.setTextView(mTvGame);
        mScGame.setOnChangeLis(new SideGameBar.OnchangeString() {
            @Override
            public void getChangeString(String currentString) {
                int currentPosition = getCurrentPosition(currentString);
                if (currentPosition != -1) {
                    mPhoneRecycle.scrollToPosition(currentPosition);
                }
            }

            @Override
            public void setTextShow(boolean bIsshow) {//显示隐藏弹出KEY
            }
        });


        /*item事件*/
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Silences the lint check for newer-API calls such as JSONArray.remove below.
            @SuppressLint("NewApi")
            @Override
            public void onItemChildClick(BaseQuickAdapter adp, View view, final int position) {
                // The checkbox's state, already changed by the tap, tells whether a row was ticked
                // or unticked.
                CheckBox checkBox = (CheckBox) adp.getViewByPosition(mPhoneRecycle, position, R.id.cb_select);
                switch (view.getId()) {
                    case R.id.cb_select:
                        if (checkBox.isChecked()) {//新增
                            showToastMsg("选中了");
                            try {
                                // Only the tapped row stays flagged; every other row is cleared so
                                // at most one box shows as ticked.
                                for (int i = 0; i < listphone.size(); i++) {
                                    if (i == position) {
                                        listphone.get(position).isSelete = true;
                                    } else {
                                        listphone.get(i).isSelete = false;
                                    }
                                }
                                // Writing at index 0 replaces any earlier choice instead of adding
                                // to it; put with an index can throw JSONException, which is
                                // caught below.
                                jsonArray.put(0,listphone.get(position).phone);
                                updateData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {//减少
                            showToastMsg("删除了");
                            try {
                                if (jsonArray.length() > 0) {
                                    // Removes the entry matching this row's number, which leaves
                                    // the array empty.
                                    for (int i = 0; i < jsonArray.length(); i++) {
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


            /*********************右侧实现******************/
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the choice as a JSON array string, e.g. ["12345"], or "[]" when nothing is
                // chosen.
                SPUtils.getInstance().put("singlePhone", jsonArray.toString());
                finish();
            }
        });
    }

    /****************************字母筛选******************************/
    private int getCurrentPosition(String s) {
        // Returns the first row for the letter, or -1 if no contact has it.
        return null != map.get(s) ? map.get(s) : -1;
    }

    /**
     * Redraws the list from listphone after any flag change.
     */
    private void updateData() {
        adapter.updateNewData(listphone);
    }

    /****************************获取通讯录******************************/
    private void getPhoneContacts() {
        ContentResolver cr = getContentResolver();
        // Sorted by phonebook_label so each letter's contacts are contiguous, which the map built
        // below depends on.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        "phonebook_label"
                }, null, null, "phonebook_label");

        while (cursor.moveToNext()) {
            //取得联系人名字
            String name = cursor.getString(0);
            //取得电话号码
            String number = cursor.getString(1);
            //获取key首字母
            String key = cursor.getString(3);
            // Keeps only what follows the first "+86", e.g. "+8612345" becomes "12345".
            if (number.contains("+86")) {
                number = number.substring(number.indexOf("+86") + 3, number.length());
            }

            MailListBean listBean = new MailListBean();
            listBean.name = name;
            listBean.phone = number;
            listBean.isSelete = false;
            // The index key is the first character of the label.
            listBean.key = key.substring(0, 1);
            listphone.add(listBean);
        }

        /********字符索引********/
        if (null != listphone && listphone.size() > 0) {
            String a = listphone.get(0).key;
            map.put(a, 0);
            for (int i = 0; i < listphone.size(); i++) {
                String b = listphone.get(i).key;
                if (!a.equals(b)) {
                    a = b;
                    map.put(a, i);//存放每个字符所在位置
                }
            }
        }
        L.i("通讯录:", "==" + listphone.toString());
        // Hands the loaded rows to the adapter for display.
        adapter.setNewData(listphone);
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page resume to Umeng analytics, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
