/*
 * Plain holder that DialogViewHolder reads straight from its package-private fields. Each
 * constructor chains to the one before it and adds a part. A lone button is stored as the right
 * button, so the left text stays null and that side is hidden.
 */
package com.ralrobex.automaticdial.appinit;

/**
 * What a DialogUtil dialog shows: title, message, one or two buttons and an optional close
 * control, each with its listener. A null listener just closes the dialog.
 */
public class DialogConfig {
    String title;
    String msg;
    String leftText;
    String rightText;
    DialogClickListener leftListener;
    DialogClickListener rightListener;
    DialogClickListener closeListener;
    /**
     * Set only by the constructor that takes a close listener; when false, the close control is
     * hidden.
     */
    boolean hasClose;

    /**
     * One button that closes the dialog.
     */
    public DialogConfig(String title, String msg, String okText) {
        this(title, msg, okText, null);
    }

    /**
     * One button with its listener.
     */
    public DialogConfig(String title, String msg, String okText, DialogClickListener okListener) {
        this.title = title;
        this.msg = msg;
        this.rightText = okText;
        this.rightListener = okListener;
    }

    /**
     * Two buttons, each text followed by its listener.
     */
    public DialogConfig(String title, String msg, String leftText, DialogClickListener leftListener,
                        String rightText, DialogClickListener rightListener) {
        // Fills the title, message and right button first, then adds the left button on top.
        this(title, msg, rightText, rightListener);
        this.leftText = leftText;
        this.leftListener = leftListener;
    }

    /**
     * Two buttons and a close control: the texts, then the left, right and close listeners.
     */
    public DialogConfig(String title, String msg, String leftText, String rightText, int add,
                        DialogClickListener leftListener, DialogClickListener rightListener,
                        DialogClickListener closeListener) {
        this(title, msg, leftText, leftListener, rightText, rightListener);
        this.closeListener = closeListener;
        this.hasClose = true;
    }
}
