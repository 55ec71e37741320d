/*
 * Builds the dialog layout in code once, in the constructor; setData then fills or hides each part
 * from a DialogConfig and may be called again. setDialog must run before any click: listeners
 * receive that same reference, which is null until then, and a button with no listener closes the
 * dialog only when it is known.
 */
package com.ralrobex.automaticdial.appinit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view of a DialogUtil dialog, filled from a DialogConfig. Each button calls its listener,
 * or closes the dialog when it has none.
 */
public class DialogViewHolder {
    private final Context context;
    private final LinearLayout root;
    private final TextView titleTv;
    private final TextView closeTv;
    private final TextView msgTv;
    private final TextView leftTv;
    private final TextView rightTv;
    private Dialog dialog;

    public DialogViewHolder(Context context) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout header = new FrameLayout(context);
        titleTv = text(18, Color.rgb(23, 27, 32));
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        // The header stacks the full-width title and the close mark in one FrameLayout, with the
        // mark pinned to the end edge over the title.
        header.addView(titleTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        closeTv = text(20, Color.GRAY);
        closeTv.setText("×");
        header.addView(closeTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        root.addView(header);

        msgTv = text(16, Color.DKGRAY);
        root.addView(msgTv);

        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // The divider is one pixel high, not one dp, so it stays a hairline on any screen density.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        leftTv = text(16, Color.GRAY);
        rightTv = text(16, Color.rgb(16, 142, 233));
        // Both buttons have width 0 and weight 1, so they split the row evenly; when one is GONE,
        // the other fills the whole row.
        buttons.addView(leftTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
    }

    private TextView text(int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        // Padding is 12 dp converted to pixels and truncated: density 2.0 gives 24 px, and density
        // 1.5 gives 18 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public View getView() {
        return root;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setData(DialogConfig config) {
        titleTv.setText(config.title);
        // A null or empty title hides the title view, but the message view is always visible, even
        // with no text.
        titleTv.setVisibility(TextUtils.isEmpty(config.title) ? View.GONE : View.VISIBLE);
        msgTv.setText(config.msg);
        // The close control shows only when hasClose is true, and its text is reset to the same
        // mark the constructor set.
        bind(closeTv, config.hasClose ? "×" : null, config.closeListener);
        bind(leftTv, config.leftText, config.leftListener);
        bind(rightTv, config.rightText, config.rightListener);
    }

    private void bind(TextView button, String text, final DialogClickListener listener) {
        // Null text hides the button without clearing an earlier click listener; an empty string
        // still shows it.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, v);
                } else if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
