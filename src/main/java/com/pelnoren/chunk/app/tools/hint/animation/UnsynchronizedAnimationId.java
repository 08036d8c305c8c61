/*
 * Integer ids that name Lottie animations across the app, almost all negative, with a few
 * positives such as LevelUpgrade (9) and CharmReward (10). Static helpers turn raw codes from
 * elsewhere into these ids. filterLevelUpgradeLottieAnimationId folds two level codes into one id.
 * isRedPacketAnimation tests membership in the red packet pair. The four duet filters map a small
 * state code to one room animation, or to 0, the value of None, when the code has no animation.
 * Callers compare against these constants, so changing a value changes which animation every
 * switch below selects.
 */
package com.pelnoren.chunk.app.tools.hint.animation;

/**
 * 非同步的Lottie动画（这里应用在Lottie的ID，方便识别）
 */
public interface UnsynchronizedAnimationId {
    /**
     * Zero means no animation; each duet filter returns this value for any code it does not map.
     */
    int None = 0;
    /**
     * 竞猜歌名答对
     */
    int GuessYouAreRight = -21;
    /**
     * 竞猜歌名抢占
     */
    int GuessPreempted = -20;
    /**
     * 竞猜歌名超时
     */
    int GuessTimeOut = -22;
    /**
     * 竞猜歌名没人答对
     */
    int GuessNoCorrectly = -24;
    /**
     * 竞猜歌名别人答对
     */
    int GuessHeGotRight = -23;

    /**
     * 开通贵族-钻石
     */
    int BecomeYacht_Diamond = -45;

    /**
     * 开通贵族-黄金
     */
    int BecomeYacht_Gold = -44;

    /**
     * 开通贵族-皇冠
     */
    int BecomeYacht_Crown = -46;

    /**
     * 音跃520
     */
    int GiftTrack520 = -34;

    /**
     * 龙珠在排麦中动画
     */
    int GoldenMelodyRoomMatching = -9;

    /**
     * 魅力值奖励
     */
    int CharmReward = 10;
    /**
     * 赠送私信红包
     */
    int PrivateGiveMessage = -11;

    /**
     * 祝福私信红包
     */
    int PrivateWishMessage = -10;

    /**
     * 金宝箱
     */
    int GoldTreasureBoxFull = -2;
    /**
     * Paired with GoldTreasureBoxFull; TreasureBoxAnimEnum.look maps both -2 and -3 to the Gold
     * style.
     */
    int GoldTreasureBoxEmpty = -3;

    /**
     * 银宝箱
     */
    int SilverTreasureBoxFull = -4;
    /**
     * Paired with SilverTreasureBoxFull; look maps both -4 and -5 to Silver.
     */
    int SilverTreasureBoxEmpty = -5;

    /**
     * 铜宝箱
     */
    int BronzeTreasureBoxFull = -6;
    /**
     * Paired with BronzeTreasureBoxFull; look maps both -6 and -7 to Bronze.
     */
    int BronzeTreasureBoxEmpty = -7;

    /**
     * 宝箱电池填充动画配置
     */
    int GoldTreasureBoxAppear = -28;
    /**
     * Each box grade has an adjacent Appear and BatterAppear pair: gold -28/-29, silver -30/-31,
     * bronze -32/-33.
     */
    int GoldTreasureBoxBatterAppear = -29;

    /**
     * Silver appear pair, following the gold pair in the same ordering.
     */
    int SilverTreasureBoxAppear = -30;
    int SilverTreasureBoxBatterAppear = -31;

    /**
     * Bronze appear pair, which closes the run at -33, just before GiftTrack520 at -34.
     */
    int BronzeTreasureBoxAppear = -32;
    int BronzeTreasureBoxBatterAppear = -33;

    /**
     * 级别升级
     */
    int LevelUpgrade = 9;

    /**
     * 普通红包
     */
    int NormalRedPackage = -12;

    /**
     * 大额红包
     */
    int LargeRedPackage = -13;

    /**
     * 好评
     */
    int MoodScoreA_D = -14;
    /**
     * The three mood score ids run -14, -15, -16 and follow the A_D entry.
     */
    int MoodScoreS_SSS = -15;
    int MoodScoreN = -16;

