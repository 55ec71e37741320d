/*
 * Shows the guide entries passed in the Intent extra listjc as a vertical list, one title and
 * content per row, with an empty text when there are none.
 */
package com.ralrobex.automaticdial.ui.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.JCGuidBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用教程：列出传入的listjc
 */
public class JiaocActivity extends BaseActivity {

    /**
     * Never null: the extra is copied into it, and the adapter is handed this same list.
     */
    private List<JCGuidBean> listjc = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.activity_jiaoc;
    }

    @Override
    public void initData() {
        setTitle("使用教程");
        // Unchecked cast: the extra must be a serializable List of JCGuidBean. A missing extra
        // gives null and leaves the list empty.
        List<JCGuidBean> list = (List<JCGuidBean>) getIntent().getSerializableExtra("listjc");
        if (list != null) {
            listjc.addAll(list);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        RecyclerView recycle_jiaoc = findViewById(R.id.recycle_jiaoc);
        TextView tv_empty = findViewById(R.id.tv_empty);
        recycle_jiaoc.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter binds each item's title and content into item_jiaoc; with an empty list it
        // shows no rows.
        recycle_jiaoc.setAdapter(new BaseQuickAdapter<JCGuidBean, BaseViewHolder>(R.layout.item_jiaoc, listjc) {
            @Override
            protected void convert(BaseViewHolder helper, JCGuidBean item) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_content, item.getContent());
            }
        });
        // The guide request may have failed, then the list is empty.
        tv_empty.setVisibility(listjc.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause for Umeng page statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
