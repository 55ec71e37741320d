/*
 * Binds MailListBean contacts to rows with a name, a phone number, a checkbox and an optional
 * section letter. Checked state is read by row position from a second list supplied through
 * updateNewData, not from the adapter's own data. Section letters come from a key-to-position map
 * handed in at construction. Callers can store and read a selected position in clickTemp through
 * setSeclection and getSeclection.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Checkable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.MailListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListSingleAdapter extends BaseQuickAdapter<MailListBean, BaseViewHolder> {
    /**
     * Starts empty, so convert skips the checkbox update until updateNewData supplies a non-empty
     * list.
     */
    private List<MailListBean> listdata=new ArrayList<>();
    private Map<String , Integer> map=new HashMap<>();
    private int clickTemp = -1;

    public MailListSingleAdapter(int layoutid, @Nullable List<MailListBean> data, Map<String , Integer> map ) {
        super(layoutid, data);
        this.map=map;
    }

    /**
     * Replaces the selection source and redraws all rows. The new list is read by row index, so it
     * has to line up with the adapter's data.
     */
    public void updateNewData(List<MailListBean> list){
        this.listdata=list;
        this.notifyDataSetChanged();
    }
    public int getSeclection() {
        return clickTemp;
    }
    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, MailListBean item) {
        helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_phone, item.phone);
        Checkable cb=(Checkable) helper.getView(R.id.cb_select);


        if (listdata!=null && listdata.size()>0){
            if (listdata.get(helper.getPosition()).isSelete){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
        }
            String key=item.key;
            // The map gives, for each key, the one position that shows that key's header. For
            // example, with {"A":0,"B":3} the row at position 3 with key "B" shows "B", and every
            // other B row hides t1. A key absent from the map hides the header.
            if (map.get(key) != null && map.get(key).equals(helper.getPosition())) {
                helper.setText(R.id.t1, key);
                helper.getView(R.id.t1).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.t1).setVisibility(View.GONE);
            }

        helper.addOnClickListener(R.id.cb_select);

    }
}
