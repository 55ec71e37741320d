/*
 * Callback that a DialogViewHolder button runs instead of closing the dialog itself.
 */
package com.ralrobex.automaticdial.appinit;

import android.app.Dialog;
import android.view.View;

/**
 * Click on a button of a DialogUtil dialog. The listener decides when the dialog closes.
 */
public interface DialogClickListener {
    void onClick(Dialog dialog, View view);
}