    /**
     * 赠送礼炮
     */
    int GiftBombBatter50 = -17;
    /**
     * Gift bomb ids count down from -17 in the order 50, 100, 520.
     */
    int GiftBombBatter100 = -18;
    int GiftBombBatter520 = -19;

    /**
     * Claw doll ids sit at -25 and -26, between the guess song group (-20 to -24) and the promo
     * hint at -27.
     */
    int ClawDollRoomAward = -25;
    int ClawDollProcurement = -26;

    int PromoRedPacketImmersiveHint = -27;

    int DuetEntrance = -35;

    /**
     * 伴奏质量评价,负面
     */
    int AccompanimentQualityEvaluationDisLike = -36;
    /**
     * 伴奏质量评价,正面
     */
    int AccompanimentQualityEvaluationLike = -37;

    /**
     * 结合我的名片蛋糕
     */
    int meCardCake = -38;
    /**
     * 结合我的名片皇冠
     */
    int meCardCrown = -39;
    /**
     * 结合我的名片钻石
     */
    int meCardDiamond = -40;
    /**
     * 结合我的名片填充
     */
    int meCardFillIn = -41;
    /**
     * 结合我的名片金碗
     */
    int meCardGold = -42;
    /**
     * 结合我的名片游艇
     */
    int meCardYacht = -43;

    /**
     * 送礼物跑道送钻石
     */
    int GiftYacht_Diamond = -47;

    /**
     * 房间加入AB唱
     */
    int Room_Add_Duet = -48;
    /**
     * 房间A位置背景
     */
    int Room_SingerA_Bg_Left = -49;
    /**
     * 房间B结合申请中
     */
    int Room_SingerB_Apply = -50;
    /**
     * 房间连接标志
     */
    int Room_Center_Linked = -51;
    /**
     * 房间B位置背景
     */
    int Room_SingerB_Bg_Right = -52;
    /**
     * 房间演唱者已在麦上
     */
    int Room_Singer_InMic = -53;

    /**
     * The two CP house check-in ids are adjacent at -54 and -55.
     */
    int CPHouse_CheckIn_None = -54;
    int CPHouse_CheckIn_Cp = -55;

    //>>>>>>>>>>>>>>>>>>+++ 竞猜歌曲
    /**
     * 竞猜歌曲胜利1V1
     */
    int Chat_Room_Guess_Song_Victory_1 = -57;
    /**
     * 竞猜歌曲胜利2V2
     */
    int Chat_Room_Guess_Song_Victory_2 = -58;
    /**
     * The third victory id breaks the -57/-58 run and reuses the later range that starts at -77.
     */
    int Chat_Room_Guess_Song_Victory_3 = -77;
    /**
     * 竞猜歌曲失败1V1
     */
    int Chat_Room_Guess_Song_Fail_1 = -59;
    /**
     * 竞猜歌曲失败2V2
     */
    int Chat_Room_Guess_Song_Fail_2 = -60;
    /**
     * Like Victory_3, the third fail id takes -78 instead of following -59/-60.
     */
    int Chat_Room_Guess_Song_Fail_3 = -78;
    /**
     * 竞猜歌曲平局1V1
     */
    int Chat_Room_Guess_Song_Draw_1 = -61;
    /**
     * 竞猜歌曲平局2V2
     */
    int Chat_Room_Guess_Song_Draw_2 = -62;
    /**
     * The third draw id takes -79, completing the -77 to -79 block of third variants.
     */
    int Chat_Room_Guess_Song_Draw_3 = -79;
    /**
     * 竞猜歌曲结果页加载中
     */
    int Chat_Room_Guess_Song_Loading = -63;
    /**
     * 竞猜歌曲答对灯光
     */
    int Chat_Room_Guess_Song_Correct_Answer_Lighting = -64;
    /**
     * 竞猜歌曲答对飘带
     */
    int Chat_Room_Guess_Song_Correct_Answer_Ribbon = -65;
    /**
     * 竞猜歌曲送1314
     */
    int Chat_Room_Gift_Rate_1314 = -66;
    /**
     * 竞猜歌曲送520
     */
    int Chat_Room_Gift_Rate_520 = -67;
    /**
     * 房间入场动画
     */
    int Chat_Room_Gift_Enter = -68;
    /**
     * 竞猜歌曲一键开始
     */
    int CHAT_ROOM_GUESS_SONG_QUICK_START = -69;
    /**
     * Grouped with the guess song block by the markers, but its value -76 comes after the follow
     * guide ids -73 to -75.
     */
    int VOICE_CHAT_ROOM_PAGE_SCROLL_GUIDANCE = -76;
    //<<<<<<<<<<<<<<<<<<+++ 竞猜歌曲


