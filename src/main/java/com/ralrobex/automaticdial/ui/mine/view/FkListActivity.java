/*
 * Lists the current user's past feedback entries and opens the detail screen for a tapped row. The
 * list is fetched through the presenter on every resume, and results arrive in getListData, which
 * refills the list the adapter was built on.
 */
package com.ralrobex.automaticdial.ui.mine.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.callenix.library.base.BaseMvpActivity;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.FkListAdapter;
import com.ralrobex.automaticdial.bean.FkDetailBean;
import com.ralrobex.automaticdial.bean.FkListBean;
import com.ralrobex.automaticdial.ui.mine.contract.FKListContract;
import com.ralrobex.automaticdial.ui.mine.presenter.FkListPresenter;
import com.ralrobex.automaticdial.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FkListActivity extends BaseMvpActivity<FkListPresenter> implements FKListContract.View {

    private RecyclerView recycle_fk;
    private FkListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so the positions in the click handler index
     * it directly.
     */
    private List<FkListBean> listdata;
    private String uid;

    @Override
    public int getContentViewId() {
        return R.layout.activity_fklist;
    }

    @Override
    public void initData() {
        super.initData();
        setTitle("反馈记录");
        listdata = new ArrayList<FkListBean>();
        uid = SPUtils.getInstance().getString("userId");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recycle_fk = (RecyclerView) findViewById(R.id.recycle_fk);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycle_fk.setLayoutManager(layoutManager);
        adapter = new FkListAdapter(R.layout.item_fklist, listdata);
        recycle_fk.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, FkDetailActivity.class);
                // The "id" extra matches the key FkDetailActivity reads into its fid.
                intent.putExtra("id", listdata.get(position).getFid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched in onResume, so the list reloads whenever the screen returns from the detail
        // screen.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        getPresenter().doFkList(params, "https://api.example/api/user/feedback_list");
    }

    @Override
    protected FkListPresenter createPresenter() {
        return new FkListPresenter(this);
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
    public void loadFailMsg(Object msg) {
        showToastMsg(String.valueOf(msg));
    }

    @Override
    public void getListData(List<FkListBean> list) {
        // A null or empty response leaves the current rows in place. Otherwise the shared list's
        // contents are replaced and the adapter is given the list again.
        if (list != null && list.size() > 0) {
            listdata.clear();
            listdata.addAll(list);
            adapter.setNewData(listdata);
        }
    }

    @Override
    public void getFkDetail(FkDetailBean bean) {

    }

}
