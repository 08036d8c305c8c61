/*
 * Runs runtime permission requests through a PermissionsDispatcher and turns denials into a
 * dialog. A subclass calls requestPelnorenPermissionWithTrySecondary with a positive code and
 * permission enums. Those enums are mapped to permission strings and kept in mMapOfPermissions,
 * and the dispatcher makes the request. The system result enters onRequestPermissionsResult and is
 * forwarded to the dispatcher only when it matches the latest code. The dispatcher answers through
 * mIExternalPermissionRequest, which first offers the result to the subclass hook and otherwise
 * shows an uncancelable dialog naming the first denied permission. The class also keeps bit flags
 * and per-code request timestamps for subclasses.
 */
package com.pelnoren.chunk.app.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.permission.PermissionModel;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.party.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Activity设计基类<br/>
 */
public class BasePermissionActivity extends BaseActivity {
    protected int logoPermissionFlags;
    protected final void addLogoPermissionFlag(int flag){
        // Flags are bit masks. Starting from 0, adding 1 then 4 gives 5, and removing 1 then
        // leaves 4.
        logoPermissionFlags = logoPermissionFlags | flag;
    }
    protected final void removeLogoPermissionFlag(int flag){
        logoPermissionFlags = logoPermissionFlags & (~(flag));
    }
    protected final boolean hasLogoPermissionFlag(int flag){
        // With a multi-bit mask, this returns true if any one of its bits is set, not only when
        // all of them are.
        return (logoPermissionFlags & (flag)) != 0;
    }

