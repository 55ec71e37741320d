// Stand-in for NiceDialog's ViewHolder: the dialog's inflated view and click wiring.
package com.othershe.nicedialog;

import android.view.View;

public class ViewHolder {
    private final View convertView;

    ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public View getConvertView() {
        return convertView;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        convertView.findViewById(viewId).setOnClickListener(listener);
    }
}
