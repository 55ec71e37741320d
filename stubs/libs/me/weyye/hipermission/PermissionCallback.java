// Stand-in for HiPermission's result callback (me.weyye.hipermission.PermissionCallback).
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    /**
     * The user closed the explanation dialog without asking.
     */
    void onClose();

    /**
     * Every permission of a multi check is granted.
     */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