    int GUESS_SONG_INTO_MIC_HINT_RED = -71;
    /**
     *语聊房大咖打电话
     */
    int FAMILY_HOME_DA_CALL_ICON = -72;
    /**
     * 音跃-1v1关注引导-右侧头像框背景
     */
    int GUESS_SONG_FOLLOW_GUIDE_AVATAR_BG = -73;
    /**
     * 音跃-1v1关注引导-匹配他们
     */
    int GUESS_SONG_FOLLOW_GUIDE_MATCH = -74;
    /**
     * 音跃-1v1关注引导-请主唱送个礼物
     */
    int GUESS_SONG_FOLLOW_GUIDE_GIVE_GIFT = -75;

    //>>>>>>>>>>>>>>>>>>+++ 竞猜-适合新手教学
    int GUESS_SONG_NOVICE_TEACHING_GUIDE1 = -80;
    /**
     * 竞猜歌曲适合新手教学引导流程 引导页2
     */
    int GUESS_SONG_NOVICE_TEACHING_GUIDE2 = -81;
    /**
     * 竞猜歌曲适合新手教学引导流程 引导页3
     */
    int GUESS_SONG_NOVICE_TEACHING_GUIDE3 = -82;
    /**
     * 竞猜歌曲适合新手教学引导流程 引导页4
     */
    int GUESS_SONG_NOVICE_TEACHING_GUIDE4 = -83;
    //<<<<<<<<<<<<<<<<<<+++ 竞猜-适合新手教学

    /**
     * 瞎画结果页流程引导
     */
    int GUESS_DRAW_RESULT_TROPHY = -84;
    /**
     * 瞎画结果页流程引导
     */
    int GUESS_DRAW_RESULT_TACIT = -85;
    /**
     * 瞎画结果页流程引导
     */
    int GUESS_DRAW_RESULT_TACIT_RIBBON = -86;
    /**
     * 瞎画流程引导--公屏瞎画结果页-比较妥当
     */
    int GUESS_DRAW_PUBLIC_RESULT_PARTNER = -87;
    /**
     * 瞎画流程引导--公屏瞎画结果页-绘画者和瞎画合作
     */
    int GUESS_DRAW_PUBLIC_RESULT_PAINTER_PARTNER_WORK = -88;
    /**
     * 瞎画流程引导--公屏瞎画结果页-瞎画合作，不分手
     */
    int GUESS_DRAW_PUBLIC_RESULT_DID_NOT_FIND_PARTNER = -89;
    /**
     * 瞎画流程引导--公屏瞎画结果页-瞎画合作，分手了
     */
    int GUESS_DRAW_PUBLIC_RESULT_FIND_PARTNER = -90;
    /**
     * 瞎画流程引导--公屏瞎画结果页-透丝
     */
    int GUESS_DRAW_PUBLIC_RESULT_PARTNER_EXPOSED = -91;
    /**
     * 瞎画流程引导--公屏瞎画结果页--默契评级解释弹窗
     */
    int GUESS_DRAW_PUBLIC_RESULT_TACIT = -92;
    /**
     * 瞎画流程引导--结果页--瞎画称号、称号解释弹窗
     */
    int GUESS_DRAW_RESULT_TITLE = -93;
    /**
     * 瞎画流程引导--作画阶段
     */
    int GUESS_DRAW_PAINTING_GUIDE = -94;
    /**
     * 竞猜歌曲-匹配阶段使用语音识别引导
     */
    int GUESS_SONG_VOICE_RECOGNITION_HINT = -95;
    /**
     * LOGO LOADING图
     */
    int LOGO_LOADING = -96;

