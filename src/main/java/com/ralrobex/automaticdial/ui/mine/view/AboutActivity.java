/*
 * Shows an about page. loadData asks the presenter for the config entry of type about. The
 * presenter answers through getAboutData with an HTML string, which is rendered into the single
 * text view, or through loadFailMsg, which shows the message as a toast.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.callenix.library.base.BaseMvpActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.ui.mine.contract.AboutContract;
import com.ralrobex.automaticdial.ui.mine.presenter.AboutPresenter;

import java.util.HashMap;

public class AboutActivity extends BaseMvpActivity<AboutPresenter> implements AboutContract.View {
    private TextView mAboutTv;

    @Override
    public int getContentViewId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
        setTitle("关于我们");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mAboutTv = (TextView) findViewById(R.id.tv_about);

    }

    @Override
    public void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The type key selects which config entry the server returns, here the about text.
        params.put("type", "about");
        getPresenter().doAbout(params, "http://api.example/api/user/getConfig");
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

    @Override
    protected AboutPresenter createPresenter() {
        return new AboutPresenter(this);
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
    public void getAboutData(String bean) {
        // A null body leaves the text view as laid out; any other body has its HTML markup turned
        // into styled text.
        if (bean != null) {
            mAboutTv.setText(Html.fromHtml(bean));
        }
    }

    @Override
    public void loadFailMsg(String msg) {
        showToastMsg(msg);
    }

}
