package com.pelnoren.chunk.app.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;

/**
 * Asks for runtime permissions and sorts the answer: granted, refused (may be asked again) or
 * refused for good ("don't ask again"). With trySecondary a first refusal is followed by one more
 * request, once the page agrees through onRetryAgain.
 */
public class PermissionsDispatcher {

    public enum PermissionResultCode {
        SUCCESS,
        REFUSED_RETRY,
        PERMANENT_REFUSED,
        PARAMETER_EXCEPTION
    }

    /**
     * A request waiting for the page's go-ahead.
     */
    public interface ShowPermissionRequest {
        void onSucceed();
    }

    public interface IExternalPermissionRequest {
        void onStateChanged(int requestCode, PermissionResultCode resultCode, String[] permissions, int[] grantResults);

        void onRetryAgain(ShowPermissionRequest request);
    }

    private final IExternalPermissionRequest mExternal;
    private boolean mTrySecondary;

    public PermissionsDispatcher(IExternalPermissionRequest external) {
        mExternal = external;
    }

    private static boolean hasAll(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether every permission of the models (PermissionModel.PermissionsModel or
     * PermissionGroupModel) is granted.
     */
    public static boolean hasSelfPermissions(Context context, Enum... models) {
        LinkedHashMap<String, Enum> map = PermissionModel.getPermission(models);
        return hasAll(context, PermissionModel.getPermission(map));
    }

    /**
     * Whether either the fine or the coarse location is granted.
     */
    public static boolean hasSelfLocationPermissions(Context context) {
        return context != null && (hasAll(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasAll(context, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Asks for the permissions that are not granted yet; when all are, reports SUCCESS at once.
     */
    public void requestPermissionWithCheck(Activity activity, int requestCode, String[] permissions, boolean trySecondary) {
        if (activity == null || permissions == null || permissions.length == 0) {
            notifyState(requestCode, PermissionResultCode.PARAMETER_EXCEPTION, permissions, null);
            return;
        }
        mTrySecondary = trySecondary;
        if (hasAll(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            notifyState(requestCode, PermissionResultCode.SUCCESS, permissions, grantResults);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null || permissions.length == 0 || permissions.length != grantResults.length) {
            notifyState(requestCode, PermissionResultCode.PARAMETER_EXCEPTION, permissions, grantResults);
            return;
        }
        boolean granted = true;
        boolean permanent = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A refused permission the system will no longer ask for was refused for good.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanent = true;
                }
            }
        }
        if (granted) {
            notifyState(requestCode, PermissionResultCode.SUCCESS, permissions, grantResults);
        } else if (permanent) {
            notifyState(requestCode, PermissionResultCode.PERMANENT_REFUSED, permissions, grantResults);
        } else if (mTrySecondary && mExternal != null) {
            mTrySecondary = false;
            mExternal.onRetryAgain(new ShowPermissionRequest() {
                @Override
                public void onSucceed() {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
        } else {
            notifyState(requestCode, PermissionResultCode.REFUSED_RETRY, permissions, grantResults);
        }
    }

    private void notifyState(int requestCode, PermissionResultCode resultCode, String[] permissions, int[] grantResults) {
        if (mExternal != null) {
            mExternal.onStateChanged(requestCode, resultCode, permissions, grantResults);
        }
    }
}
