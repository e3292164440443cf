/*
 * Requests runtime permissions and reports the outcome through a PermissionListener.
 * requestPermissions stores the activity and asks for the permissions under code 66, but only on
 * API 23 and above, so on older versions no callback fires. When the result arrives, each
 * permission is checked again through PermissionUtils.getDeniedList, and onSucceed is reported
 * only if none are denied. onDestroy clears the activity and listener.
 */
package com.dalrivia.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class PermissionFragment extends Fragment {

    /**
     * Request code.
     */
    private final static int REQUESTCODE = 66;
    /**
     * Jump to the Settings request code.
     */
    private static final int REQUEST_PERMISSION_SETTING = 55;

    private Activity mActivity;
    private PermissionListener mPermissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the stored activity and listener
        // are still set when the result arrives.
        setRetainInstance(true);

    }

    public void setPermissionListener(PermissionListener permissionListener) {
        mPermissionListener = permissionListener;
    }

    /**
     * Open permission.
     *
     */
    public void requestPermissions(Activity activity, String[] permissions) {
        mActivity = activity;
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUESTCODE:
                // 一个或多个权限被拒绝 执行失败的方法
                if (PermissionUtils.getDeniedList(mActivity, permissions).size() > 0) {
                    // The denied list is built a second time here only to turn it into an array.
                    onFailed(PermissionUtils.getDeniedList(mActivity, permissions).toArray(new String[0]));
                } else {
                    onSucceed();
                }
                break;
            default:
                break;
        }
    }

    private void onSucceed() {
        if (mPermissionListener != null) {
            mPermissionListener.onSucceed();
        }
    }

    private void onFailed(String[] permissions) {
        // Fires one callback per denied permission, so a listener may be called several times for
        // one request.
        for (int i = 0; i < permissions.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // False after a denial means the system will not show the prompt again, which is
                // reported as onNoRequest, and true is reported as onFiled.
                boolean b = shouldShowRequestPermissionRationale(permissions[i]);
                if (!b) {
                    mPermissionListener.onNoRequest();
                } else {
                    mPermissionListener.onFiled();
                }
            }

        }
    }

    /**
     * Open settings.
     *
     */
    public void openSetting(Activity activity) {
        // Opens this app's details page in system Settings, where the user can grant permissions
        // by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    @Override
    public void onDestroy() {
        mActivity = null;
        mPermissionListener = null;
        super.onDestroy();
    }

}
