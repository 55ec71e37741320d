/*
 * Binds LogBean records the same way LogAdapter does, but also fills tv_content with the record's
 * content. The type flag picks the icon, and delete taps go to the child-click listener.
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

public class SendMsgAdapter extends BaseQuickAdapter<LogBean, BaseViewHolder> {

    public SendMsgAdapter(int layoutid, @Nullable List<LogBean> data) {
        super(layoutid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogBean item) {
        helper.setText(R.id.tv_phone, item.phone)
                .setText(R.id.tv_time, item.time)
                .setText(R.id.tv_content, item.content);
        // A type of 0 shows dianhua, and any other value shows duanxin1.
        if (item.type==0){
            DFImage.getInstance().display((ImageView) helper.getView(R.id.img_type), R.mipmap.dianhua);
        }else{
            DFImage.getInstance().display((ImageView) helper.getView(R.id.img_type), R.mipmap.duanxin1);
        }
        // The owner's OnItemChildClickListener receives iv_delete taps together with the row
        // position.
        helper.addOnClickListener(R.id.iv_delete);
    }
}
