package com.ralrobex.automaticdial.weight.wheelview;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog with the theme given by the caller (the bottom sheet style of the pickers).
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
