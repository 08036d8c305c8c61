/*
 * Handles the result of a permission hint dialog for camera, storage, microphone, Bluetooth seat
 * and media-import cases, and also relays the dialog's cancel and confirm taps as log events. A
 * listed type leads to PermissionNoticeUtils.requestPermissionOfNew with a
 * NewPermissionResultListener wrapping the caller's listener, which carries both the later result
 * and the request logging back. Anything else goes directly to the caller. Log events reach the
 * caller only when it is a SimpleIonDialogClickListener.LogListener.
 */
package com.pelnoren.chunk.app.utils

import android.app.Activity
import com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener

/**
 * type is fixed at construction and is only reported with the cancel and confirm logs. Routing in
 * onPermissionResult uses the typeV2 argument instead, so the two values can differ.
 */
class NewDialogClickListener(private val listener: SimpleIonDialogClickListener?, private val utils: PermissionNoticeUtils, private val act: Activity, private val type: PermissionsTypeV2) : PermissionsDialogV2.LogDialogClickListener(){
    override fun onDismiss() {
        listener?.onDismiss()
    }

    override fun onExternalDismiss() {
        listener?.onExternalDismiss()
    }

    /**
     * The list holds sixteen groups, each made of a base constant plus its REJECT_ALWAYS and
     * REJECT_NEED variants, for 48 constants in all. A type missing from this list skips the
     * follow-up request and is returned straight to the caller.
     */
    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
        when(typeV2){
            PermissionsTypeV2.CAMERA_QR,
            PermissionsTypeV2.CAMERA_QR_REJECT_ALWAYS,
            PermissionsTypeV2.CAMERA_QR_REJECT_NEED,
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR,
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS,
            PermissionsTypeV2.CAMERA_UPLOAD_AVATAR_REJECT_NEED,
            PermissionsTypeV2.CAMERA_CHAT_ALBUM,
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_ALWAYS,
            PermissionsTypeV2.CAMERA_CHAT_ALBUM_REJECT_NEED,
            PermissionsTypeV2.CAMERA_MV,
            PermissionsTypeV2.CAMERA_MV_REJECT_ALWAYS,
            PermissionsTypeV2.CAMERA_MV_REJECT_NEED,
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR,
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS,
            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR_REJECT_NEED,
            PermissionsTypeV2.STORAGE_QR,
            PermissionsTypeV2.STORAGE_QR_REJECT_ALWAYS,
            PermissionsTypeV2.STORAGE_QR_REJECT_NEED,
            PermissionsTypeV2.STORAGE_UPLOAD_PIC,
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_ALWAYS,
            PermissionsTypeV2.STORAGE_UPLOAD_PIC_REJECT_NEED,
            PermissionsTypeV2.STORAGE_SAVE_PHOTO,
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_ALWAYS,
            PermissionsTypeV2.STORAGE_SAVE_PHOTO_REJECT_NEED,
            PermissionsTypeV2.STORAGE_SAVE_VIDEO,
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_ALWAYS,
            PermissionsTypeV2.STORAGE_SAVE_VIDEO_REJECT_NEED,
            PermissionsTypeV2.MICROPHONE_MV,
            PermissionsTypeV2.MICROPHONE_MV_REJECT_ALWAYS,
            PermissionsTypeV2.MICROPHONE_MV_REJECT_NEED,
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM,
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_ALWAYS,
            PermissionsTypeV2.MICROPHONE_CHAT_ROOM_REJECT_NEED,
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION,
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS,
            PermissionsTypeV2.MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED,
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH,
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS,
            PermissionsTypeV2.VOICE_SEATS_BLUETOOTH_REJECT_NEED,
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY,
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS,
            PermissionsTypeV2.MEDIA_IMPORT_ACCOMPANY_REJECT_NEED,
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM,
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_ALWAYS,
            PermissionsTypeV2.MICROPHONE_FLASH_ROOM_REJECT_NEED,
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB,
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_ALWAYS,
            PermissionsTypeV2.MICROPHONE_SEATS_GRAB_REJECT_NEED-> {

                // The follow-up request receives the activity and the same typeV2. hasPermissions
                // and intervalTime from the dialog are not forwarded, because the wrapping
                // listener later delivers the request's own outcome.
                utils.requestPermissionOfNew(act, typeV2, NewPermissionResultListener(listener))
            }
            else -> {
                // This branch covers null and every unlisted type. The current time in
                // milliseconds replaces the incoming intervalTime.
                listener?.onPermissionResult(hasPermissions, typeV2, System.currentTimeMillis())
            }
        }


    }

    /**
     * The event is dropped silently when the listener is null or is not a LogListener, since the
     * is check fails for null. viewText is passed through as received.
     */
    override fun onLogOfCancel(viewText: String?) {
        if (listener is SimpleIonDialogClickListener.LogListener){
            listener.onLogOfHintCancel(type, viewText)
        }
    }

    /**
     * Uses the same filter as the cancel path. It reports the constructor-fixed type, not a result
     * type.
     */
    override fun onLogOfConfirm(viewText: String?) {
        if (listener is SimpleIonDialogClickListener.LogListener){
            listener.onLogOfHintConfirm(type, viewText)
        }
    }

}
