/*
 * Handles location and permission prompts through a single shared instance. showLocation keeps a
 * weak reference to the activity and, if there is no cached location, registers a listener and
 * requests one. When the result arrives, the listener records success on BaseApplication and
 * unregisters itself. The show methods build a PermissionsDialog and display it through DialogHint
 * when a check says access is missing, and they tell an optional IOnShowListener whether the
 * dialog appeared.
 */
package com.pelnoren.chunk.app.tools.permission;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.location.LocationDataInfo;
import com.pelnoren.chunk.app.common.location.LocationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Package Name：com.pelnoren.chunk.app.tools.permission
 * Class Name：PermissionsManager
 */
public class PermissionsManager {
    public interface IOnShowListener{
        /**
         * Called when show() displays the permission dialog.
         */
        void display();
        /**
         * Called when show() decides the dialog is not needed.
         */
        void donShow();
    }

    /**
     * volatile is needed for the double-checked locking in _ins(), so other threads never see a
     * partly built instance.
     */
    private static volatile PermissionsManager mPermissionsManager;
    /**
     * A weak reference, so a pending location request does not keep the activity alive.
     */
    private WeakReference<FragmentActivity>    activity;

    public static PermissionsManager _ins() {
        if (mPermissionsManager == null) {
            synchronized (PermissionsManager.class) {
                if (mPermissionsManager == null) {
                    mPermissionsManager = new PermissionsManager();
                }
            }
        }
        return mPermissionsManager;
    }

    /**
     * Drops the activity reference but leaves any registered location listener in place.
     */
    public void releaseLocation(){
        if(activity != null){
            activity.clear();
        }
    }

    /**
     * Unregistering happens only when the activity is still reachable and its Application is a
     * BaseApplication. Otherwise the listener stays registered and the success flag is not
     * updated.
     */
    private synchronized void onLocationReceive(final LocationDataInfo locationDataInfo, final LocationManager.ILocationManagerListener iLocationManagerListener){
        if(activity != null){
            FragmentActivity fragmentActivity = activity.get();
            if(fragmentActivity != null){
                Application application = fragmentActivity.getApplication();
                if(application instanceof BaseApplication){
                    BaseApplication baseApplication = (BaseApplication) application;
                    // A null location is stored as a failed location attempt.
                    baseApplication.setLocationManagerSucceed(locationDataInfo != null);
                    if(iLocationManagerListener != null){
                        LocationManager.ins().unregisterLocationManagerListener(iLocationManagerListener);
                    }
                }
            }
        }
    }

    private final LocationManager.ILocationManagerListener iLocationManagerListener = new LocationManager
            .ILocationManagerListener() {
        @Override
        public void onReceive(LocationDataInfo locationDataInfo) {
            // Passes itself along so that onLocationReceive can unregister this same listener
            // object.
            onLocationReceive(locationDataInfo, this);
        }
    };
    /**
     * A null context does nothing. Otherwise the activity replaces the previous one, and a request
     * goes out only when LocationManager has no cached location.
     */
    public synchronized void showLocation(FragmentActivity context){
        if(context != null){
            if(activity != null){
                activity.clear();
            }
            activity = new WeakReference<>(context);
            LocationDataInfo dataInfo = LocationManager.ins().get();
            if(dataInfo == null){
                LocationManager.ins().registerLocationManagerListener(iLocationManagerListener);
                LocationManager.ins().asyncRequest(context);
            }
        }
    }

    /**
     * Shows the location permission dialog only when no location is cached yet; both dialog
     * callbacks are empty.
     */
    public synchronized void show(FragmentActivity context){
        LocationDataInfo dataInfo = LocationManager.ins().get();

        if(dataInfo == null){
            PermissionsDialog mPermissionsDialog = new PermissionsDialog();
            mPermissionsDialog
                    .setIonDialogClickListener(new PermissionsDialog.IonDialogClickListener() {
                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onJump() {

                        }
                    });
            mPermissionsDialog.setPermissionsType(context, PermissionsType.LOCATION);
            mPermissionsDialog
                    .setStyle(DialogFragment.STYLE_NO_FRAME, R.style
                            .CustomDialogFragmentWithClipBoard);
            mPermissionsDialog.setCancelable(true);
            DialogHint.make(mPermissionsDialog).show();
        }
    }

    public PermissionsDialog show(FragmentActivity context, PermissionsType permissionType, IOnShowListener onShowListener) {
        // Defaults to true, so a null permissionType, a null context or a branch that breaks early
        // all end with the dialog shown.
        boolean enable = true;//是否显示
        if (permissionType != null) {
            switch (permissionType) {
                case CAMERA:
                    do {
                        if (context == null) {
                            break;
                        }
                        Camera mCamera = null;
                        try {
                            // Opening camera 0 successfully counts as access granted, so no dialog
                            // is shown. Any exception, such as the camera being denied or busy,
                            // keeps the dialog. The finally block always releases the camera.
                            mCamera = Camera.open(0);
                            mCamera.setDisplayOrientation(90);
                            enable = false;
                        } catch (Exception e) {
                            enable = true;
                        } finally {
                            if (mCamera != null) {
                                mCamera.release();
                            }
                        }
                    } while (false);
                    break;
                case ALBUM:
                    do {
                        // Without a context or listener this branch skips the SD card check, which
                        // leaves the dialog enabled.
                        if (context == null || onShowListener == null) {
                            break;
                        }

                        try {
                            // The dialog shows when the SD card is not available; an exception
                            // leaves the earlier true value.
                            enable = !SDCardUtils.isAvailable();
                        } catch (Exception e) {

                        }
                    } while (false);
                    break;
                case LOCATION:
                    do {
                        if (context == null) {
                            break;
                        }

                        // The dialog shows only if all three location permissions are missing. For
                        // example, with fine location granted and coarse denied, the first test is
                        // false, the whole expression is false, and no dialog appears.
                        enable = (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS") != PackageManager.PERMISSION_GRANTED
                        );
                    } while (false);
                    break;
            }
        }

        // A dialog object is always returned, but it is configured and shown only when enable is
        // true.
        PermissionsDialog mPermissionsDialog = new PermissionsDialog();
        if (enable) {
            mPermissionsDialog.setPermissionsType(context, permissionType);
            mPermissionsDialog
                    .setStyle(DialogFragment.STYLE_NO_FRAME, R.style
                            .CustomDialogFragmentWithClipBoard);
            mPermissionsDialog.setCancelable(true);
            DialogHint.make(mPermissionsDialog).show();
        }
        if (onShowListener != null) {
            if (enable) {
                onShowListener.display();
            } else {
                onShowListener.donShow();
            }
        }
        return mPermissionsDialog;
    }

    private void checkSelfLocation() {
    }
}
