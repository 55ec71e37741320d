/*
 * Binds MailListBean contacts to rows with a checkbox and a section header, as the single-select
 * variant does. Here, though, the name and phone are read from the listdata field by row position,
 * while the checkbox follows the bound item's isSelete. listdata starts as the constructor's data
 * and is replaced by updatedata, which also redraws every row.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.MailListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailUpdateListAdapter extends BaseQuickAdapter<MailListBean, BaseViewHolder> {
    private Map<String , Integer> map=new HashMap<>();
    private List<MailListBean> listdata;
    private int clickTemp = -1;

    public MailUpdateListAdapter(int layoutid, @Nullable List<MailListBean> data, Map<String , Integer> map) {
        super(layoutid, data);
        this.listdata=data;
        this.map=map;
    }
    public void updatedata(List<MailListBean> list){
        this.listdata=list;
        this.notifyDataSetChanged();
    }
    @Override
    protected void convert(BaseViewHolder helper, MailListBean item) {
        // Name and phone come from listdata at the row's position, not from item. listdata must
        // therefore be at least as long as the displayed data, or get throws
        // IndexOutOfBoundsException.
        helper.setText(R.id.tv_name, listdata.get(helper.getPosition()).name)
                .setText(R.id.tv_phone, listdata.get(helper.getPosition()).phone);
        Checkable cb=(Checkable) helper.getView(R.id.cb_select);
        if (item.isSelete){
           cb.setChecked(true);
       }else{
           cb.setChecked(false);
       }

            String key=item.key;
            // Header t1 appears only on the row whose position equals the map's entry for this
            // item's key, and a key absent from the map hides it.
            if (map.get(key) != null && map.get(key).equals(helper.getPosition())) {
                helper.setText(R.id.t1, key);
                helper.getView(R.id.t1).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.t1).setVisibility(View.GONE);
            }

        helper.addOnClickListener(R.id.cb_select);

    }

}
