package com.pelnoren.chunk.app.tools.permission;

import android.content.Context;

import com.pelnoren.party.R;

/**
 * 权限弹窗 v2 的类型：每个用途一组（请求前说明、拒绝后可再询问、拒绝且不再询问），
 * 各带说明文字、图标与按钮样式。
 * <p>
 * The button style read by PermissionsDialogV2: 0 confirm only, 1 not-yet and confirm, 2 not-yet
 * and go-to-settings, 3 request-again only, 4 go-to-settings only, 5 close and confirm.
 */
public enum PermissionsTypeV2 {

    /** 相机: 扫码 */
    CAMERA_QR(1, R.string.permission_text_camera_scan_album, R.drawable.permission_prompt_camera),
    /** 相机: 扫码-拒绝-弹框询问 */
    CAMERA_QR_REJECT_NEED(1, R.string.permission_text_camera_scan_album, R.drawable.permission_prompt_camera),
    /** 相机: 扫码-拒绝-永不询问 */
    CAMERA_QR_REJECT_ALWAYS(2, R.string.permission_text_camera_scan_album, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传头像 */
    CAMERA_UPLOAD_AVATAR(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传头像-拒绝-弹框询问 */
    CAMERA_UPLOAD_AVATAR_REJECT_NEED(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传头像-拒绝-永不询问 */
    CAMERA_UPLOAD_AVATAR_REJECT_ALWAYS(2, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传聊天室相册封面 */
    CAMERA_CHAT_ALBUM(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传聊天室相册封面-拒绝-弹框询问 */
    CAMERA_CHAT_ALBUM_REJECT_NEED(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍照上传聊天室相册封面-拒绝-永不询问 */
    CAMERA_CHAT_ALBUM_REJECT_ALWAYS(2, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍摄MV视频 */
    CAMERA_MV(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍摄MV视频-拒绝-弹框询问 */
    CAMERA_MV_REJECT_NEED(1, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 相机: 拍摄MV视频-拒绝-永不询问 */
    CAMERA_MV_REJECT_ALWAYS(2, R.string.permission_text_camera, R.drawable.permission_prompt_camera),
    /** 存储: 上传头像 */
    STORAGE_UPLOAD_AVATAR(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 上传头像-拒绝-弹框询问 */
    STORAGE_UPLOAD_AVATAR_REJECT_NEED(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 上传头像-拒绝-永不询问 */
    STORAGE_UPLOAD_AVATAR_REJECT_ALWAYS(2, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 相册: 扫码上传图片 */
    STORAGE_QR(1, R.string.permission_text_camera_scan, R.drawable.permission_prompt_album),
    /** 相册: 扫码上传图片-拒绝-弹框询问 */
    STORAGE_QR_REJECT_NEED(1, R.string.permission_text_camera_scan, R.drawable.permission_prompt_album),
    /** 相册: 扫码上传图片-拒绝-永不询问 */
    STORAGE_QR_REJECT_ALWAYS(2, R.string.permission_text_camera_scan, R.drawable.permission_prompt_album),
    /** 存储: 上传图片 */
    STORAGE_UPLOAD_PIC(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 上传图片-拒绝-弹框询问 */
    STORAGE_UPLOAD_PIC_REJECT_NEED(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 上传图片-拒绝-永不询问 */
    STORAGE_UPLOAD_PIC_REJECT_ALWAYS(2, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存照片 */
    STORAGE_SAVE_PHOTO(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存照片-拒绝-弹框询问 */
    STORAGE_SAVE_PHOTO_REJECT_NEED(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存照片-拒绝-永不询问 */
    STORAGE_SAVE_PHOTO_REJECT_ALWAYS(2, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存视频 */
    STORAGE_SAVE_VIDEO(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存视频-拒绝-弹框询问 */
    STORAGE_SAVE_VIDEO_REJECT_NEED(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 存储: 保存视频-拒绝-永不询问 */
    STORAGE_SAVE_VIDEO_REJECT_ALWAYS(2, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 麦克风: 上传MV视频时添加配音 */
    MICROPHONE_MV(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 上传MV视频时添加配音-拒绝-弹框询问 */
    MICROPHONE_MV_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 上传MV视频时添加配音-拒绝-永不询问 */
    MICROPHONE_MV_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 房间内使用麦克风 */
    MICROPHONE_CHAT_ROOM(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 房间内使用麦克风-拒绝-弹框询问 */
    MICROPHONE_CHAT_ROOM_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 房间内使用麦克风-拒绝-永不询问 */
    MICROPHONE_CHAT_ROOM_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 中控台语音输入 */
    MICROPHONE_SPEECH_RECOGNITION(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 中控台语音输入-拒绝-弹框询问 */
    MICROPHONE_SPEECH_RECOGNITION_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 中控台语音输入-拒绝-永不询问 */
    MICROPHONE_SPEECH_RECOGNITION_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 闪唱房间内使用麦克风 */
    MICROPHONE_FLASH_ROOM(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 闪唱房间内使用麦克风-拒绝-弹框询问 */
    MICROPHONE_FLASH_ROOM_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 闪唱房间内使用麦克风-拒绝-永不询问 */
    MICROPHONE_FLASH_ROOM_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 抢麦 */
    MICROPHONE_SEATS_GRAB(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 抢麦-拒绝-弹框询问 */
    MICROPHONE_SEATS_GRAB_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 麦克风: 抢麦-拒绝-永不询问 */
    MICROPHONE_SEATS_GRAB_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 音频: 蓝牙 */
    VOICE_SEATS_BLUETOOTH(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 音频: 蓝牙-拒绝-弹框询问 */
    VOICE_SEATS_BLUETOOTH_REJECT_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 音频: 蓝牙-拒绝-永不询问 */
    VOICE_SEATS_BLUETOOTH_REJECT_ALWAYS(2, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 录音: 手机音乐库导入伴奏 */
    MEDIA_IMPORT_ACCOMPANY(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 录音: 手机音乐库导入伴奏-拒绝-弹框询问 */
    MEDIA_IMPORT_ACCOMPANY_REJECT_NEED(1, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 录音: 手机音乐库导入伴奏-拒绝-永不询问 */
    MEDIA_IMPORT_ACCOMPANY_REJECT_ALWAYS(2, R.string.permission_text_album, R.drawable.permission_prompt_album),
    /** 位置权限 */
    LOCATION(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-拒绝-弹框询问 */
    LOCATION_REJECT_NEED(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-拒绝-永不询问 */
    LOCATION_REJECT_ALWAYS(2, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-排行榜 */
    LOCATION_RANK(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-排行榜-拒绝-弹框询问 */
    LOCATION_RANK_REJECT_NEED(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-排行榜-拒绝-永不询问 */
    LOCATION_RANK_REJECT_ALWAYS(2, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-发布作品 */
    LOCATION_RANK_PUBLISH(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-发布作品-拒绝-弹框询问 */
    LOCATION_RANK_PUBLISH_REJECT_NEED(1, R.string.permission_text_location, R.drawable.permission_prompt_location),
    /** 位置权限-发布作品-拒绝-永不询问 */
    LOCATION_RANK_PUBLISH_REJECT_ALWAYS(2, R.string.permission_text_location, R.drawable.permission_prompt_location),

    /** 启动页: 麦克风权限-已获取 */
    LOGO_MICROPHONE_INITIAL_DETECTION(0, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 启动页: 麦克风权限-未设置 */
    LOGO_MICROPHONE_INITIAL_NEED(1, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 启动页: 麦克风权限-拒绝 */
    LOGO_MICROPHONE_INITIAL_REJECT(3, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 启动页: 麦克风权限-拒绝-永不询问 */
    LOGO_MICROPHONE_INITIAL_REJECT_ALWAYS(4, R.string.permission_text_microphone, R.drawable.permission_prompt_mic),
    /** 启动页: 位置权限-初始化默认 */
    LOGO_LOCATION_INITIAL(5, R.string.permission_text_location, R.drawable.permission_prompt_location),
    ;

    private final int type;
    private final int textStringRes;
    private final int iconDrawableRes;

    PermissionsTypeV2(int type, int textStringRes, int iconDrawableRes) {
        this.type = type;
        this.textStringRes = textStringRes;
        this.iconDrawableRes = iconDrawableRes;
    }

    public int getType() {
        return type;
    }

    public int getTextStringRes() {
        return textStringRes;
    }

    public int getIconDrawableRes() {
        return iconDrawableRes;
    }

    /**
     * Null without a context.
     */
    public String getTextString(Context context) {
        return context == null ? null : context.getString(textStringRes);
    }

    /**
     * The text shown in the permission dialog.
     */
    public CharSequence getPermissionString(Context context) {
        return context == null ? null : context.getText(textStringRes);
    }
}
