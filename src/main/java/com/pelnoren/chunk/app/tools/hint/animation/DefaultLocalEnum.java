package com.pelnoren.chunk.app.tools.hint.animation;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;

import java.io.InputStream;

/**
 * Lottie animations bundled in the app's assets, one per {@link UnsynchronizedAnimationId} (these are
 * never downloaded). Each lives in assets/anim/&lt;animation id&gt;/ (the folder layout the views use for
 * their own bundled animations, e.g. anim/-54/): config.json, data.json and an images/ folder. An animation whose files are
 * not bundled yields no content, so no config is built.
 */
enum DefaultLocalEnum {
    GuessYouAreRight(UnsynchronizedAnimationId.GuessYouAreRight),
    GuessPreempted(UnsynchronizedAnimationId.GuessPreempted),
    GuessTimeOut(UnsynchronizedAnimationId.GuessTimeOut),
    GuessNoCorrectly(UnsynchronizedAnimationId.GuessNoCorrectly),
    GuessHeGotRight(UnsynchronizedAnimationId.GuessHeGotRight),
    BecomeYacht_Diamond(UnsynchronizedAnimationId.BecomeYacht_Diamond),
    BecomeYacht_Gold(UnsynchronizedAnimationId.BecomeYacht_Gold),
    BecomeYacht_Crown(UnsynchronizedAnimationId.BecomeYacht_Crown),
    GiftTrack520(UnsynchronizedAnimationId.GiftTrack520),
    GoldenMelodyRoomMatching(UnsynchronizedAnimationId.GoldenMelodyRoomMatching),
    CharmReward(UnsynchronizedAnimationId.CharmReward),
    PrivateGiveMessage(UnsynchronizedAnimationId.PrivateGiveMessage),
    PrivateWishMessage(UnsynchronizedAnimationId.PrivateWishMessage),
    GoldTreasureBoxFull(UnsynchronizedAnimationId.GoldTreasureBoxFull),
    GoldTreasureBoxEmpty(UnsynchronizedAnimationId.GoldTreasureBoxEmpty),
    SilverTreasureBoxFull(UnsynchronizedAnimationId.SilverTreasureBoxFull),
    SilverTreasureBoxEmpty(UnsynchronizedAnimationId.SilverTreasureBoxEmpty),
    BronzeTreasureBoxFull(UnsynchronizedAnimationId.BronzeTreasureBoxFull),
    BronzeTreasureBoxEmpty(UnsynchronizedAnimationId.BronzeTreasureBoxEmpty),
    GoldTreasureBoxAppear(UnsynchronizedAnimationId.GoldTreasureBoxAppear),
    GoldTreasureBoxBatterAppear(UnsynchronizedAnimationId.GoldTreasureBoxBatterAppear),
    SilverTreasureBoxAppear(UnsynchronizedAnimationId.SilverTreasureBoxAppear),
    SilverTreasureBoxBatterAppear(UnsynchronizedAnimationId.SilverTreasureBoxBatterAppear),
    BronzeTreasureBoxAppear(UnsynchronizedAnimationId.BronzeTreasureBoxAppear),
    BronzeTreasureBoxBatterAppear(UnsynchronizedAnimationId.BronzeTreasureBoxBatterAppear),
    LevelUpgrade(UnsynchronizedAnimationId.LevelUpgrade),
    NormalRedPackage(UnsynchronizedAnimationId.NormalRedPackage),
    LargeRedPackage(UnsynchronizedAnimationId.LargeRedPackage),
    MoodScoreA_D(UnsynchronizedAnimationId.MoodScoreA_D),
    MoodScoreS_SSS(UnsynchronizedAnimationId.MoodScoreS_SSS),
    MoodScoreN(UnsynchronizedAnimationId.MoodScoreN),
    GiftBombBatter50(UnsynchronizedAnimationId.GiftBombBatter50),
    GiftBombBatter100(UnsynchronizedAnimationId.GiftBombBatter100),
    GiftBombBatter520(UnsynchronizedAnimationId.GiftBombBatter520),
    ClawDollRoomAward(UnsynchronizedAnimationId.ClawDollRoomAward),
    ClawDollProcurement(UnsynchronizedAnimationId.ClawDollProcurement),
    PromoRedPacketImmersiveHint(UnsynchronizedAnimationId.PromoRedPacketImmersiveHint),
    DuetEntrance(UnsynchronizedAnimationId.DuetEntrance),
    AccompanimentQualityEvaluationDisLike(UnsynchronizedAnimationId.AccompanimentQualityEvaluationDisLike),
    AccompanimentQualityEvaluationLike(UnsynchronizedAnimationId.AccompanimentQualityEvaluationLike),
    meCardCake(UnsynchronizedAnimationId.meCardCake),
    meCardCrown(UnsynchronizedAnimationId.meCardCrown),
    meCardDiamond(UnsynchronizedAnimationId.meCardDiamond),
    meCardFillIn(UnsynchronizedAnimationId.meCardFillIn),
    meCardGold(UnsynchronizedAnimationId.meCardGold),
    meCardYacht(UnsynchronizedAnimationId.meCardYacht),
    GiftYacht_Diamond(UnsynchronizedAnimationId.GiftYacht_Diamond),
    Room_Add_Duet(UnsynchronizedAnimationId.Room_Add_Duet),
    Room_SingerA_Bg_Left(UnsynchronizedAnimationId.Room_SingerA_Bg_Left),
    Room_SingerB_Apply(UnsynchronizedAnimationId.Room_SingerB_Apply),
    Room_Center_Linked(UnsynchronizedAnimationId.Room_Center_Linked),
    Room_SingerB_Bg_Right(UnsynchronizedAnimationId.Room_SingerB_Bg_Right),
    Room_Singer_InMic(UnsynchronizedAnimationId.Room_Singer_InMic),
    CPHouse_CheckIn_None(UnsynchronizedAnimationId.CPHouse_CheckIn_None),
    CPHouse_CheckIn_Cp(UnsynchronizedAnimationId.CPHouse_CheckIn_Cp),
    Chat_Room_Guess_Song_Victory_1(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Victory_1),
    Chat_Room_Guess_Song_Victory_2(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Victory_2),
    Chat_Room_Guess_Song_Victory_3(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Victory_3),
    Chat_Room_Guess_Song_Fail_1(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Fail_1),
    Chat_Room_Guess_Song_Fail_2(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Fail_2),
    Chat_Room_Guess_Song_Fail_3(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Fail_3),
    Chat_Room_Guess_Song_Draw_1(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Draw_1),
    Chat_Room_Guess_Song_Draw_2(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Draw_2),
    Chat_Room_Guess_Song_Draw_3(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Draw_3),
    Chat_Room_Guess_Song_Loading(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Loading),
    Chat_Room_Guess_Song_Correct_Answer_Lighting(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Correct_Answer_Lighting),
    Chat_Room_Guess_Song_Correct_Answer_Ribbon(UnsynchronizedAnimationId.Chat_Room_Guess_Song_Correct_Answer_Ribbon),
    Chat_Room_Gift_Rate_1314(UnsynchronizedAnimationId.Chat_Room_Gift_Rate_1314),
    Chat_Room_Gift_Rate_520(UnsynchronizedAnimationId.Chat_Room_Gift_Rate_520),
    Chat_Room_Gift_Enter(UnsynchronizedAnimationId.Chat_Room_Gift_Enter),
    CHAT_ROOM_GUESS_SONG_QUICK_START(UnsynchronizedAnimationId.CHAT_ROOM_GUESS_SONG_QUICK_START),
    VOICE_CHAT_ROOM_PAGE_SCROLL_GUIDANCE(UnsynchronizedAnimationId.VOICE_CHAT_ROOM_PAGE_SCROLL_GUIDANCE),
    GUESS_SONG_INTO_MIC_HINT_RED(UnsynchronizedAnimationId.GUESS_SONG_INTO_MIC_HINT_RED),
    FAMILY_HOME_DA_CALL_ICON(UnsynchronizedAnimationId.FAMILY_HOME_DA_CALL_ICON),
    GUESS_SONG_FOLLOW_GUIDE_AVATAR_BG(UnsynchronizedAnimationId.GUESS_SONG_FOLLOW_GUIDE_AVATAR_BG),
    GUESS_SONG_FOLLOW_GUIDE_MATCH(UnsynchronizedAnimationId.GUESS_SONG_FOLLOW_GUIDE_MATCH),
    GUESS_SONG_FOLLOW_GUIDE_GIVE_GIFT(UnsynchronizedAnimationId.GUESS_SONG_FOLLOW_GUIDE_GIVE_GIFT),
    GUESS_SONG_NOVICE_TEACHING_GUIDE1(UnsynchronizedAnimationId.GUESS_SONG_NOVICE_TEACHING_GUIDE1),
    GUESS_SONG_NOVICE_TEACHING_GUIDE2(UnsynchronizedAnimationId.GUESS_SONG_NOVICE_TEACHING_GUIDE2),
    GUESS_SONG_NOVICE_TEACHING_GUIDE3(UnsynchronizedAnimationId.GUESS_SONG_NOVICE_TEACHING_GUIDE3),
    GUESS_SONG_NOVICE_TEACHING_GUIDE4(UnsynchronizedAnimationId.GUESS_SONG_NOVICE_TEACHING_GUIDE4),
    GUESS_DRAW_RESULT_TROPHY(UnsynchronizedAnimationId.GUESS_DRAW_RESULT_TROPHY),
    GUESS_DRAW_RESULT_TACIT(UnsynchronizedAnimationId.GUESS_DRAW_RESULT_TACIT),
    GUESS_DRAW_RESULT_TACIT_RIBBON(UnsynchronizedAnimationId.GUESS_DRAW_RESULT_TACIT_RIBBON),
    GUESS_DRAW_PUBLIC_RESULT_PARTNER(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_PARTNER),
    GUESS_DRAW_PUBLIC_RESULT_PAINTER_PARTNER_WORK(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_PAINTER_PARTNER_WORK),
    GUESS_DRAW_PUBLIC_RESULT_DID_NOT_FIND_PARTNER(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_DID_NOT_FIND_PARTNER),
    GUESS_DRAW_PUBLIC_RESULT_FIND_PARTNER(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_FIND_PARTNER),
    GUESS_DRAW_PUBLIC_RESULT_PARTNER_EXPOSED(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_PARTNER_EXPOSED),
    GUESS_DRAW_PUBLIC_RESULT_TACIT(UnsynchronizedAnimationId.GUESS_DRAW_PUBLIC_RESULT_TACIT),
    GUESS_DRAW_RESULT_TITLE(UnsynchronizedAnimationId.GUESS_DRAW_RESULT_TITLE),
    GUESS_DRAW_PAINTING_GUIDE(UnsynchronizedAnimationId.GUESS_DRAW_PAINTING_GUIDE),
    GUESS_SONG_VOICE_RECOGNITION_HINT(UnsynchronizedAnimationId.GUESS_SONG_VOICE_RECOGNITION_HINT),
    LOGO_LOADING(UnsynchronizedAnimationId.LOGO_LOADING),
    FLASH_CAROUSEL_MATCH(UnsynchronizedAnimationId.FLASH_CAROUSEL_MATCH),
    FLASH_CAROUSEL_WALL(UnsynchronizedAnimationId.FLASH_CAROUSEL_WALL),
    FLASH_DUET_ROOM_TACIT_LINE(UnsynchronizedAnimationId.FLASH_DUET_ROOM_TACIT_LINE),
    FLASH_DUET_ROOM_EXPLODE_LIGHT(UnsynchronizedAnimationId.FLASH_DUET_ROOM_EXPLODE_LIGHT),
    DAILY_TASK_PROGRESS_BOX(UnsynchronizedAnimationId.DAILY_TASK_PROGRESS_BOX),
    GUESS_DRAW_LOGO(UnsynchronizedAnimationId.GUESS_DRAW_LOGO),
    PARTY_HOME_SIGN(UnsynchronizedAnimationId.PARTY_HOME_SIGN),
    PARTY_HOME_NOTICE(UnsynchronizedAnimationId.PARTY_HOME_NOTICE),
    GUESS_SONG_HOME_LOGO(UnsynchronizedAnimationId.GUESS_SONG_HOME_LOGO),
    GUESS_SONG_HOME_LOGO_BG(UnsynchronizedAnimationId.GUESS_SONG_HOME_LOGO_BG),
    MEDAL(UnsynchronizedAnimationId.MEDAL),
    GUESS_SONG_TOPIC_HINT(UnsynchronizedAnimationId.GUESS_SONG_TOPIC_HINT),
    GUESS_SONG_TOPIC_HINT2(UnsynchronizedAnimationId.GUESS_SONG_TOPIC_HINT2),
    GOLDEN_MELODY(UnsynchronizedAnimationId.GOLDEN_MELODY),
    AI_LIKE(UnsynchronizedAnimationId.AI_LIKE),
    AI_DISK_LIKE(UnsynchronizedAnimationId.AI_DISK_LIKE);

    private final int animationId;

    DefaultLocalEnum(int animationId) {
        this.animationId = animationId;
    }

    /**
     * Returns the bundled animation for animationId, or null when none is bundled.
     */
    static DefaultLocalEnum look(int animationId) {
        for (DefaultLocalEnum type : values()) {
            if (type.animationId == animationId) {
                return type;
            }
        }
        return null;
    }

    String getAssetsFolder() {
        return "anim/" + animationId + "/";
    }

    String getAssetsImagesFolder() {
        return getAssetsFolder() + "images/";
    }

    /**
     * Loads data.json of this animation from the assets; null when it is missing or unreadable.
     */
    LottieAnimationContent getAnimationContent() {
        try (InputStream is = BaseApplication.getContext().getAssets().open(getAssetsFolder() + "data.json")) {
            return LottieAnimationContent.generate(is);
        } catch (Exception e) {
            return null;
        }
    }
}
