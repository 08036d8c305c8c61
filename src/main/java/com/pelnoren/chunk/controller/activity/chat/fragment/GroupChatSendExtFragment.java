/*
 * Builds the group chat's extra-actions panel. Album and camera taps go through a permission
 * prompt and then open a picker for a result. The share tap opens the mood-share screen for the
 * group passed in the arguments. Picker results with request code 1039 are reduced to one local
 * file path and handed to onSendImage, and share results with code 1036 go to onShareMoodClicked.
 * The group comes from setArguments and gates the share action. The listener set with setListener
 * may be null, and in that case results are dropped.
 */
package com.pelnoren.chunk.controller.activity.chat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.share.MoodShareActivity;
import com.pelnoren.chunk.controller.album.camera.CameraActivity;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 群聊界面更多功能View
 */
public final class GroupChatSendExtFragment extends BaseFragment {
    private GroupChatSendExtFragmentListener mListener;
    /**
     * Registering in a field initializer ensures registration happens before the fragment is
     * created. The field must stay above mPermissionNoticeUtils, which takes it in its
     * constructor.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> setting) {
                    // Publishes the permission-result map keyed by the hash code of
                    // mPermissionNoticeUtils. That field is read only when the callback fires,
                    // which is after construction.
                    EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), setting);
                }
            });
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);
    /**
     * Group read from the "family_target" argument; while it is null the share button does
     * nothing.
     */
    private AbsChatGroupEntity group = null;

    /**
     * 创建新的实例
     *
     * @return 新的视图实例对象
     */
    public static GroupChatSendExtFragment newInstance() {
        return new GroupChatSendExtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; this layout wires only the album, camera and share buttons.
        View infateView = inflater.inflate(R.layout.group_chat_send_ext_layout, null);
        infateView.findViewById(R.id.ivAlbumView).setOnClickListener(clickListener);
        infateView.findViewById(R.id.ivCameraView).setOnClickListener(clickListener);
        infateView.findViewById(R.id.shareWorksLayout).setOnClickListener(clickListener);
        return infateView;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (null != bundle) {
            // A null bundle leaves the previous group in place, while a bundle without the key
            // sets it to null.
            group = bundle.getParcelable("family_target");
        }
    }

    public void setListener(GroupChatSendExtFragmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results arrive here only when this fragment launched the share screen itself. With
        // a parent fragment, Android delivers 1036 to the parent instead.
        if (requestCode == 1036) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    BaseMoodInfo baseMoodInfo = data.getParcelableExtra("moodInfo");
                    boolean isInvite = data.getBooleanExtra("is_invite ", false);
                    if (null != mListener) {
                        mListener.onShareMoodClicked(baseMoodInfo, isInvite);
                    }
                }
            }

        } else if (requestCode == 1039) {
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    // A path in the "data" extra wins, and the "info" list is consulted only when
                    // that extra is absent. Elements of the list are expected to be
                    // LocalAlbumEntity and only the first is used. An empty list or a null first
                    // entry leaves fileUrl null.
                    String fileUrl = data.getStringExtra("data");
                    if (null == fileUrl) {
                        Serializable object = data.getSerializableExtra("info");
                        if (object instanceof ArrayList) {
                            ArrayList<LocalAlbumEntity> list = (ArrayList<LocalAlbumEntity>) object;
                            if (list.size() != 0) {
                                LocalAlbumEntity localAlbumEntity = list.get(0);
                                if (null != localAlbumEntity) {
                                    String localImgId = localAlbumEntity.getId();
                                    if (!TextUtils.isEmpty(localImgId)) {
                                        Uri contentUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + localImgId);
                                        fileUrl = SDCardUtils.copyAlbumFile(getActivity(), contentUri);
                                    } else {
                                        fileUrl = localAlbumEntity.getPath();
                                    }
                                }
                            }
                        }
                    }

                    // If the resolved path is null or empty, nothing is sent.
                    if (!TextUtils.isEmpty(fileUrl)) {
                        if (null != mListener) {
                            mListener.onSendImage(fileUrl);
                        }
                    }
                }
            }
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            final FragmentActivity activity;
            int id = view.getId();
            if (id == R.id.ivAlbumView) {
                //相册
                activity = getActivity();
                if (null != activity) {
                    // The picker opens only after a storage grant and while the activity is alive.
                    // It is started for result 1039 with type 16, without the max and userId
                    // extras the one-to-one panel sends, and an exception while starting it shows
                    // the album-failure warning.
                    mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.STORAGE_UPLOAD_PIC, new SimpleIonDialogClickListener() {
                        @Override
                        public void onPermissionResult(boolean b, PermissionsTypeV2 permissionsTypeV2, long l) {
                            try {
                                if (b) {
                                    if (!activity.isFinishing()) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, LocalAlbumActivity.class);
                                        intent.putExtra("type", 16);
                                        startActivityForResult(intent, 1039);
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
                // The try wraps the prompt itself, so an exception while showing it yields the
                // camera-failure warning. On a grant the camera is started for the same 1039
                // result as the album.
                if (null == activity) return;
                try {
                    if (!activity.isFinishing()) {
                        mPermissionNoticeUtils.showDialogOfNew(activity, PermissionsTypeV2.CAMERA_CHAT_ALBUM, new SimpleIonDialogClickListener() {
                            @Override
                            public void onPermissionResult(boolean b, PermissionsTypeV2 permissionsTypeV2, long l) {
                                if (b){
                                    Intent intent1 = new Intent();
                                    intent1.setClass(activity, CameraActivity.class);
                                    intent1.putExtra("type", 16);
                                    startActivityForResult(intent1, 1039);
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
            } else if (id == R.id.shareWorksLayout) {
                activity = getActivity();
                // Needs both an activity accepted by checkRun and a group, and the group itself is
                // passed as the "family_target" extra.
                if (checkRun(activity) && null != group) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MoodShareActivity.class);
                    intent.putExtra("family_target", group);
                    // A parent fragment, if present, launches the screen so the 1036 result goes
                    // to it. Otherwise this fragment launches it and handles the result above.
                    Fragment parentFragment = getParentFragment();
                    if (null != parentFragment) {
                        parentFragment.startActivityForResult(intent, 1036);
                    } else {
                        startActivityForResult(intent, 1036);
                    }
                }
            }
        }
    };

    /**
     * Callbacks to the hosting group chat: a shared mood with its invite flag, and a local image
     * path resolved from an album or camera result.
     */
    public interface GroupChatSendExtFragmentListener {
        void onShareMoodClicked(BaseMoodInfo baseMoodInfo, boolean isInvite);
        void onSendGiftClicked();
        void onSendImage(String localPath);
    }
}
