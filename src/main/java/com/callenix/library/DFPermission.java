/*
 * Routes permission checks to an IPermission implementation, constructed once as Hi when the
 * singleton is first requested. Each method passes its context, permissions and callback through
 * unchanged. Results arrive through the PCallBack rather than as return values, so callers
 * continue their work inside the callback.
 */
package com.callenix.library;

import android.content.Context;

import com.callenix.library.permission.Hi;
import com.callenix.library.permission.IPermission;
import com.callenix.library.permission.PCallBack;
import com.callenix.library.permission.Permissions;

/**
 * <p>Description  : DFPermission.</p>
 * <p>Function     ：权限检测入口类
 * 使用方法 DFPermission.getInstance()即可使用</p>
 */
public class DFPermission {

    private static DFPermission sPermission;
    private IPermission mIPermission;

    private DFPermission() {
        mIPermission = new Hi();
    }

    /**
     * This is double-checked lazy creation. The first null test avoids taking the lock after the
     * instance exists, and the second prevents two threads that both saw null from each
     * constructing one.
     */
    public static DFPermission getInstance() {
        if (sPermission == null) {
            synchronized (DFPermission.class) {
                if (sPermission == null) {
                    sPermission = new DFPermission();
                }
            }
        }
        return sPermission;
    }

    /**
     * This single-permission variant takes one permission string instead of a Permissions object.
     */
    public void checkSinglePermission(Context context, String permission, PCallBack cb){
        mIPermission.checkSinglePermission(context,permission,cb);
    }
    /**
     * @param permissions 检测的权限
     * @param cb          返回结果
     */
    public void checkPermission(Context context, Permissions permissions, PCallBack cb) {
        mIPermission.checkPermission(context, permissions, cb);
    }

    /**
     * @param permissions 检测的权限
     * @param cb          返回结果
     * @param tittle      提示弹框的标题
     * @param message     提示弹框的内容
     */
    public void checkPermission(Context context, Permissions permissions, PCallBack cb, String tittle, String message) {
        mIPermission.checkPermission(context, permissions, cb, tittle, message);
    }
}
