/*
 * Binds a plain list of strings to RecyclerView rows through BaseQuickAdapter, writing each string
 * into the tv_timing text view.
 */
package com.ralrobex.automaticdial.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrobex.automaticdial.R;

import java.util.List;

public class CallNumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
public CallNumAdapter(int layoutid, @Nullable List<String> data) {
    super(layoutid, data);
}

@Override
protected void convert(BaseViewHolder helper, String item) {
    helper.setText(R.id.tv_timing, item);
    // The row layout has a selection checkbox that this list does not use, so it is hidden on
    // every row.
    helper.getView(R.id.cb_select).setVisibility(View.GONE);
}
}
