/*
 * Hosts the batch-calling page: an activity with no title bar whose content is a single
 * CallPhoneFragment2 placed in fl_content.
 */
package com.ralrobex.automaticdial.activity;

import android.os.Bundle;

import com.callenix.library.base.BaseActivity;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.ui.main.fragment.CallPhoneFragment2;

/**
 * 批量打电话，页面在CallPhoneFragment2中
 */
public class CallActivity extends BaseActivity {

    @Override
    public int getContentViewId() {
        return R.layout.activity_call;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // After a re-creation the fragment manager has already restored the page.
        if (savedInstanceState == null) {
            // commit is asynchronous, so the fragment is attached shortly after initViews returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, new CallPhoneFragment2()).commit();
        }
    }

    @Override
    public boolean isAddTitleBar() {
        // The fragment draws the whole page, so no title bar is requested.
        return false;
    }
}
