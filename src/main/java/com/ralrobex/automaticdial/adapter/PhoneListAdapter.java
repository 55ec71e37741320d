/*
 * Binds MailListBean contacts to rows showing a name and phone number, plus two action icons,
 * img_gotophone and img_sendmsg.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.MailListBean;

import java.util.List;

public class PhoneListAdapter extends BaseQuickAdapter<MailListBean, BaseViewHolder> {
    public PhoneListAdapter(int layoutid, @Nullable List<MailListBean> data) {
        super(layoutid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MailListBean item) {
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_phone, item.phone);
        // Both icons send their taps to the adapter's child-click listener, which tells them apart
        // by view id.
        helper.addOnClickListener(R.id.img_gotophone);
        helper.addOnClickListener(R.id.img_sendmsg);
    }
}
