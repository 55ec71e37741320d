/*
 * Shows FkListBean entries as rows, each with its add time and a read marker.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.FkListBean;

import java.util.List;

public class FkListAdapter extends BaseQuickAdapter<FkListBean, BaseViewHolder> {

    public FkListAdapter(int layoutid, @Nullable List<FkListBean> data) {
        super(layoutid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FkListBean item) {
        helper.setText(R.id.item_tv_fk_time, item.getAddtime());
        // An is_read value of 1 hides the img_isread marker, and any other value, such as 0, shows
        // it. Both branches set visibility so that a recycled row never keeps the marker state of
        // its previous item.
        if (item.getIs_read()==1){
            helper.getView(R.id.img_isread).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.img_isread).setVisibility(View.VISIBLE);
        }
    }
}
