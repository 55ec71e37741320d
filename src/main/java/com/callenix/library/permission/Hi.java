/*
 * Adapts HiPermission prompts to the app's PCallBack. Each check builds a HiPermission for the
 * context and maps its close, finish, deny and grant events onto onCancel, onComplete, onDeny and
 * onGuarantee. A null context or callback makes a check return with no callback at all. A null
 * permission or permission set counts as already granted and reports onComplete at once.
 */
package com.callenix.library.permission;

import android.content.Context;

import com.callenix.library.R;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class Hi implements IPermission {
    @Override
    public void checkSinglePermission(Context context, String permission, final PCallBack callBack) {
        if (context == null || callBack == null)
            return;
        if (permission == null) {
            callBack.onComplete();
            return;
        }

        HiPermission.create(context)
                .checkSinglePermission(permission, new PermissionCallback() {
                    @Override
                    public void onClose() {
                        callBack.onCancel();
                    }

                    @Override
                    public void onFinish() {
                        callBack.onComplete();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        callBack.onDeny(permission, position);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        callBack.onGuarantee(permission, position);
                    }
                });
    }

    @Override
    public void checkPermission(Context context, Permissions permissions, final PCallBack callBack) {
        // Passes no title or message, so the library's own texts stay in place.
        checkPermission(context, permissions, callBack, null, null);
    }

    @Override
    public void checkPermission(Context context, Permissions permissions, final PCallBack callBack, String title, String msg) {
        if (context == null || callBack == null)
            return;
        if (permissions == null) {
            callBack.onComplete();
            return;
        }
        // The permission list is used as Permissions built it, in the order the entries were
        // added, and the dialog uses the scale animation style.
        HiPermission hi = HiPermission.create(context)
                .permissions(permissions.build())
                .animStyle(R.style.PermissionAnimScale);
        // Title and message are set only when given, so either may be null on its own.
        if (title != null)
            hi.title(title);
        if (msg != null)
            hi.msg(msg);
        // onDeny and onGuarantee pass the permission and its position in the list through
        // unchanged.
        hi.checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {
                callBack.onCancel();
            }

            @Override
            public void onFinish() {
                callBack.onComplete();
            }

            @Override
            public void onDeny(String permission, int position) {
                callBack.onDeny(permission, position);
            }

            @Override
            public void onGuarantee(String permission, int position) {
                callBack.onGuarantee(permission, position);
            }
        });
    }
}
