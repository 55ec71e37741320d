/*
 * Lets the user edit the SMS text kept under the "sendmsg_msgok" preference: the saved text is
 * loaded into the box, and the confirm button saves the trimmed input and closes, or shows a
 * prompt when the input is empty.
 */
package com.ralrobex.automaticdial.ui.sendmsg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.utils.SharedPreferencesUtils;

/**
 * 编辑短信
 */

public class EditMsgActivity extends BaseActivity {

    private EditText et_content;

    @Override
    public int getContentViewId() {
        return R.layout.activity_editmsg;
    }

    @Override
    public void initData() {
        setTitle("编辑短信");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_content = (EditText) findViewById(R.id.et_content);

        // Defaults to an empty string, so a first visit opens with an empty box.
        String oldmsg = (String) SharedPreferencesUtils.getParam("spnameuser", "sendmsg_msgok", "");
        et_content.setText(oldmsg);
        getTitleBar().setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageg = et_content.getText().toString().trim();
                // Whitespace-only input is empty after trim, so nothing is saved and the screen
                // stays open.
                if (TextUtils.isEmpty(messageg)) {
                    showToastMsg("请输入内容");
                } else {
                    SharedPreferencesUtils.setParam("spnameuser", "sendmsg_msgok", messageg);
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
