// Stand-in for NiceDialog's ViewConvertListener: the caller's binding of the dialog's views.
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
