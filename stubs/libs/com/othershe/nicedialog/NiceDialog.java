// Stand-in for NiceDialog's NiceDialog: a BaseNiceDialog whose layout and view binding the caller supplies.
package com.othershe.nicedialog;

public class NiceDialog extends BaseNiceDialog {
    /**
     * Unlike NiceDialog, this listener is not saved with the instance state.
     */
    private ViewConvertListener convertListener;

    public static NiceDialog init() {
        return new NiceDialog();
    }

    public NiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }
}
