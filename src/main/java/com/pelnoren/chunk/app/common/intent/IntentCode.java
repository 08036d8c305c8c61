/*
 * Integer codes that screens pass when starting one another for a result and then compare in the
 * result callbacks. Every code except REQUEST_CODE sits in one run from 1000 to 1041 with no gaps
 * or repeats, so a new code should take 1042 to keep them distinct. The RESULT_OK, CANCELED and
 * FAILURE codes here are plain constants with their own values, not the platform's
 * Activity.RESULT_OK (-1) or Activity.RESULT_CANCELED (0), so a result check must compare against
 * the same set that the sender used.
 */
package com.pelnoren.chunk.app.common.intent;

/**
 * 意图跳转编码
 */
public class IntentCode {

    /**
     * At 200 this sits apart from the 1000–1041 block, so it can't collide with any of those
     * codes.
     */
    public static final int REQUEST_CODE = 200;

    /*选择区域榜单请求码*/
    public static final int SELECTAREARANKREQUEST = 1000;

    /*选择区域结果*/
    public static final int SELECTAREARANKRESULT = 1001;

    /*邀请好友合唱请求code*/
    public static final int SPONSORCHORUS_INVITE_REQUEST = 1002;

    /*扫描清唱邀请结果*/
    public static final int SPONSORCHORUS_INVITE_RESULT = 1003;

    /*选择@好友请求码*/
    public static final int MENTION_FRIEND = 1004;

    /*古诗歌曲首页话题tag*/
    public static final int TOPIC = 1005;

    /*拍照*/
    public static final int CAMERA = 1006;

    /*裁剪*/
    public static final int CROP = 1007;

    /*刷新看战详情*/
    public static final int MATCH_REFRESH_DETAIL = 1008;

    /*扫一扫*/
    public static final int SCANNER = 1009;

    /*扫一扫查阅权限*/
    public static final int SCANNER_UNAUTHORIZE = 1010;

    /*取消扫码*/
    public static final int SCANNER_CANCEL = 1011;

    /*相网*/
    public static final int ALBUM = 1012;

    /*评论*/
    public static final int COMMENT = 1013;

    /*上传*/
    public static final int UPLOAD = 1014;

    /*修改歌名*/
    public static final int UPLOAD_MODIFY_NAME = 1015;

    /*修改歌/封面/歌词/专辑/风格*/
    public static final int UPLOAD_MODIFY_INTRO = 1016;

    /*上传下一步*/
    public static final int UPLOAD_NEXT = 1017;

    /*作品:编辑歌名/封面/歌词/专辑/风格*/
    public static final int USERWORK_EDIT = 1018;

    /*作品：修改重制*/
    public static final int USERWORK_REJUST = 1019;

    /*作品：试听*/
    public static final int USERWORK_PREVIEW = 1020;

    /*登录请求码*/
    public static final int REQUEST_LOGIN = 1021;

    /*登陆成功*/
    public static final int LOGIN_SUCC = 1022;

    /*TODO:所有result对应的code都应该起一个方便读的名称*/

    /*成功*/
    public static final int RESULT_OK = 1023;

    /*取消*/
    public static final int CANCELED = 1024;

    /*失败*/
    public static final int FAILURE = 1025;

    /*笔记详情界面返回里面的状态标识:返回首页激活导航*/
    public static final int NOTE_DETAIL_BACK = 1026;

    /*聊天结果返回码  :返回学唱歌唱界面激活查看笔记箭头*/
    public static final int CHAT_SNED_BACK = 1027;

    /*点击指导结果返回码:返回首页激活笔记界面*/
    public static final int GRAD_SING_GUIDE_BACK = 1028;

    /*房间输入框取消*/
    public static final int ROOM_INPUT_CANCELED = 1029;

    /*房间输入麦文本请求码*/
    public static final int ROOM_INPUT_TEXT = 1030;

    /*房间输入框贴图请求码*/
    public static final int ROOM_INPUT_STICKER = 1031;

    /*VIP中心请求码*/
    public static final int ROOM_INPUT_VIP = 1032;

    /*房间娃娃机返回*/
    public static final int CLAW_DOLL_USER_BANED = 1033;

    /*抓娃娃关闭功能*/
    public static final int CLAW_DOLL_ROOM_DISABLE = 1034;

    /*开通VIP*/
    public static final int VIP = 1035;

    /*榜单情绪分享*/
    public static final int CHART_MOOD_SHAR = 1036;

    /**信签情绪发布 编辑*/
    public static final int PICK_FILE = 1037;

    //个人信息编辑
    public static final int PROFILE_EDIT = 1038;

    /*群聊*/
    public static final int GROUP_CHAT = 1039;

    /*线下聚会点点页*/
    public static final int LINE_PHOTO_SHOW = 1040;

    /*房间发图*/
    public static final int ROOM_SEND_IMAGE = 1041;
}
