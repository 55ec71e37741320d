package com.ralrobex.automaticdial.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.callenix.library.base.ibase.ILoading;
import com.ralrobex.automaticdial.appinit.DialogClickListener;
import com.ralrobex.automaticdial.appinit.DialogConfig;
import com.ralrobex.automaticdial.appinit.DialogViewHolder;

/**
 * Builds app dialogs from a DialogConfig; none of them can be closed by back press or by touching
 * outside.
 */
public class DialogUtil {

    /**
     * 生成对话框
     *
     * @param context
     * @param config
     * @return
     */
    private static Dialog createDialog(Context context, DialogConfig config) {
        DialogViewHolder holder = new DialogViewHolder(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(holder.getView()).create();
        holder.setDialog(dialog);
        holder.setData(config);
        // Not cancelable, so back press and outside touches leave the dialog open.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 加载进度条
     *
     * @param context
     * @return
     */
    public static ILoading loadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * 提示框，仅仅有一个确定按钮
     *
     * @param context
     * @param title
     * @param msg
     * @return
     */
    public static Dialog promptDialog(Context context, String title, String msg) {
        Dialog dialog = null;
        // Returns null when the context is null or the message is null or empty; callers must
        // check before showing.
        if (context != null && !TextUtils.isEmpty(msg)) {
            // A null title falls back to the default heading; an empty title is kept as it is.
            DialogConfig config = new DialogConfig(title == null ? "提示" : title, msg, "确定");
            dialog = createDialog(context, config);
        }
        return dialog;
    }

    /**
     * 提示框，仅仅有一个确定按钮
     *
     * @param context
     * @param msg
     * @param okListaner 点击确定按钮的监听事件
     * @return
     */
    public static Dialog promptDialog(Context context, String msg, DialogClickListener okListaner) {
        Dialog dialog = null;
        if (context != null && !TextUtils.isEmpty(msg)) {
            // This overload always passes an empty title.
            DialogConfig config = new DialogConfig("", msg, "确定", okListaner);
            dialog = createDialog(context, config);
        }
        return dialog;
    }

    /**
     * 显示提示框，仅仅有一个确定按钮
     *
     * @param context
     * @param title
     * @param msg
     */
    public static void showPromptDialog(Context context, String title, String msg) {
        // Shows nothing when promptDialog returned null.
        Dialog dialog = promptDialog(context, title, msg);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 显示提示框，仅仅有一个确定按钮
     * 默认文本:"确定"
     *
     * @param context
     * @param msg
     * @param okListaner
     */
    public static void showPromptDialog(Context context, String msg, DialogClickListener okListaner) {
        Dialog dialog = promptDialog(context, msg, okListaner);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 选择框
     *
     * @param context
     * @param msg
     * @param okListener
     * @return
     */
    public static Dialog selectDialog(Context context, String msg, DialogClickListener okListener) {
        // Passes a null title; unlike promptDialog, no default heading is substituted here.
        return selectDialog(context, null, msg, okListener);
    }

    /**
     * 选择框，默认的文本
     *
     * @param context
     * @param title
     * @param msg
     * @param okListener
     * @return
     */
    public static Dialog selectDialog(Context context, String title, String msg, DialogClickListener okListener) {
        DialogConfig config = new DialogConfig(title, msg, "取消", null, "确定", okListener);
        return selectDialog(context, config);
    }

    /**
     * 选择框
     *
     * @param context    上下文
     * @param title      标题
     * @param add
     * @param msg        提示消息
     * @param okListener 确定回调监听属性
     */
    public static Dialog selectDialog(Context context, String title, int add, String msg, DialogClickListener okListener
            , DialogClickListener closeListener) {
        DialogConfig config = new DialogConfig(title, msg, "取消", "确定", add, null, okListener, closeListener);
        return selectDialog(context, config);
    }


    /**
     * 选择框，默认的文本
     *
     * @param context
     * @param title
     * @param msg
     * @param okListener
     * @return
     */
    public static Dialog selectDialog(Context context, String title, String msg, DialogClickListener okListener
            , DialogClickListener closeListener) {
        // Buttons read "卡1" and "卡2"; closeListener is passed in two listener positions and the
        // int argument is fixed at 0.
        DialogConfig config = new DialogConfig(title, msg, "卡1", "卡2", 0, closeListener, okListener, closeListener);
        return selectDialog(context, config);
    }

    /**
     * 选择框
     *
     * @param context
     * @param title
     * @param msg
     * @param lbtntxt
     * @param rbtntxt
     * @param okListener
     * @return
     */
    public static Dialog selectDialog(Context context, String title, String msg, String lbtntxt, String rbtntxt, DialogClickListener okListener) {
        // lbtntxt is paired with a null listener and rbtntxt with okListener.
        DialogConfig config = new DialogConfig(title, msg, lbtntxt, null, rbtntxt, okListener);
        return selectDialog(context, config);
    }

    /**
     * 选择框
     *
     * @param context
     * @param config
     * @return
     */
    public static Dialog selectDialog(Context context, DialogConfig config) {
        // Unlike promptDialog, the context is not null-checked and a dialog is always built.
        return createDialog(context, config);
    }
}