    /**
     * 轮播图专区--匹配阶段
     */
    int FLASH_CAROUSEL_MATCH = -97;
    /**
     * 轮播图专区--随心墙阶段
     */
    int FLASH_CAROUSEL_WALL = -98;
    /**
     * 闪唱--默契房间场景-等待阶段
     */
    int FLASH_DUET_ROOM_TACIT_LINE = -99;
    /**
     * 闪唱--默契房间场景-动画阶段
     */
    int FLASH_DUET_ROOM_EXPLODE_LIGHT = -100;
    /**
     * K歌玩法--每日任务--宝箱礼盒
     */
    int DAILY_TASK_PROGRESS_BOX = -101;
    /**
     * K歌玩法--瞎画--LOGO
     */
    int GUESS_DRAW_LOGO = -102;
    /**
     * K歌玩法--派对--LOGO
     */
    int PARTY_HOME_SIGN = -103;
    /**
     * K歌玩法--派对--领取图
     */
    int PARTY_HOME_NOTICE = -104;
    /**
     * K歌玩法--1v1--LOGO
     */
    int GUESS_SONG_HOME_LOGO = -105;
    /**
     * K歌玩法--1v1--LOGO背景图
     */
    int GUESS_SONG_HOME_LOGO_BG = -106;
    /**
     * 竞猜歌曲勋章引导
     */
    int MEDAL = -107;

    /**
     * 竞猜-题目解锁引导
     */
    int GUESS_SONG_TOPIC_HINT = -108;
    /**
     * 竞猜-题目解锁引导-第二步
     */
    int GUESS_SONG_TOPIC_HINT2 = -109;

    /**
     * Stands alone at -111, between the topic hint ids (-108, -109) and the AI ids (-112, -113).
     */
    int GOLDEN_MELODY = -111;

    /**
     * AI聊天点赞、点踩
     */
    int AI_LIKE = -112;
    /**
     * Pairs with AI_LIKE for the like and dislike reactions in AI chat.
     */
    int AI_DISK_LIKE = -113;

    /**
     * 过滤等级动画Lottie动画资源
     */
    static int filterLevelUpgradeLottieAnimationId(int animationId) {
        // Codes 8 and 9 both resolve to LevelUpgrade (9), so 8 and 9 play the same animation. Any
        // other value comes back unchanged, for example -12 stays -12.
        switch (animationId) {
            case LevelUpgrade:
            case 8:
                return LevelUpgrade;
        }
        return animationId;
    }

    /**
     * 是否为红包动画，红包动画除了显示红包，还是唤起红包弹出效果
     */
    static boolean isRedPacketAnimation(int animationId) {
        // Only NormalRedPackage (-12) and LargeRedPackage (-13) return true. Every other id,
        // including 0, falls through to false.
        switch (animationId) {
            case NormalRedPackage:
            case LargeRedPackage:
                return true;
        }
        return false;
    }

    /**
     * 合唱-加入合唱
     */
    static int filterDuetLinkAnimation(int animationId) {
        // Code 1 gives Room_Center_Linked (-51). Any other code, such as 0 or 2, returns 0, which
        // callers can read as None.
        switch (animationId) {
            case 1:
                return Room_Center_Linked;
        }
        return 0;
    }

    /**
     * 合唱-A麦位背景
     */
    static int filterDuetAnchorBackgroundAnimation(int animationId) {
        // Code 3 gives Room_SingerA_Bg_Left (-49) and all other codes give 0. The B-side filter
        // keys on the same code 3.
        switch (animationId) {
            case 3:
                return Room_SingerA_Bg_Left;
        }
        return 0;
    }

    /**
     * 合唱-B麦位背景
     */
    static int filterDuetDeputyBackgroundAnimation(int animationId) {
        // Code 3 gives Room_SingerB_Bg_Right (-52), so one state code lights both singer
        // backgrounds.
        switch (animationId) {
            case 3:
                return Room_SingerB_Bg_Right;
        }
        return 0;
    }

    /**
     * 合唱-演唱者在麦
     */
    static int filterDuetInMicQueueAnimation(int animationId) {
        // Code 2 gives Room_Singer_InMic (-53) and any other code gives 0.
        switch (animationId) {
            case 2:
                return Room_Singer_InMic;
        }
        return 0;
    }
}
