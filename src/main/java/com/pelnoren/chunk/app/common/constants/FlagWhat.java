/*
 * Holds only constants: small int codes and string tags that other code compares against to tell
 * apart what a message, broadcast or event is for. Nothing in the class reads them, so each
 * value's meaning comes from the code that checks it.
 */
package com.pelnoren.chunk.app.common.constants;

/**
 * <p>Description:扩展Message, 主要用于判断消息的用途</p>
 */

public class FlagWhat {

    public static final String MIC_REMIND = "mic_remind";

    /**
     * FLAG_PORTRAIT, FLAG_COVER and FLAG_PORTRAIT_LIST take the values 1 to 3.
     */
    public static final int FLAG_PORTRAIT = 1;

    public static final int FLAG_COVER = 2;

    public static final int FLAG_PORTRAIT_LIST=3;

    public static final String DANMAKU_SYSTEM="green_skin";

    public static final String DANMAKU_CHAT="default_skin";

    public static final String DANMAKU_RAINBOW_SKIN="rainbow_skin";

    /**
     * Continues after 3, so the int constants here run 1 through 5 with no value reused.
     */
    public static final int IM_SEND_MESSAGE_CALLBACK = 4;

    public static final int IM_RECEIVE_MESSAGE_CALLBACK = 5;

    public static final String FORCE_OFFLINE = "force_offline";

    /**
     * Receivers match these as exact strings, so senders and receivers should both use these
     * constants rather than retyped literals.
     */
    public static final String IM_BROADCAST_SEND_CALLBACK = "im_broadcast_send_callback";
    public static final String IM_BROADCAST_REVEICE_CALLBACK = "im_broadcast_reveice_callback";
    public static final String IM_BROADCAST_NOTICE_CALLBACK = "im_broadcast_notice_callback";
    public static final String IM_BROADCAST_GROUP_CALLBACK = "im_broadcast_group_callback";
    public static final String IM_PUSH_NOTIFY_RECEIVER = "com.pelnoren.chunk.im_push_notify";


    /**
     * The stored text is its own literal and is not derived from the constant name, so always
     * compare through the constant.
     */
    public static final String PLAYBACK_DOWNLOAD_START = "playback_dwonload_start";
    public static final String PLAYBACK_DOWNLOAD_SUCCESS = "playback_dwonload_progress";
    public static final String PLAYBACK_DOWNLOAD_FAILURE = "playback_dwonload_failure";
    public static final String PLAYBACK_DOWNLOAD_CANCEL = "playback_dwonload_cancel";
}
