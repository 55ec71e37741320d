/*
 * Paste-import screen: it shows the last saved pasted text, and the title bar's confirm action
 * rejects text containing Latin letters or Chinese characters; otherwise it stores the text for
 * the calling screen and closes. The intent extra type picks the destination key, so callers pass
 * 1 for SMS and any other value for calling.
 */
package com.ralrobex.automaticdial.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

import java.util.regex.Pattern;

/**
 * 复制粘贴
 */
public class ZhanTieActivity extends BaseActivity {

    private EditText et_zhant;
    /**
     * Read from the intent extra type with default 0; only 1 is treated as SMS.
     */
    private int type;

    @Override
    public int getContentViewId() {
        return R.layout.activity_zhantie;
    }

    @Override
    public void initData() {
        super.initData();
        setTitle("复制粘贴导入");
        //type 0 打电话  1发短信
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_zhant = (EditText) findViewById(R.id.et_zhant);
        // Prefills the field with the text saved by the last accepted paste, which both types
        // share.
        String datazt = (String) SharedPreferencesUtils.getParam("spnameuser", "ztsave_data", "");
        if (!TextUtils.isEmpty(datazt)) {
            et_zhant.setText(datazt);
        }
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zhantdata = et_zhant.getText().toString();
                Pattern p = Pattern.compile("[0-9]*");
                p.matcher(zhantdata);
                if (Pattern.compile("[a-zA-Z]").matcher(zhantdata).find()) {
                    showToastMsg("您粘贴的数据中含有字母");
                } else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(zhantdata).find()) {//汉字
                    showToastMsg("您粘贴的数据中含有汉字");
                } else {
                    if (type == 1) {//短信
                        // The text is stored as typed, without trimming or splitting; ztsave_data
                        // is written in both cases so the next opening shows it.
                        SharedPreferencesUtils.setParam("spnameuser", "sendmsg_ztdata", zhantdata);
                    } else {
                        SharedPreferencesUtils.setParam("spnameuser", "callphone_ztdata", zhantdata);
                    }
                    SharedPreferencesUtils.setParam("spnameuser", "ztsave_data", zhantdata);
                    finish();
                }
            }
        });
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
