/*
 * Binds HomeBean items to list rows. BaseQuickAdapter calls convert for each row as it is shown,
 * and convert copies the title and content into text views and has GlideUtil load the item's image
 * into iv_image.
 */
package com.ralrobex.automaticdial.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.bean.HomeBean;
import com.ralrobex.automaticdial.utils.GlideUtil;

import java.util.List;

public class CateAdapter extends BaseQuickAdapter<HomeBean, BaseViewHolder> {
    /**
     * Kept from the constructor because GlideUtil needs a Context to load each row's image.
     */
    private Context context;


    public CateAdapter(Context context,int layoutResId, @Nullable List<HomeBean> data) {
        super(layoutResId, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeBean item) {

        helper.setText(R.id.tv_title,item.getTitle());
        helper.setText(R.id.tv_content,item.getContent());
        GlideUtil.setImage(context,item.getImage(),(ImageView)helper.getView(R.id.iv_image),0);
    }

}
