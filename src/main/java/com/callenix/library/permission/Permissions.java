/*
 * Builds an ordered list of permission entries, each pairing a permission string with a display
 * name and an icon resource. add chains and keeps duplicates. build returns the live list itself,
 * so later add calls still change it.
 */
package com.callenix.library.permission;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionItem;

public class Permissions {
    private List<PermissionItem> pList = new ArrayList<>();

    public static Permissions init() {
        Permissions permissions = new Permissions();
        return permissions;
    }

    public Permissions add(String permission, String permissionName, int permissionIconRes) {
        pList.add(new PermissionItem(permission, permissionName, permissionIconRes));
        return this;
    }

    public List<PermissionItem> build() {
        return pList;
    }
}
