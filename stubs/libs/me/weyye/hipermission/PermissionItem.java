// Stand-in for HiPermission's permission entry (me.weyye.hipermission.PermissionItem): a permission with the name and icon shown for it.
package me.weyye.hipermission;

public class PermissionItem {
    public String permission;
    public String permissionName;
    /**
     * Never read by this stub; HiPermission shows this icon beside the item's name in its
     * permission dialog.
     */
    public int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
