/*
 * Binds MailListBean contacts to rows that show the name, the phone number and a checkbox
 * mirroring the item's isSelete flag.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.widget.Checkable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.MailListBean;

import java.util.List;

public class MailListAdapter extends BaseQuickAdapter<MailListBean, BaseViewHolder> {
    public MailListAdapter(int layoutid, @Nullable List<MailListBean> data) {
        super(layoutid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MailListBean item) {
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_phone, item.phone);
        Checkable cb=(Checkable) helper.getView(R.id.cb_select);
        // Set on every bind, so a recycled row never shows the checked state of its previous item.
        cb.setChecked(item.isSelete);
        // This adapter only reads isSelete, so a checkbox tap reaches the child-click listener,
        // and the checkbox changes only after the owner updates the flag and the row is bound
        // again.
        helper.addOnClickListener(R.id.cb_select);
    }
}
