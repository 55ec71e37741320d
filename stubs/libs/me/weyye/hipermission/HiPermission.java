// Stand-in for HiPermission (me.weyye.hipermission.HiPermission): checks permissions and asks the user for the missing ones.
package me.weyye.hipermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private Context mContext;
    private List<PermissionItem> mPermissions = new ArrayList<>();
    private String mTitle = "开启权限";
    private String mMsg = "为了您能正常使用，需要以下权限";
    private int mAnimStyle;

    private HiPermission(Context context) {
        mContext = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        mPermissions = permissions;
        return this;
    }

    public HiPermission animStyle(int styleId) {
        mAnimStyle = styleId;
        return this;
    }

    public HiPermission title(String title) {
        mTitle = title;
        return this;
    }

    public HiPermission msg(String msg) {
        mMsg = msg;
        return this;
    }

    /**
     * Granted already (always so below Android 6): onGuarantee(permission, 0) at once. Otherwise
     * the system asks, then onGuarantee or onDeny.
     */
    public void checkSinglePermission(String permission, PermissionCallback callback) {
        if (isGranted(permission)) {
            callback.onGuarantee(permission, 0);
        } else {
            request(new String[]{permission}, callback, false);
        }
    }

    /**
     * onFinish when all are granted. Otherwise a dialog explains the missing ones; going on asks
     * the system (onGuarantee or onDeny for each, then onFinish if all were granted), closing it
     * gives onClose.
     */
    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder(mMsg == null ? "" : mMsg);
        for (PermissionItem item : mPermissions) {
            if (!isGranted(item.permission)) {
                missing.add(item.permission);
                names.append("\n").append(item.permissionName);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        // The missing permissions appear only as lines of text under the message in a plain
        // AlertDialog, whereas HiPermission lays the items out in a dialog of its own.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(names)
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        request(missing.toArray(new String[0]), callback, true);
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClose();
                    }
                })
                .setCancelable(false)
                .create();
        if (mAnimStyle != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(mAnimStyle);
        }
        dialog.show();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks through a fragment without a view added to the screen's activity. A context that is no
     * FragmentActivity cannot ask, so each permission is denied.
     */
    private void request(String[] permissions, PermissionCallback callback, boolean isMulti) {
        // Here a context that is not a FragmentActivity gets onDeny for every permission, unlike
        // HiPermission, which asks through an activity of its own that it starts.
        if (!(mContext instanceof FragmentActivity)) {
            for (int i = 0; i < permissions.length; i++) {
                callback.onDeny(permissions[i], i);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.isMulti = isMulti;
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 1);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        boolean isMulti;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback == null) return;
            // An interrupted request answers with empty arrays.
            if (grantResults.length == 0) {
                callback.onClose();
                return;
            }
            boolean allGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(permissions[i], i);
                } else {
                    allGranted = false;
                    callback.onDeny(permissions[i], i);
                }
            }
            if (isMulti && allGranted) {
                callback.onFinish();
            }
        }
    }
}
