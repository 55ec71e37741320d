/*
 * A modal loading indicator that shows an animated image and an optional message, behind the
 * ILoading interface. The constructor inflates the layout and sizes the window. showLoading and
 * dismissLoading pair starting or stopping the animation with showing or hiding the dialog, and
 * isLoading reports whether the dialog is on screen.
 */
package com.ralrobex.automaticdial.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callenix.library.base.ibase.ILoading;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.weight.LoadingImage;

public class LoadingDialog extends Dialog implements ILoading {

    //提示消息
    private TextView message;
    //加载界面圆形动画图像
    private LoadingImage loading;

    public LoadingDialog(@NonNull Context context) {
        // Uses the loading_dialog style resource as the theme.
        this(context, R.style.loading_dialog);
    }

    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The view fields are looked up here, so message, showLoading and dismissLoading rely on the
     * constructor having run. The window is centred, sized to its content, and dims what is behind
     * it by 30 percent.
     */
    private void init(Context context) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        loading = (LoadingImage) view.findViewById(R.id.image_loading);
        message = (TextView) view.findViewById(R.id.tv_loading);
        setContentView(view);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);
        // Back presses and outside taps cannot close it, so every showLoading needs a matching
        // dismissLoading.
        setCancelable(false);
    }

    @Override
    public void message(CharSequence msg) {
        // A null message hides the text view instead of showing blank text. An empty non-null
        // message keeps the view visible.
        if (msg == null) {
            message.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.VISIBLE);
            message.setText(msg);
        }
    }

    @Override
    public void showLoading() {
        loading.play();
        show();
    }

    @Override
    public void dismissLoading() {
        loading.stop();
        dismiss();
    }

    @Override
    public boolean isLoading() {
        return isShowing();
    }
}
