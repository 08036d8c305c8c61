/*
 * Lets the signed-in user view their avatar and change it by taking a photo or picking one from
 * the local album. receiveParam reads the current image address from the launching intent, and
 * initViews shows it and wires the top-right text to showPortraitDialog. Each choice first goes
 * through mPermissionNoticeUtils, whose permission requests run through mActivityResultLauncher.
 * It then starts the camera or album screen with request code 1012. When that screen returns OK,
 * onActivityResult reloads the portrait from BaseUserConfig, so the image refreshes without using
 * the returned intent.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.image.ImageClipView;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.party.R;

import java.util.Map;

public class UserHeaderModifyActivity extends BaseActivity {

    /**
     * Clip-style image view that shows the avatar; set in initViews and refreshed in
     * onActivityResult.
     */
    private ImageClipView headerImage;
    /**
     * Avatar address from the intent with any query string removed; may be null when the extra is
     * absent.
     */
    private String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is applied before super.onCreate runs.
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {
        headUrl = getIntent().getStringExtra("user_img_url");
        // A null or query-free address is kept as is.
        if (headUrl != null && headUrl.contains("?")) {
            try {
                // Cuts at the first '?', so "a.jpg?w=100" becomes "a.jpg"; contains() has already
                // confirmed a '?' exists, so indexOf never returns -1 here.
                String realUrl = headUrl.substring(0, headUrl.indexOf("?"));
                headUrl = realUrl;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_user_header_modify);
        TopView topView = (TopView) findViewById(R.id.topView);
        headerImage = (ImageClipView) findViewById(R.id.headerImage);
        // Shows the avatar passed in by the caller; a later pick replaces it in onActivityResult.
        headerImage.setUri(headUrl);
        topView.initCommonTop(getString(R.string.str_modify_avatar));
        topView.setRightTextViewText(getString(R.string.str_modify));
        topView.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The top-right "modify" text is the only entry point to the picker sheet.
                showPortraitDialog();
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Builds a single-choice operator sheet with two entries, camera and local album. Both follow
     * the same path: ask for permission, then launch the picker with the extras max=1 and type=2
     * and request code 1012. onActivityResult can therefore treat either source the same way.
     * Neither entry shows a selected state.
     */
    private void showPortraitDialog() {
        OperatorTable.make(OperatorConfig.Type.One, this)
                .addItems(
                        new OperatorConfig.OneItem<Void>(getString(R.string.friend_circle_cover_type_camera))
                                .setAction(new HintAction2<Void>() {
                                    @Override
                                    public void onAction(Void o) {
                                        try {
                                            if (mPermissionNoticeUtils == null) {
                                                DialogUtil.showWarningDlg(UserHeaderModifyActivity.this, getString(R.string.photo_camera_fail_auth));
                                                return;
                                            }
                                            // The camera launch happens only inside the permission
                                            // callback when result is true; a denial does nothing
                                            // here.
                                            mPermissionNoticeUtils.showDialogOfNew(UserHeaderModifyActivity.this, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, new SimpleIonDialogClickListener() {
                                                @Override
                                                public void onPermissionResult(boolean result, PermissionsTypeV2 permissionsType, long triggerAtMillis) {
                                                    if (result) {
                                                        try {
                                                            Intent intent = new Intent();
                                                            intent.setClass(UserHeaderModifyActivity.this, CameraActivity.class);
                                                            intent.putExtra("max", 1);
                                                            intent.putExtra("type", 2);
                                                            // Request code 1012 must match the check in
                                                            // onActivityResult, or the new avatar is never
                                                            // shown.
                                                            startActivityForResult(intent, 1012);
                                                        } catch (Exception e) {
                                                            DialogUtil.showWarningDlg(UserHeaderModifyActivity.this, getString(R.string.photo_camera_fail_auth));
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onDismiss() {
                                                }
                                            });
                                        } catch (Exception e) {
                                            DialogUtil.showWarningDlg(UserHeaderModifyActivity.this, getString(R.string.photo_camera_fail_auth));
                                        }
                                    }
                                }).showSelected(false),
                        new OperatorConfig.OneItem<Void>(getString(R.string.friend_circle_cover_type_local))
                                .setAction(new HintAction2<Void>() {
                                    @Override
                                    public void onAction(Void o) {
                                        if (mPermissionNoticeUtils == null) {
                                            DialogUtil.showWarningDlg(UserHeaderModifyActivity.this, getString(R.string.photo_album_fail));
                                            return;
                                        }
                                        // Same flow as the camera entry, but it asks for the
                                        // storage permission and opens LocalAlbumActivity; this
                                        // entry has no outer try around the dialog call.
                                        mPermissionNoticeUtils.showDialogOfNew(UserHeaderModifyActivity.this, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, new SimpleIonDialogClickListener() {
                                            @Override
                                            public void onPermissionResult(boolean result, PermissionsTypeV2 permissionsType, long triggerAtMillis) {
                                                if (result) {
                                                    try {
                                                        Intent intent = new Intent();
                                                        intent.setClass(UserHeaderModifyActivity.this, LocalAlbumActivity.class);
                                                        intent.putExtra("max", 1);
                                                        intent.putExtra("type", 2);
                                                        startActivityForResult(intent, 1012);
                                                    } catch (Exception e) {
                                                        DialogUtil.showWarningDlg(UserHeaderModifyActivity.this, getString(R.string.photo_album_fail));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                                    }
                                }).showSelected(false)
                ).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes leave the current image untouched.
        if (requestCode == 1012 && resultCode == RESULT_OK) {
            // The new avatar is read from the stored user config, not from the returned data
            // intent. The query string is stripped the same way as in receiveParam.
            String userPortrait = BaseUserConfig.ins().getUserPortrait();
            if (userPortrait != null && userPortrait.contains("?")) {
                try {
                    String realUrl = userPortrait.substring(0, userPortrait.indexOf("?"));
                    userPortrait = realUrl;
                } catch (Exception e) {
                }
            }
            headerImage.setUri(userPortrait);
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. The permission map it receives is broadcast through
     * EventProxy under mPermissionNoticeUtils.hashCode() as the key.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> o) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), o);
        }
    });
    /**
     * Declared after the launcher because its constructor takes that launcher. Field initializers
     * run in text order, so swapping these two would pass null.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
}