    /**
     * 标志: 此页面是否要进行第二次检测存储权限<br/>
     */
    protected final int FLAG_ON_RESUME_RECHECK_STORAGE_AGAIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The dispatcher is also created lazily in onRequestPermissionPelnoren, so requests work
        // even if onCreate order changes.
        if(null == mDispatcher){
            mDispatcher = new PermissionsDispatcher(mIExternalPermissionRequest);
        }
    }

    /**
     * 用来保存权限申请前记录的时间戳 <br/>
     */
    protected final HashMap<Integer, Long> mMapOfPermissionResult = new HashMap<>();

    /**
     * 根据requestCode判断是否首次请求某一个权限, 并且初始化 开启时间戳
     */
    private boolean hasRequestTimestampWithInit(int requestCode){
        // On the first call for a code it stores the current time and returns false. Later calls
        // return true and leave the stored time unchanged.
        Long value = mMapOfPermissionResult.get(requestCode);
        if(value == null){
            value = Long.valueOf(TimeFormat.getServerTimeMillisByLocal());
            mMapOfPermissionResult.put(requestCode, value);
            return false;
        }else {
            return true;
        }
    }

    protected long getRequestDiffTime(int requestCode){
        Long requestTimeStamp = mMapOfPermissionResult.get(requestCode);
        long diff = 0;
        // A code with no stored timestamp yields 0, so callers cannot tell "never requested" apart
        // from "requested just now".
        if(null == requestTimeStamp){
            return diff;
        }
        // Elapsed time on the TimeFormat clock. For example, a value stored as 1000 and read at
        // 4500 gives 3500.
        diff = TimeFormat.getServerTimeMillisByLocal() - requestTimeStamp.longValue();
        return diff;
    }
    protected void resetRequestDiffTime(int requestCode){
        // Overwrites the stored time, or creates it if none exists, so later getRequestDiffTime
        // calls measure from now.
        mMapOfPermissionResult.put(requestCode, Long.valueOf(TimeFormat.getServerTimeMillisByLocal()));
    }

    /**
     * 通过Dispatcher申请权限, 并允许再次尝试申请<br/>
     */
    protected void requestPelnorenPermissionWithTrySecondary(int permissionRequestCode, Enum... permissionsModels){
        onRequestPermissionPelnoren(permissionRequestCode, true, permissionsModels);
    }

    private void onRequestPermissionPelnoren(int permissionRequestCode, boolean trySecondary, Enum... permissionsModels){
        // A request code of zero or below, or an empty enum list, is ignored without any callback.
        if(permissionRequestCode > 0 && permissionsModels != null && permissionsModels.length > 0){
            // Each request replaces the stored code and permission map, so results for an earlier
            // request still pending are dropped in onRequestPermissionsResult.
            mPermissionRequestCode = permissionRequestCode;
            mMapOfPermissions = PermissionModel.getPermission(permissionsModels);

            // The string array passed to the dispatcher comes from the same map later used to turn
            // denied strings back into enums, so the two stay consistent.
            String[] permissions = PermissionModel.getPermission(mMapOfPermissions);

            if(null == mDispatcher){
                mDispatcher = new PermissionsDispatcher(mIExternalPermissionRequest);
            }
            mDispatcher.requestPermissionWithCheck(this, mPermissionRequestCode, permissions, trySecondary);
        }
    }

    /**
     * key: 权限String, value: 权限组枚举
     */
    private LinkedHashMap<String, Enum> mMapOfPermissions;
    private PermissionsDispatcher mDispatcher = null;
    private int mPermissionRequestCode = 0;
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A null array or any empty permission string discards the whole result before it reaches
        // the dispatcher.
        if(!checkPermissionsArray(permissions)){
            return;
        }

        if(requestCode == mPermissionRequestCode) {
            if (null != mDispatcher) {
                mDispatcher.onRequestPermissionsResult(this, mPermissionRequestCode, permissions, grantResults);
            }
        }
    }

    private boolean checkPermissionsArray(String[] permissions){
        if(null == permissions){
            return false;
        }
        for(String permission: permissions){
            if(TextUtils.isEmpty(permission)){
                return false;
            }
        }
        return true;
    }

    protected boolean hasShowLogoPermissionHintDialog(){
        // Default hook that always returns false; subclasses may override it together with
        // setShowLogoPermissionHintDialog.
        return false;
    }
    protected void setShowLogoPermissionHintDialog(){ }

    public boolean onPelnorenPermissionsResult(int requestCode, PermissionsDispatcher.PermissionResultCode resultCode){
        // Subclasses return true to say they handled the result, which suppresses the default
        // failure dialog in onStateChanged.
        return false;
    }

    /**
     * Invoked when the failure dialog's confirm button is pressed; empty by default.
     */
    public void onPelnorenPermissionsFailDialogDismiss(){
    }

    private final PermissionsDispatcher.IExternalPermissionRequest mIExternalPermissionRequest
            = new PermissionsDispatcher.IExternalPermissionRequest() {

        @Override
        public void onStateChanged(int requestCode, PermissionsDispatcher.PermissionResultCode resultCode, String[] permissions, int[] grantResults) {
            // A null result code, or SUCCESS, shows nothing even when the subclass hook returns
            // false.
            if(!onPelnorenPermissionsResult(requestCode, resultCode)){
                if(resultCode != null && resultCode != PermissionsDispatcher.PermissionResultCode.SUCCESS){
                    Enum permission = getPermissionEnum(permissions, grantResults);
                    // Only the two PermissionModel enum types produce a dialog; any other enum, or
                    // null, is ignored.
                    if(permission instanceof PermissionModel.PermissionsModel){
                        PermissionModel.PermissionsModel permissionsModel = (PermissionModel.PermissionsModel) permission;
                        onShowPermissionsFailDialog(permissionsModel);
                    }else if(permission instanceof PermissionModel.PermissionGroupModel){
                        PermissionModel.PermissionGroupModel permissionGroupModel = (PermissionModel.PermissionGroupModel) permission;
                        onShowPermissionsFailDialog(permissionGroupModel);
                    }
                }
            }
        }

        @Override
        public void onRetryAgain(PermissionsDispatcher.ShowPermissionRequest request) {
            if(request != null){
                // The retry request is continued immediately through onSucceed, with no prompt
                // shown here.
                request.onSucceed();
            }
        }

        Enum getPermissionEnum(String[] permissions, int[] grantResults){
            Enum permission = null;
            if(permissions != null && mMapOfPermissions != null && mMapOfPermissions.size() > 0){
                if(null != grantResults){
                    // If the two arrays differ in length, nothing is matched and null is returned.
                    // Otherwise the first denied permission with a map entry wins: for [A, B] with
                    // results [GRANTED, DENIED], B's enum is returned.
                    if(permissions.length == grantResults.length){
                        for(int i = 0, length = permissions.length; i < length; i++){
                            String permissionString = permissions[i];
                            int permissionResult = grantResults[i];
                            if(!TextUtils.isEmpty(permissionString) && permissionResult != PackageManager.PERMISSION_GRANTED){
                                permission = mMapOfPermissions.get(permissionString);
                                if(permission != null){
                                    break;
                                }
                            }
                        }
                    }
                }else {
                    // With no grant results, the first non-empty permission that has a map entry
                    // is returned, whether or not it was granted.
                    for(int i = 0, length = permissions.length; i < length; i++){
                        String permissionString = permissions[i];
                        if(!TextUtils.isEmpty(permissionString)){
                            permission = mMapOfPermissions.get(permissionString);
                            if(permission != null){
                                break;
                            }
                        }
                    }
                }
            }
            return permission;
        }
    };

    protected void onShowPermissionsFailDialog(PermissionModel.PermissionsModel permissionsModel){
        if(permissionsModel != null){
            // The enum supplies a string resource id, which is resolved to the display name shown
            // in the dialog.
            onShowPermissionsFailDialog(getString(permissionsModel.getPermissionName()));
        }
    }
    protected void onShowPermissionsFailDialog(PermissionModel.PermissionGroupModel permissionGroupModel){
        if(permissionGroupModel != null){
            onShowPermissionsFailDialog(getString(permissionGroupModel.getPermissionGroupName()));
        }
    }

    private void onShowPermissionsFailDialog(String content){
        if(!TextUtils.isEmpty(content)){
            // The permission name fills the placeholder of the
            // error_dialog_content_permission_denied template, formatted with the default locale.
            showPermissionsFailDialog(String.format(Locale.getDefault(),
                    getString(R.string.error_dialog_content_permission_denied), content));
        }
    }

    private void showPermissionsFailDialog(String dialogContent){
        // No dialog is created once the activity is finishing.
        if(!isFinishing()){
            if(!TextUtils.isEmpty(dialogContent)){
                // The dialog cannot be cancelled, so the confirm button, which calls
                // onPelnorenPermissionsFailDialogDismiss, is the way to close it.
                DialogHint.make(DialogConfig.Type.UnCancelable, this, dialogContent, R.string.confirm,
                        this::onPelnorenPermissionsFailDialogDismiss).priority(400).show();
            }
        }
    }

    @Override
    public void initData(){

    }

    @Override
    public void initViews(){

    }

    @Override
    public void receiveParam(){

    }
}
