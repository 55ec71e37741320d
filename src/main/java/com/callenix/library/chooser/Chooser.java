/*
 * Entry point for the media chooser. It asks DFPermission for write access to external storage;
 * when the permission is granted it starts ChooserActivity for a result with the given request
 * code. When the permission is refused it shows a prompt on the same BaseActivity instead. The
 * caller gets the outcome in its own onActivityResult under that request code.
 */
package com.callenix.library.chooser;

import android.Manifest;
import android.content.Intent;

import com.callenix.library.DFPermission;
import com.callenix.library.base.BaseActivity;
import com.callenix.library.chooser.view.ChooserActivity;
import com.callenix.library.permission.PCallBack;

/**
 * Opens the file chooser once the storage permission is granted.
 */
public class Chooser {

    /**
     * Public key name for the chooser's result extra.
     */
    public static final String CHOOSER_RESULT = "chooser_result";

    public static void chooser(final BaseActivity activity, final ChooserConfig config, final int requestCode) {
        DFPermission.getInstance()
                .checkSinglePermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PCallBack() {
                    @Override
                    public void onCancel() {
                        activity.showPromptDialog("请打开存储空间权限再使用");
                    }

                    @Override
                    public void onComplete() {
                        toChooser(activity, config, requestCode);
                    }

                    @Override
                    public void onDeny(String permisson, int position) {
                        activity.showPromptDialog("请打开存储空间权限再使用");
                    }

                    @Override
                    public void onGuarantee(String permisson, int position) {
                        toChooser(activity, config, requestCode);
                    }
                });
    }

    private static void toChooser(BaseActivity activity, ChooserConfig config, int requestCode) {
        Intent intent = new Intent(activity, ChooserActivity.class);
        // ChooserConfig is Serializable, so this uses the Serializable overload of putExtra under
        // the key "config".
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

}
