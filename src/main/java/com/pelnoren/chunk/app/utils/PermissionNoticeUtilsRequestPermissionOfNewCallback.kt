/*
 * Handles the result of a permission request for camera, storage, microphone, Bluetooth and
 * media-import scenes. It forwards logging to the listener when the listener supports it and turns
 * denials into follow-up tips. The start time is fixed when the callback is built, so every
 * interval is measured from that one request. A grant notifies the listener at once. A denial of a
 * listed scene picks that scene's REJECT_NEED or REJECT_ALWAYS tip through
 * PermissionNoticeUtils.showDialogTipOfNew and returns, while any other type reports the denial
 * straight to the listener. Base types and their reject variants share a branch, so a retry
 * started from a tip comes back here and again chooses by elapsed time.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionRequestCallback
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils.PermissionsResult

internal class PermissionNoticeUtilsRequestPermissionOfNewCallback(private val listener: SimpleIonDialogClickListener?, private val type: PermissionsTypeV2, private val startRequestPermissionTime: Long, private val utils: PermissionNoticeUtils, private val act: Activity) :
    PermissionRequestCallback.LogCallback() {
    /**
     * 返回请求的权限
     *
     * @param permissions
     */
    override fun onLogOfRequest(permissions: Array<String>) {
        // Only a listener that is a SimpleIonDialogClickListener.LogListener receives logging
        // calls; a null or plain listener is skipped. The smart cast works because listener is a
        // private val.
        if (listener is SimpleIonDialogClickListener.LogListener) {
            listener.onLogOfRequestPermission(type, permissions)
        }
    }

    /**
     * 返回请求的结果
     *
     * @param result
     */
    override fun onLogOfRequestResult(@PermissionsResult result: Int) {
        // Uses the same LogListener check as the request hook and passes the scene type along with
        // the raw result.
        if (listener is SimpleIonDialogClickListener.LogListener) {
            listener.onLogOfRequestPermissionResult(type, result)
        }
    }

    /**
     * 请求权限
     *
     * @param requestCode  请求权限
     * @param permissions  权限组
     * @param result 权限申请的回调结果
     */
    override fun onRequestPermissionResult(requestCode: Int, permissions: Map<String, Boolean>?, @PermissionsResult result: Int) {
        // One timestamp serves both the granted interval and the denial interval.
        val currentTimeMillis = System.currentTimeMillis()
        // EXCEPTION and DENIED both continue to the denial handling; any other result returns with
        // no listener call and no tip.
        when (result) {
            PermissionsResult.EXCEPTION -> {
            }
            PermissionsResult.GRANTED -> {//同意
                listener?.onPermissionResult(true, type, currentTimeMillis - startRequestPermissionTime)
                return
            }
            PermissionsResult.DENIED -> {
            }
            else -> return
        }
        // Elapsed milliseconds since the request. A denial faster than permissionIntervalTime
        // selects the REJECT_NEED tip and a slower one the REJECT_ALWAYS tip.
        val intervalTime = currentTimeMillis - startRequestPermissionTime
        when (type) {

            // For CAMERA_QR with a threshold of 500 ms, a denial after 200 ms shows
            // CAMERA_QR_REJECT_NEED and one after 2000 ms shows CAMERA_QR_REJECT_ALWAYS. Either
            // way the listener is not called from this branch.
            PermissionsTypeV2.CAMERA_QR, PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS, PermissionsTypeV2.CAMERA_QR_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_QR_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }

            // Every scene branch ends with return, so the denial callback at the end of the method
            // is reached only for types that no branch lists.
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.CAMERA_CHAT_ALBUM, PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS, PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // Camera and microphone requests for the same MV scene use separate tip families, each
            // chosen by its own type.
            PermissionsTypeV2.CAMERA_MV, PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS, PermissionsTypeV2.CAMERA_MV_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_MV_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // Avatar upload has separate camera and storage families, so the tip shown depends on
            // which permission was requested.
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // The storage QR scene maps to its own tips, separate from the camera QR family above.
            PermissionsTypeV2.STORAGE_QR, PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS, PermissionsTypeV2.STORAGE_QR_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_QR_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.STORAGE_UPLOAD_PIC, PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS, PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.MICROPHONE_MV, PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS, PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // Saving photos and saving videos use separate tip families, although both are storage
            // scenes.
            PermissionsTypeV2.STORAGE_SAVE_PHOTO, PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS, PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.STORAGE_SAVE_VIDEO, PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS, PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED -> {
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }

            // The speech-recognition types share this branch, so they show the
            // MICROPHONE_CHAT_ROOM tips rather than tips of their own.
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM, PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS, PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED, PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION, PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS, PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED -> {
                //语音聊天室、语音识别
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // The Bluetooth scene follows the same short-or-long rule as the other scenes.
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH, PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS, PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED -> {
                //接唱排队蓝牙权限
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY, PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS, PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED -> {
                //导入伴奏
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            // The two flash-chat microphone scenes, this one and the one below, each stay within
            // their own tip family.
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM, PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS, PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED -> {
                //闪聊排队
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB, PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS, PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED -> {
                //闪聊排麦
                if (intervalTime < PermissionNoticeUtils.Companion.permissionIntervalTime) {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED, intervalTime, listener)
                } else {
                    utils.showDialogTipOfNew(act, PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS, intervalTime, listener)
                }
                return
            }
            else -> {

            }
        }
        // Reached only for types outside every branch above: the denial is reported with the
        // measured interval and no tip is shown.
        listener?.onPermissionResult(false, type, intervalTime)
    }

}
