/*
 * Binds LogBean records to rows that show the phone number and time, with an icon picked by type.
 * Taps on the delete icon are passed to the adapter's child-click listener.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callenix.library.DFImage;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.LogBean;

import java.util.List;

public class LogAdapter extends BaseQuickAdapter<LogBean, BaseViewHolder> {

    public LogAdapter(int layoutid, @Nullable List<LogBean> data) {
        super(layoutid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogBean item) {
        helper.setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_time, item.time);
        // A type of 0 selects the dianhua mipmap, and any other type value selects duanxin1.
        if (item.type==0){
            DFImage.getInstance().display((ImageView) helper.getView(R.id.img_type), R.mipmap.dianhua);
        }else{
            DFImage.getInstance().display((ImageView) helper.getView(R.id.img_type), R.mipmap.duanxin1);
        }
        // Taps on iv_delete reach the OnItemChildClickListener set on this adapter, along with the
        // row position, so the owner carries out the deletion.
        helper.addOnClickListener(R.id.iv_delete);
    }
}
