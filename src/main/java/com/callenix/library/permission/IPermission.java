/*
 * Permission check contract for one permission or a set, with results reported through PCallBack;
 * the longer overload also takes a title and message.
 */
package com.callenix.library.permission;

import android.content.Context;

/**
 * 权限检测框架的接口，DFPermission 调用
 */
public interface IPermission {
    void checkSinglePermission(Context context, String permission, PCallBack callBack);

    void checkPermission(Context context, Permissions permissions, PCallBack callBack);

    void checkPermission(Context context, Permissions permissions, PCallBack callBack, String title, String msg);
}
