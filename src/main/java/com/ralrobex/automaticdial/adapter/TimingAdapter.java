/*
 * Binds TimingBean entries to rows showing the time and a checkbox. The checkbox state comes from
 * a separate list passed to updateNewData and is matched by row position.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.widget.Checkable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.TimingBean;

import java.util.ArrayList;
import java.util.List;

public class TimingAdapter extends BaseQuickAdapter<TimingBean, BaseViewHolder> {
    /**
     * Empty at first, so convert leaves checkboxes untouched until updateNewData provides a
     * non-empty list.
     */
    private List<TimingBean> listdata=new ArrayList<>();

    public TimingAdapter(int layoutid, @Nullable List<TimingBean> data) {
        super(layoutid, data);
    }

    /**
     * Swaps the selection list and redraws every row. Indexes into the new list follow the
     * adapter's row positions.
     */
    public void updateNewData(List<TimingBean> list){
        this.listdata=list;
        this.notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, TimingBean item) {
        helper.setText(R.id.tv_timing, item.time);
        Checkable cb=(Checkable) helper.getView(R.id.cb_select);
        if (listdata!=null && listdata.size()>0){
            if (listdata.get(helper.getPosition()).isSelete){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
        }

        // This adapter only reads isSelete, so a checkbox tap reaches the child-click listener,
        // and the shown state changes only after the flag is updated and updateNewData rebinds the
        // rows.
        helper.addOnClickListener(R.id.cb_select);

    }
}
