/*
 * Builds the one-to-one chat's extra-actions panel and routes each tap. The album and camera
 * buttons first go through a permission prompt and then open a picker screen. The gift button
 * opens the gift screen for the current chat partner, and the share button opens the mood-share
 * screen for a result. The own user id comes from the argument bundle via setArguments, while the
 * partner id is read from BaseUserConfig at tap time. Share results with request code 1036 come
 * back through onActivityResult and go to the listener set with setListener, which may be null.
 */
package com.pelnoren.chunk.controller.activity.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatSendGiftActivity;
import com.pelnoren.chunk.controller.activity.mood.share.MoodShareActivity;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.party.R;

import java.util.Map;

/**
 * 聊天界面更多功能View
 */
public final class ChatSendExtFragment extends BaseFragment {
    /**
     * Own user id read from the "userId" argument. It stays 0 when no bundle was set or the key is
     * absent, and it is forwarded to the album and camera screens.
     */
    private int selfUserId;
    private ChatSendExtFragmentListener mListener;
    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires. It must be declared above mPermissionNoticeUtils, which
     * takes it in its constructor; otherwise null would be passed in.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> setting) {
                    // Posts the map of permission name to granted flag under the hash code of this
                    // fragment's PermissionNoticeUtils. That field is read only when the callback
                    // runs, after construction, so it is set by then.
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), setting);
                }
            });
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    /**
     * 创建新的实例
     *
     * @return 新的视图实例对象
     */
    public static ChatSendExtFragment newInstance() {
        return new ChatSendExtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and all four buttons share one click listener that dispatches
        // on view id.
        View infateView = inflater.inflate(R.layout.chat_send_ext_layout, null);
        infateView.findViewById(R.id.ivAlbumView).setOnClickListener(clickListener);
        infateView.findViewById(R.id.ivCameraView).setOnClickListener(clickListener);
        infateView.findViewById(R.id.ivSendGiftView).setOnClickListener(clickListener);
        infateView.findViewById(R.id.shareWorksLayout).setOnClickListener(clickListener);
        return infateView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (null != bundle) {
            selfUserId = bundle.getInt("userId");
        }
    }

    public void setListener(ChatSendExtFragmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1036 from the mood-share screen is handled. When the parent fragment
        // launched that screen, Android delivers the result to the parent's onActivityResult
        // instead of here.
        switch (requestCode) {
            case 1036:
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        // A missing mood extra yields null and a missing flag yields false, and
                        // the listener receives both as they are.
                        BaseMoodInfo baseMoodInfo = data.getParcelableExtra("moodInfo");
                        boolean isInvite = data.getBooleanExtra("is_invite ", false);
                        if (null != mListener) {
                            mListener.onShareMoodClicked(baseMoodInfo, isInvite);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Final so the permission callbacks can capture it; each branch assigns it at most
            // once.
            final FragmentActivity activity;
            int id = view.getId();
            if (id == R.id.ivAlbumView) {
                //相册
                activity = getActivity();
                if (null != activity) {
                    // The album screen opens only after the storage prompt reports a grant and the
                    // activity is still alive. It is started without a result, with max 1, type 1
                    // and the own user id, and any exception while starting it shows the
                    // album-failure warning.
                    mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
                        @Override
                        public void onPermissionResult(boolean b, PermissionsTypeV2 permissionsTypeV2, long l) {
                            try {
                                if (b) {
                                    if (!activity.isFinishing()) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, LocalAlbumActivity.class);
                                        intent.putExtra("max", 1);
                                        intent.putExtra("type", 1);
                                        intent.putExtra("userId", selfUserId);
                                        startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_album_fail));
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }

            } else if (id == R.id.ivCameraView) {
                //拍摄
                activity = getActivity();
                // Here the try wraps the prompt itself, so an exception while showing it yields
                // the camera-failure warning. Inside the callback the camera screen starts on a
                // grant without checking isFinishing again.
                if (null == activity) return;
                try {
                    if (!activity.isFinishing()) {
                        mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {
                            @Override
                            public void onPermissionResult(boolean b, PermissionsTypeV2 permissionsTypeV2, long l) {
                                if (b){
                                    Intent intent1 = new Intent();
                                    intent1.setClass(activity, CameraActivity.class);
                                    intent1.putExtra("max", 1);
                                    intent1.putExtra("type", 1);
                                    intent1.putExtra("userId", selfUserId);
                                    startActivity(intent1);
                                }
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                } catch (Exception mPermissionsDeniedException) {
                    DialogUtil.showWarningDlg(activity, activity.getString(R.string.photo_camera_fail_auth));
                }
            } else {
                // Read once for both the gift and share branches; it is the partner id as a
                // string.
                String toUserIdStr = BaseUserConfig.ins().getAnswerUserId();
                if (id == R.id.ivSendGiftView) {
                    activity = getActivity();
                    if (null != activity) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatSendGiftActivity.class);

                        try {
                            // The sender is the logged-in user and the receiver is the parsed
                            // partner id. If parsing fails, for example on "abc" or null, the gift
                            // screen is not started, yet onSendGiftClicked below still fires.
                            int userId=BaseUserConfig.ins().getUserIdInt();
                            int receiverUserId= Integer.parseInt(toUserIdStr);
                            ChatSendGiftActivity.buildOpenIntentParam(intent,userId,receiverUserId);
                            startActivity(intent);
                        } catch (NumberFormatException nfe) {

                        }

                        if (null != mListener) {
                            mListener.onSendGiftClicked();
                        }
                    }
                } else if (id == R.id.shareWorksLayout) {
                    // 分享当前会话双方的某条心情
                    activity = getActivity();
                    // Runs only when checkRun accepts the activity. The partner id goes in as a
                    // string extra, while the gift screen takes ints.
                    if (checkRun(activity)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, MoodShareActivity.class);
                        intent.putExtra("userId", toUserIdStr);
                        // With a parent fragment the parent launches the screen, so the 1036
                        // result goes to the parent. A top-level instance launches it itself and
                        // receives the result in onActivityResult above.
                        Fragment parentFragment = getParentFragment();
                        if (null != parentFragment) {
                            parentFragment.startActivityForResult(intent, 1036);
                        } else {
                            startActivityForResult(intent, 1036);
                        }
                    }
                }
            }
        }
    };

    /**
     * Callbacks to the hosting chat screen: a shared mood with its invite flag, and a notice that
     * the gift screen was requested.
     */
    public interface ChatSendExtFragmentListener {
        void onShareMoodClicked(BaseMoodInfo baseMoodInfo, boolean isInvite);

        void onSendGiftClicked();
    }
}
