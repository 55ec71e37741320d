/*
 * Outcome of a permission check, reported both per permission with its position and overall.
 */
package com.callenix.library.permission;

/**
 * 权限检测结果
 */
public interface PCallBack {
    /**
     * 用户关闭了权限提示
     */
    void onCancel();

    /**
     * 全部权限已授予
     */
    void onComplete();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
