/*
 * Turns a share request delivered in an Intent into a payload object, then carries out that share
 * for an outside channel, a copied link, or an in-app chat message. getParameter must run first:
 * it records the share_index as shareOrigin and fills only the payload field for that index, which
 * the getters and share methods later read. Outside-channel and copy-link paths post to a server
 * endpoint through onRequestNetwork or OwnRequest, pass the response to a BranchShare link
 * generator, and report the result to the callback set by setModelCallBack. If link generation
 * fails, they report the server's own shareUrl instead. In-app paths report the share to the
 * server and send chat messages through IMManagerParty, with buildShareToMap encoding the
 * destination.
 */
package com.pelnoren.chunk.controller.activity.share.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.branch.analysis.BranchShareTools;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.C2CMessageSender;
import com.pelnoren.chunk.app.im.chat.GroupMessageSender;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.http.HttpRequestTask;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.other.share.v2.V2ShareManager;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.richtext.RichTextManager;
import com.pelnoren.chunk.branch.BranchShare;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuelMatchRequest;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Model half of ShareContract. All state lives in instance fields: one payload per share origin
 * plus the callback. A payload stays null until getParameter runs the case for its index, so each
 * share method checks or assumes its payload before building requests.
 */
public class NewShareModel implements ShareContract.IModel {

    /**
     * Receives the outcome of link and share requests. Most result paths test it for null and drop
     * the result when no callback is set, so setModelCallBack should run before any share method.
     */
    private ShareContract.ModelCallBack mModelCallBack;
    /**
     * The share_index extra last read by getParameter. It keeps the int default 0 until then,
     * which is also the room-share index, so a model that never read an Intent reports origin 0.
     * initShareType filters the channel list by it.
     */
    private int shareOrigin;
    private ShareContract.ShareRoom shareRoom;
    /**
     * Holds the PlayBack payload for index 1 even though the field is called partyBack;
     * getPlayBack returns it.
     */
    private ShareContract.PlayBack partyBack;
    private ShareContract.Inform inform;
    private ShareContract.MyWorks myWorks;
    private ShareContract.Party party;
    private ShareContract.Mood mood;
    private ShareContract.MoodSpecial moodSpecial;
    private ShareContract.RobSingRanking robSingRanking;
    private ShareContract.MoodShortcut moodShortcut;
    private ShareContract.Reloading reloading;
    private ShareContract.RobSingRankingShortcut robSingRankingShortcut;
    private ShareContract.RobSingRankingPopup robSingRankingPopup;
    private ShareContract.VideoAd videoAd;
    private ShareContract.GoodsShare goodsShare;
    private ShareContract.Claws claws;
    private ShareContract.WebShare webShare;
    /**
     * Filled by case 15. guessShare and onCopyLink for origin 15 read roomId and roomModeType from
     * it when the response arrives, not when the request is sent.
     */
    private ShareContract.GuessShare     guessShare;
    /**
     * Shared by five indexes (16, 23, 25, 28, 31). The payload shape is the same for all of them;
     * the caller picks which result-share method to run, and that method decides the server
     * endpoint.
     */
    private ShareContract.GuessResultShare guessResultShare;
    private ShareContract.ClawDollPrimitive clawDollPrimitive;
    /**
     * Filled by indexes 19 and 20 alike. Both the friend or group path and the in-room path read
     * accompanyId, name, singerName and singerAvatar from it.
     */
    private ShareContract.ShareAccompany shareAccompany;
    private ShareContract.ShareAccompanyGroup shareAccompanyGroup;
    private ShareContract.GroupPhotoShare         groupPhotoShare;
    /**
     * Filled by indexes 24 and 27. It is passed whole to the image senders in
     * onRequestFamilyShareImage, with url, width, height and rotation taken from the Intent (the
     * ints default to 0).
     */
    private ShareContract.FamilyShareImage familyShareImage;
    private ShareContract.SingerDuelInviteShare singerDuelInviteShare;
    /**
     * Set only by case 30 from the "userId" extra. It becomes the userId parameter of the three
     * gallery-share requests; if case 30 never ran, those requests send a null value.
     */
    private String artworkCuratorId;

    /**
     * Set by case 26 from chat_group_id. buildShareToMap declares a local variable with the same
     * name, so that method reads the group entity rather than this field.
     */
    private String chatGroupId;
    /**
     * Reads share_index and, for a known index, builds one payload from the extras. Extras behind
     * a hasExtra test keep the payload's default when absent; some cases read extras with no test
     * and store null or 0 instead. A second call replaces only the payload for the new index, so
     * payloads from earlier calls remain. For example, index 15 with roomId "r1" creates
     * guessShare with roomId "r1" and leaves a mood built by an earlier index-9 call in place.
     */
    @Override
    public void getParameter(Intent intent) {
        if (intent != null) {
            // -1 marks a missing index; in that case nothing, not even shareOrigin, changes.
            int shareIndex = intent.getIntExtra("share_index", -1);
            if (shareIndex != -1) {
                shareOrigin = shareIndex;
                // Any index not listed below reaches the empty default branch: shareOrigin is
                // updated but no payload is built.
                switch (shareIndex) {
                    case 0:
                        shareRoom = new ShareContract.ShareRoom();
                        // Both share_code and roomCode write roomCode. roomCode is read second, so
                        // it wins when the Intent carries both.
                        if (intent.hasExtra("share_code")) {
                            shareRoom.roomCode = intent.getStringExtra("share_code");
                        }
                        if (intent.hasExtra("roomId")) {
                            shareRoom.roomId = intent.getStringExtra("roomId");
                        }
                        if (intent.hasExtra("roomCode")) {
                            shareRoom.roomCode = intent.getStringExtra("roomCode");
                        }
                        if (intent.hasExtra("roomType")) {
                            shareRoom.roomType = intent.getStringExtra("roomType");
                        }
                        // branchRoomPlayMode is passed as its own argument to
                        // generateRoomBranchShareLink, next to roomMode, in the non-grab room
                        // paths.
                        if (intent.hasExtra("branchRoomPlayMode")) {
                            shareRoom.branchRoomPlayMode = intent.getStringExtra("branchRoomPlayMode");
                        }
                        if (intent.hasExtra("roomMode")){
                            shareRoom.roomMode = intent.getStringExtra("roomMode");
                        }
                        if (intent.hasExtra("url")) {
                            shareRoom.shareUrl = intent.getStringExtra("url");
                        }

                        break;
                    case 1:
                        partyBack = new ShareContract.PlayBack();
                        if (intent.hasExtra("user_nickname")) {
                            partyBack.singerNickname = intent.getStringExtra("user_nickname");
                        }
                        if (intent.hasExtra("song_name")) {
                            partyBack.shareSongName = intent.getStringExtra("song_name");
                        }
                        if (intent.hasExtra("user_avatar")) {
                            partyBack.userAvatar = intent.getStringExtra("user_avatar");
                        }
                        if (intent.hasExtra("music_url")) {
                            partyBack.musicUrl = intent.getStringExtra("music_url");
                        }
                        if (intent.hasExtra("url")) {
                            partyBack.shareUrl = intent.getStringExtra("url");
                        }
                        break;
                    case 2:
                        inform = new ShareContract.Inform();
                        // The "title" extra fills shareText and the "share_text" extra fills
                        // shareHeadings. Keep this mapping when either the sender of the Intent or
                        // the Inform fields change.
                        if (intent.hasExtra("title")) {
                            inform.shareText = intent.getStringExtra("title");
                        }
                        if (intent.hasExtra("share_text")) {
                            inform.shareHeadings = intent.getStringExtra("share_text");
                        }
                        if (intent.hasExtra("url")) {
                            inform.shareUrl = intent.getStringExtra("url");
                        }
                        break;
                    case 3:
                        myWorks = new ShareContract.MyWorks();
                        if (intent.hasExtra("song_name")) {
                            myWorks.shareSongName = intent.getStringExtra("song_name");
                        }
                        if (intent.hasExtra("user_nickname")) {
                            myWorks.singerNickname = intent.getStringExtra("user_nickname");
                        }
                        if (intent.hasExtra("user_avatar")) {
                            myWorks.userAvatar = intent.getStringExtra("user_avatar");
                        }
                        // song_bean is kept as a raw string; only songID from song_id is sent to
                        // the server, in onMyWorks and in onCopyLink for origin 3.
                        if (intent.hasExtra("song_bean")) {
                            myWorks.music = intent.getStringExtra("song_bean");
                        }
                        if (intent.hasExtra("song_id")) {
                            myWorks.songID = intent.getStringExtra("song_id");
                        }
                        if (intent.hasExtra("url")) {
                            myWorks.shareUrl = intent.getStringExtra("url");
                        }
                        break;

                    case 4:
                        party = new ShareContract.Party();
                        if (intent.hasExtra("partyId")) {
                            party.partyID = intent.getStringExtra("partyId");
                        }
                        if (intent.hasExtra("partyName")) {
                            party.partyName = intent.getStringExtra("partyName");
                        }
                        if (intent.hasExtra("partyTime")) {
                            // partyTime is a long in milliseconds as used by TimeFormat later.
                            // getLongExtra returns 0 when the extra is present but not stored as a
                            // long.
                            party.partyTime = intent.getLongExtra("partyTime", 0);
                        }
                        if (intent.hasExtra("partyDetailUrl")) {
                            party.partyDetailUrl = intent.getStringExtra("partyDetailUrl");
                        }
                        if (intent.hasExtra("url")) {
                            party.shareUrl = intent.getStringExtra("url");
                        }
                        break;
                    case 5:
                        robSingRanking = new ShareContract.RobSingRanking();
                        // share_url here is an image address (shareScoreImageUrl), separate from
                        // the url extra that becomes shareUrl.
                        if (intent.hasExtra("share_url")) {
                            robSingRanking.shareScoreImageUrl = intent.getStringExtra("share_url");
                        }
                        if (intent.hasExtra("roomId")) {
                            robSingRanking.roomId = intent.getStringExtra("roomId");
                        }
                        if (intent.hasExtra("roomMode")) {
                            robSingRanking.roomMode = intent.getStringExtra("roomMode");
                        }
                        if (intent.hasExtra("roomType")) {
                            robSingRanking.roomType = intent.getStringExtra("roomType");
                        }
                        if (intent.hasExtra("url")) {
                            robSingRanking.shareUrl = intent.getStringExtra("url");
                        }
                        break;

                    // Case 8 appears before 6 and 7, but switch labels match by value, so their
                    // order has no effect.
                    case 8:
                        reloading = new ShareContract.Reloading();
                        if (intent.hasExtra("share_url")) {
                            reloading.shareScoreImageUrl = intent.getStringExtra("share_url");
                        }

                        break;
                    case 6:
                        robSingRankingShortcut = new ShareContract.RobSingRankingShortcut();
                        if (intent.hasExtra("share_type")) {
                            // The stored int is used as an index into ShareType.values(), so the
                            // sender must pass a valid ordinal. The QQ ordinal is only the
                            // fallback for an extra that is present but not an int.
                            int ordinal = intent.getIntExtra("share_type", OtherConfig.ShareType.QQ.ordinal());
                            robSingRankingShortcut.type = OtherConfig.ShareType.values()[ordinal];
                        }
                        if (intent.hasExtra("roomId")) {
                            robSingRankingShortcut.roomId = intent.getStringExtra("roomId");
                        }
                        if (intent.hasExtra("roomMode")) {
                            robSingRankingShortcut.roomMode = intent.getStringExtra("roomMode");
                        }
                        if (intent.hasExtra("url")) {
                            robSingRankingShortcut.shareUrl = intent.getStringExtra("url");
                        }
                        if (intent.hasExtra("is_mode_turn")) {
                            robSingRankingShortcut.isModeTurn = intent.getBooleanExtra("is_mode_turn", false);
                        }
                        break;
                    case 7:
                        robSingRankingPopup = new ShareContract.RobSingRankingPopup();
                        if (intent.hasExtra("roomId")) {
                            robSingRankingPopup.roomId = intent.getStringExtra("roomId");
                        }
                        if (intent.hasExtra("roomMode")) {
                            robSingRankingPopup.roomMode = intent.getStringExtra("roomMode");
                        }
                        if (intent.hasExtra("roomType")) {
                            robSingRankingPopup.roomType = intent.getStringExtra("roomType");
                        }
                        if (intent.hasExtra("url")) {
                            robSingRankingPopup.shareUrl = intent.getStringExtra("url");
                        }
                        if (intent.hasExtra("is_mode_turn")) {
                            // The popup stores this flag as isModelTurn while the shortcut stores
                            // it as isModeTurn. Both come from is_mode_turn, and both are passed
                            // as the mode-turn argument of generateRobSingRankingBranchShareLink.
                            robSingRankingPopup.isModelTurn = intent.getBooleanExtra("is_mode_turn", false);
                        }
                        break;
                    case 9:
                        // Cases 9 and 18 read the same keys in the same way, one into Mood and one
                        // into MoodSpecial. onMood, onMoodTypeShare and the mood copy-link path
                        // use the first; onMoodSpecial and the special send path use the second.
                        mood = new ShareContract.Mood();
                        if (intent.hasExtra("mood_id")) {
                            mood.feedId = intent.getStringExtra("mood_id");
                        }
                        if (intent.hasExtra("url")) {
                            // For moods the url extra is the picture, not a share link. It is
                            // later sent as the picture argument of sendMood.
                            mood.picture = intent.getStringExtra("url");
                        }
                        if (intent.hasExtra("duration")) {
                            mood.duration = intent.getIntExtra("duration", 0);
                        }
                        if (intent.hasExtra("SHOW_SHARE_LIST_TITLE")) {
                            mood.showTop = intent.getBooleanExtra("SHOW_SHARE_LIST_TITLE", false);
                        }
                        if (intent.hasExtra("base_user_entity")) {
                            mood.user = intent.getParcelableExtra("base_user_entity");
                        }
                        if (intent.hasExtra("mood_cover")) {
                            mood.cover = intent.getStringExtra("mood_cover");
                        }
                        if (intent.hasExtra("SCRIPT_TYPE")) {
                            // A missing SCRIPT_TYPE leaves the Mood default, while a present
                            // non-int value becomes -1.
                            mood.scriptType = intent.getIntExtra("SCRIPT_TYPE", -1);
                        }
                        if (intent.hasExtra("share_type")) {
                            int ordinal = intent.getIntExtra("share_type", OtherConfig.ShareType.QQ.ordinal());
                            mood.type = OtherConfig.ShareType.values()[ordinal];
                        }
                        if (intent.hasExtra("score")) {
                            mood.singScore = intent.getParcelableExtra("score");
                        }
                        if (intent.hasExtra("chorus_user_entity")) {
                            mood.chorusUser = intent.getParcelableExtra("chorus_user_entity");
                        }
                        if (intent.hasExtra("mood_download_ending_title")) {
                            mood.saveToLocalEndingTitle = intent.getStringExtra("mood_download_ending_title");
                        }
                        if (intent.hasExtra("is_mv")) {
                            mood.isMv = intent.getBooleanExtra("is_mv", false);
                        }
                        if (intent.hasExtra("beatId")) {
                            mood.beatId = intent.getIntExtra("beatId", 0);
                        }
                        if (intent.hasExtra("name")) {
                            mood.name = intent.getStringExtra("name");
                        }
                        if (intent.hasExtra("mood_is_hq")) {
                            mood.isHQ = intent.getBooleanExtra("mood_is_hq", false);
                        }


                        break;
                    case 18:
                        moodSpecial = new ShareContract.MoodSpecial();
                        if (intent.hasExtra("mood_id")) {
                            moodSpecial.feedId = intent.getStringExtra("mood_id");
                        }
                        if (intent.hasExtra("url")) {
                            moodSpecial.picture = intent.getStringExtra("url");
                        }
                        if (intent.hasExtra("duration")) {
                            moodSpecial.duration = intent.getIntExtra("duration", 0);
                        }
                        if (intent.hasExtra("SHOW_SHARE_LIST_TITLE")) {
                            moodSpecial.showTop = intent.getBooleanExtra("SHOW_SHARE_LIST_TITLE", false);
                        }
                        if (intent.hasExtra("base_user_entity")) {
                            moodSpecial.user = intent.getParcelableExtra("base_user_entity");
                        }
                        if (intent.hasExtra("mood_cover")) {
                            moodSpecial.cover = intent.getStringExtra("mood_cover");
                        }
                        if (intent.hasExtra("SCRIPT_TYPE")) {
                            moodSpecial.scriptType = intent.getIntExtra("SCRIPT_TYPE", -1);
                        }
                        if (intent.hasExtra("share_type")) {
                            int ordinal = intent.getIntExtra("share_type", OtherConfig.ShareType.QQ.ordinal());
                            moodSpecial.type = OtherConfig.ShareType.values()[ordinal];
                        }
                        if (intent.hasExtra("score")) {
                            moodSpecial.singScore = intent.getParcelableExtra("score");
                        }
                        if (intent.hasExtra("chorus_user_entity")) {
                            moodSpecial.chorusUser = intent.getParcelableExtra("chorus_user_entity");
                        }
                        if (intent.hasExtra("mood_download_ending_title")) {
                            moodSpecial.saveToLocalEndingTitle = intent.getStringExtra("mood_download_ending_title");
                        }
                        if (intent.hasExtra("is_mv")) {
                            moodSpecial.isMv = intent.getBooleanExtra("is_mv", false);
                        }
                        if (intent.hasExtra("beatId")) {
                            moodSpecial.beatId = intent.getIntExtra("beatId", 0);
                        }
                        if (intent.hasExtra("name")) {
                            moodSpecial.name = intent.getStringExtra("name");
                        }
                        if (intent.hasExtra("mood_is_hq")) {
                            moodSpecial.isHQ = intent.getBooleanExtra("mood_is_hq", false);
                        }
                        break;
                    case 10:
                        // Index 10 is a smaller mood payload with no picture, score, chorus user
                        // or download title. onMoodQuickTypeShare therefore passes nulls in those
                        // positions of the callback.
                        moodShortcut = new ShareContract.MoodShortcut();
                        if (intent.hasExtra("mood_id")) {
                            moodShortcut.feedId = intent.getStringExtra("mood_id");
                        }
                        if (intent.hasExtra("duration")) {
                            moodShortcut.duration = intent.getIntExtra("duration", 0);
                        }
                        if (intent.hasExtra("base_user_entity")) {
                            moodShortcut.user = intent.getParcelableExtra("base_user_entity");
                        }
                        if (intent.hasExtra("mood_cover")) {
                            moodShortcut.cover = intent.getStringExtra("mood_cover");
                        }
                        if (intent.hasExtra("SCRIPT_TYPE")) {
                            moodShortcut.scriptType = intent.getIntExtra("SCRIPT_TYPE", -1);
                        }
                        if (intent.hasExtra("share_type")) {
                            int ordinal = intent.getIntExtra("share_type", OtherConfig.ShareType.QQ.ordinal());
                            moodShortcut.type = OtherConfig.ShareType.values()[ordinal];
                        }
                        if (intent.hasExtra("mood_is_hq")) {
                            moodShortcut.isHQ = intent.getBooleanExtra("mood_is_hq", false);
                        }

                        break;
                    case 11:
                        videoAd = new ShareContract.VideoAd();
                        if (intent.hasExtra("video_id")) {
                            videoAd.videoId = intent.getStringExtra("video_id");
                        }
                        break;
                    case 12:
                        // The parcelable is stored as the GoodsShare itself, with no new object
                        // created. A missing "info" extra leaves goodsShare as it was, null on
                        // first use.
                        if (intent.hasExtra("info")) {
                            goodsShare = intent.getParcelableExtra("info");
                        }
                        break;
                    case 13:
                        claws = new ShareContract.Claws();
                        if (intent.hasExtra("text")) {
                            claws.text = intent.getStringExtra("text");
                        }
                        if (intent.hasExtra("url")) {
                            claws.link = intent.getStringExtra("url");
                        }
                        if (intent.hasExtra("type")) {
                            claws.style = intent.getStringExtra("type");
                        }
                        break;
                    case 14:
                        webShare = new ShareContract.WebShare();
                        if (intent.hasExtra("title")) {
                            webShare.title = intent.getStringExtra("title");
                        }
                        if (intent.hasExtra("text")) {
                            webShare.describe = intent.getStringExtra("text");
                        }
                        if (intent.hasExtra("cover_path")) {
                            webShare.cover = intent.getStringExtra("cover_path");
                        }
                        // Web shares take their link from share_url, while most other payloads
                        // take it from url.
                        if (intent.hasExtra("share_url")) {
                            webShare.link = intent.getStringExtra("share_url");
                        }
                        break;
                    case 15:
                        guessShare = new ShareContract.GuessShare();
                        // Only roomId is tested. The mode, name and seat-mode extras are read
                        // together with it and are null when absent.
                        if (intent.hasExtra("roomId")) {
                            guessShare.roomId = intent.getStringExtra("roomId");
                            guessShare.roomModeType = intent.getStringExtra("roomMode");
                            guessShare.roomName =intent.getStringExtra("roomName");
                            guessShare.roomSeatMode = intent.getStringExtra("seatMode");
                        }
                        break;
                    case 16:
                    case 23:
                    case 25:
                    case 28:
                    case 31:
                        guessResultShare = new ShareContract.GuessResultShare();
                        // No hasExtra tests here: missing extras become null, and any of these
                        // nulls is later sent as a request parameter.
                        guessResultShare.roomId = intent.getStringExtra("roomId");
                        guessResultShare.playId = intent.getStringExtra("id");
                        guessResultShare.shareScoreImageUrl = intent.getStringExtra("share_url");
                        guessResultShare.content = intent.getStringExtra("data");
                        break;
                    case 17:
                        clawDollPrimitive = new ShareContract.ClawDollPrimitive();
                        // The "id" extra becomes the claw-doll roomId and "image_id" becomes
                        // coverImg.
                        clawDollPrimitive.roomId = intent.getStringExtra("id");
                        clawDollPrimitive.coverImg = intent.getStringExtra("image_id");
                        clawDollPrimitive.prizeId = intent.getStringExtra("prizeId");
                        break;
                    case 19:
                    case 20:
                        shareAccompany = new ShareContract.ShareAccompany();
                        if (intent.hasExtra("beatId")) {
                            shareAccompany.accompanyId = intent.getIntExtra("beatId", 0);
                        }
                        if (intent.hasExtra("song_name")) {
                            shareAccompany.name = intent.getStringExtra("song_name");
                        }
                        if (intent.hasExtra("singer_name")) {
                            shareAccompany.singerName = intent.getStringExtra("singer_name");
                        }
                        if (intent.hasExtra("user_avatar")) {
                            shareAccompany.singerAvatar = intent.getStringExtra("user_avatar");
                        }
                        break;
                    case 21:
                        shareAccompanyGroup = new ShareContract.ShareAccompanyGroup();
                        shareAccompanyGroup.groupType = intent.getStringExtra("type");
                        shareAccompanyGroup.playlistId = intent.getStringExtra("id");
                        shareAccompanyGroup.cover = intent.getStringExtra("cover");
                        shareAccompanyGroup.name = intent.getStringExtra("name");
                        // beat_num and collect_beat_num default to 0. These counts are only
                        // forwarded into the playlist share messages.
                        shareAccompanyGroup.beatNum = intent.getIntExtra("beat_num",0);
                        shareAccompanyGroup.collectNum = intent.getIntExtra("collect_beat_num", 0);
                        shareAccompanyGroup.groupUserName = intent.getStringExtra("user_nickname");
                        shareAccompanyGroup.groupUserAvatar = intent.getStringExtra("user_avatar");
                        break;
                    case 22:
                        groupPhotoShare = new ShareContract.GroupPhotoShare();
                        groupPhotoShare.roomId = intent.getStringExtra("roomId");
                        groupPhotoShare.photoUrl = intent.getStringExtra("user_img_url");
                        break;
                    case 24:
                    case 27:
                        familyShareImage = new ShareContract.FamilyShareImage();
                        familyShareImage.url = intent.getStringExtra("url");
                        familyShareImage.width = intent.getIntExtra("width", 0);
                        familyShareImage.height = intent.getIntExtra("height", 0);
                        familyShareImage.rotation = intent.getIntExtra("rotation", 0);
                        break;
                    case 30:
                        artworkCuratorId = intent.getStringExtra("userId");
                        break;
                    case 26:
                        chatGroupId = intent.getStringExtra("chat_group_id");
                        break;
                    case 29:
                        singerDuelInviteShare = new ShareContract.SingerDuelInviteShare();
                        // style_id defaults to 0. onRequestSingerDuelInviteShare later sends the
                        // styleId in the invite message along with inviteId.
                        singerDuelInviteShare.styleId = intent.getIntExtra("style_id",0);
                        singerDuelInviteShare.inviteId = intent.getStringExtra("invite_id");
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public int getShareOrigin() {
        return shareOrigin;
    }

    @Override
    public ShareContract.ShareRoom getShareRoom() {
        return shareRoom;
    }

    @Override
    public ShareContract.PlayBack getPlayBack() {
        return partyBack;
    }

    @Override
    public ShareContract.Inform getInform() {
        return inform;
    }

    @Override
    public ShareContract.MyWorks getMyWorks() {
        return myWorks;
    }

    @Override
    public ShareContract.Party getParty() {
        return party;
    }

    @Override
    public ShareContract.Mood getMood() {
        return mood;
    }

    @Override
    public String getArtworkCuratorId() {
        return artworkCuratorId;
    }

    @Override
    public ShareContract.MoodSpecial getMoodSpecial() {
        return moodSpecial;
    }

    @Override
    public ShareContract.RobSingRanking getRobSingRanking() {
        return robSingRanking;
    }

    @Override
    public ShareContract.RobSingRankingShortcut getRobSingRankingShortcut() {
        return robSingRankingShortcut;
    }

    @Override
    public ShareContract.RobSingRankingPopup getRobSingRankingPopup() {
        return robSingRankingPopup;
    }

    @Override
    public ShareContract.Reloading getReloading() {
        return reloading;
    }

    @Override
    public ShareContract.MoodShortcut getMoodShortcut() {
        return moodShortcut;
    }

    @Override
    public ShareContract.VideoAd getVideoAd() {
        return videoAd;
    }

    @Override
    public ShareContract.GoodsShare getGoodsShare() {
        return goodsShare;
    }

    @Override
    public ShareContract.Claws getClaws() {
        return claws;
    }

    @Override
    public ShareContract.WebShare getWebShare() {
        return webShare;
    }

    @Override
    public ShareContract.GuessShare getGuessShare() {
        return guessShare;
    }

    @Override
    public ShareContract.SingerDuelInviteShare getSingerDuelInviteShare() {
        return singerDuelInviteShare;
    }

    /**
     * Reports a singer-duel share to the server with no response handling, then invites only the
     * first user in the array. The invite uses inviteId from the index-29 payload, so getParameter
     * must have run case 29. When the invite call succeeds, a chat message valid for one minute of
     * server time is sent to that user, followed by a hint toast. A null or empty user array skips
     * the invite entirely, but the server report still goes out.
     */
    @Override
    public void onRequestSingerDuelInviteShare(final FragmentActivity activity, final BaseUserEntity[] invitedUserEntities, AbsChatGroupEntity chatGroupEntity) {
        HashMap<String, String> params = new HashMap<>();
        // shareTo is set before buildShareToMap so that a chat group can replace it with group or
        // vipGroup; a group of another type, or users alone, leave it as partyFriend.
        params.put("shareTo", "partyFriend");
        buildShareToMap(chatGroupEntity, invitedUserEntities, params);
        // A null success listener means the response is ignored and only the request's own toast
        // handling applies.
        onRequestNetwork(activity, params, "/v3/api/singerduel/match/share", HttpMethodEnum.POST, null);
        if (invitedUserEntities != null && invitedUserEntities.length != 0) {
            new SingerDuelMatchRequest().requestSingerDuelInvite(activity, invitedUserEntities[0].getUserId(), getSingerDuelInviteShare().inviteId, new SingerDuelMatchRequest.ISingerDuelInviteOrCancelListener() {
                @Override
                public void onSingerDuelInviteOrCancelSuccess(boolean isOnePick, String inviteId) {
                    IMManagerParty instance = IMManagerParty.instance();
                    if (instance != null) {
                        // The expiry is server time plus 60 × 1000 = 60000 ms. For example, a
                        // server time of 1,000,000 ms gives 1,060,000 ms.
                        long messageValTime = TimeFormat.getServerTimeMillisByLocal() + 60 * 1000;
                        instance.getExtChat().getMessageSender().
                                sendSingerDuelInviteMessage(getSingerDuelInviteShare().inviteId, getSingerDuelInviteShare().styleId, messageValTime, 0, invitedUserEntities[0]);
                        ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                    }
                }

                @Override
                public void onSingerDuelInviteOrCancelFailed(boolean isOnePick, int type, String msg) {

                }


            });
        }
    }

    /**
     * Fetches feed share data for the shortcut's channel, then builds a link. A generated url and
     * a generation failure both reach onMoodQuickShareRequestSuccessful: the first with the new
     * url, the second with the server's shareUrl. Only a network error reaches the failed
     * callback. share.type must be set, because getShareTypeValue is called on it before any null
     * check.
     */
    @Override
    public void onMoodQuickTypeShare(final Activity activity, final ShareContract.MoodShortcut share) {
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", share.feedId);
        params.put("shareTo", share.type.getShareTypeValue());
        onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // optString returns an empty string for a missing key, so a missing shareUrl is
                // reported as "" on the fallback path.
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");

                String openAppLink = jsonObject.optString("openAppLink");
                // has() is checked so that a missing icon becomes null instead of the empty string
                // optString would return.
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                BranchShare branchShare = new BranchShare();
                branchShare.generateMoodBranchShareLink(activity, share.type.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, share.feedId, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null && share.type != null) {
                            // The three nulls fill the chorus user, score and download-title
                            // slots, which MoodShortcut does not carry.
                            mModelCallBack.onMoodQuickShareRequestSuccessful(share.type, url, partyShareTitle, partyShareContent, share.duration, shareIconUrl, share.cover, share.scriptType, share.user, null, null, null, share.isHQ);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null && share.type != null) {
                            // Fallback after link generation fails: the server's shareUrl is
                            // reported through the same success method, so the caller cannot tell
                            // the two cases apart.
                            mModelCallBack.onMoodQuickShareRequestSuccessful(share.type, shareUrl, partyShareTitle, partyShareContent, share.duration, shareIconUrl, share.cover, share.scriptType, share.user, null, null, null, share.isHQ);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null && share.type != null) {
                    mModelCallBack.onMoodQuickShareRequestFailed(share.type, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    /**
     * Same request and link flow as onMoodQuickTypeShare, and it reports through the same
     * onMoodQuickShareRequestSuccessful method. The difference is that a full Mood also supplies
     * chorusUser, singScore and saveToLocalEndingTitle. share.type must be non-null before the
     * request is built.
     */
    @Override
    public void onMoodTypeShare(final Activity activity, final ShareContract.Mood share) {
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", share.feedId);
        params.put("shareTo", share.type.getShareTypeValue());
        onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                BranchShare branchShare = new BranchShare();
                branchShare.generateMoodBranchShareLink(activity, share.type.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, share.feedId, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null && share.type != null) {
                            // share.type is read when the callback runs. onCopyLink for origin 9
                            // may have set it to COPY_LINK on the same object.
                            mModelCallBack.onMoodQuickShareRequestSuccessful(share.type, url, partyShareTitle, partyShareContent, share.duration, shareIconUrl, share.cover, share.scriptType, share.user, share.chorusUser, share.singScore, share.saveToLocalEndingTitle, share.isHQ);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null && share.type != null) {
                            mModelCallBack.onMoodQuickShareRequestSuccessful(share.type, shareUrl, partyShareTitle, partyShareContent, share.duration, shareIconUrl, share.cover, share.scriptType, share.user, share.chorusUser, share.singScore, share.saveToLocalEndingTitle, share.isHQ);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null && share.type != null) {
                    mModelCallBack.onMoodQuickShareRequestFailed(share.type, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    /**
     * Posts a grab-room share for the shortcut's own channel, sending roomId, playMode and
     * shareTo. The response goes to generateRobSingRankingBranchShareLink with the shortcut's
     * isModeTurn and roomMode. A generated url and a generation failure both reach
     * onQuickShareRequestSuccessful, the failure with the server's shareUrl; only a network error
     * reaches onQuickShareRequestFailed.
     */
    @Override
    public void onQuickShare(final Activity activity, final ShareContract.RobSingRankingShortcut typeShortcut) {
        if (typeShortcut == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", typeShortcut.roomId);
        params.put("playMode", typeShortcut.roomMode);
        params.put("shareTo", typeShortcut.type.getShareTypeValue());
        onRequestNetwork(activity, params, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                String openAppLink = jsonObject.optString("openAppLink");
                BranchShare branchShare = new BranchShare();
                branchShare.generateRobSingRankingBranchShareLink(activity, typeShortcut.type.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, typeShortcut.roomId, typeShortcut.isModeTurn, typeShortcut.roomMode, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onQuickShareRequestSuccessful(typeShortcut.type, url, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onQuickShareRequestSuccessful(typeShortcut.type, shareUrl, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onQuickShareRequestFailed(typeShortcut.type, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    @Override
    public void setModelCallBack(ShareContract.ModelCallBack callBack) {
        this.mModelCallBack = callBack;
    }

    /**
     * Builds the visible channel list. Its order depends on the app language, QQ entries depend on
     * the channel build, and entries are then removed by origin and SDK level. For example,
     * Simplified Chinese outside the abroad channel gives WE_CHAT, WE_CHAT_CIRCLE, QQ, QQ_CIRCLE,
     * WEI_BO, LINE, MESSENGER, FACEBOOK; another language in the abroad channel gives LINE,
     * MESSENGER, FACEBOOK, WE_CHAT, WE_CHAT_CIRCLE, WEI_BO.
     */
    @Override
    public ArrayList<OtherConfig.ShareType> initShareType() {
        ArrayList<OtherConfig.ShareType> types = new ArrayList<>();
        if (LangManager.instance().getCurrentLangType() == LangTypeEnum.CHINESE_SIMPLIFIED) {

            types.add(OtherConfig.ShareType.WE_CHAT);
            types.add(OtherConfig.ShareType.WE_CHAT_CIRCLE);
            // Both QQ entries are added only when AppConfig reports a non-abroad channel; the same
            // test appears in the other language branch.
            if (!AppConfig.isAbroadChannel()) {
                types.add(OtherConfig.ShareType.QQ);
                types.add(OtherConfig.ShareType.QQ_CIRCLE);
            }
            types.add(OtherConfig.ShareType.WEI_BO);
            types.add(OtherConfig.ShareType.LINE);
            types.add(OtherConfig.ShareType.MESSENGER);
            types.add(OtherConfig.ShareType.FACEBOOK);
        } else {
            types.add(OtherConfig.ShareType.LINE);
            types.add(OtherConfig.ShareType.MESSENGER);
            types.add(OtherConfig.ShareType.FACEBOOK);
            types.add(OtherConfig.ShareType.WE_CHAT);
            types.add(OtherConfig.ShareType.WE_CHAT_CIRCLE);
            if (!AppConfig.isAbroadChannel()) {
                types.add(OtherConfig.ShareType.QQ);
                types.add(OtherConfig.ShareType.QQ_CIRCLE);
            }
            types.add(OtherConfig.ShareType.WEI_BO);
        }
        // ArrayList.remove(Object) deletes the first matching element and does nothing if it is
        // absent, so these removals are safe even when a type was never added.
        if (shareOrigin == 22) {
            // 群自拍分享不提供给messnger
            types.remove(OtherConfig.ShareType.MESSENGER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 及以上，图片类分享不提供 LINE
            switch (getShareOrigin()) {
                // These eight origins are the image-style shares, the same set that
                // initShareOtherType maps to SAVE_IMAGE. For example, origin 22 on Android 11 in
                // the Simplified Chinese, non-abroad case loses MESSENGER above and LINE here,
                // leaving six entries.
                case 5:
                case 8:
                case 16:
                case 23:
                case 22:
                case 25:
                case 28:
                case 31:
                    types.remove(OtherConfig.ShareType.LINE);
                    break;
                default:
                    break;
            }
        }
        return types;
    }

    /**
     * Picks the secondary actions for the origin passed in, not for the field. Image-style origins
     * get SAVE_IMAGE and all others COPY_LINK. Mood origins 9 and 18 also get DOWNLOAD when the
     * user's feed save-to-local switch is on. For example, 9 with the switch on gives [COPY_LINK,
     * DOWNLOAD] and 5 gives [SAVE_IMAGE].
     */
    @Override
    public ArrayList<OtherConfig.ShareType> initShareOtherType(int shareType) {
        ArrayList<OtherConfig.ShareType> types = new ArrayList<>();
        switch (shareType) {
            case 5:
            case 8:
            case 16:
            case 23:
            case 22:
            case 25:
            case 28:
            case 31:
                types.add(OtherConfig.ShareType.SAVE_IMAGE);
                break;
            default:
                types.add(OtherConfig.ShareType.COPY_LINK);
                break;
        }

        if ((shareType == 9 || shareType == 18) && BaseUserConfig.ins().getFeedSaveToLocalSwitch()) {
            types.add(OtherConfig.ShareType.DOWNLOAD);
        }
        return types;
    }

    /**
     * Produces a copyable link for the given origin and reports it only through
     * onCopyLinkSuccessful. No failure listener is passed, so a network error never reaches the
     * callback. The parameter shadows the shareOrigin field. Origins without a branch below, such
     * as 1, 2 or 10, do nothing.
     */
    @Override
    public void onCopyLink(final Activity activity, final int shareOrigin) {
        // Origins 5 and 8 are image shares with no link to copy, matching their SAVE_IMAGE entry
        // in initShareOtherType.
        if (shareOrigin == 5 || shareOrigin == 8) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // "copyLink" is the default shareTo. The mood, video, guess and singer-duel branches
        // replace it with COPY_LINK.getShareTypeValue().
        params.put("shareTo", "copyLink");
        if (shareOrigin == 0) {
            final ShareContract.ShareRoom shareRoom = getShareRoom();
            if (shareRoom == null) {
                return;
            }
            params.put("roomId", shareRoom.roomId);
            // TextUtils.equals treats a null roomType as unequal, so a room payload without a type
            // takes the non-grab endpoint and link generator.
            final boolean isGrab = TextUtils.equals(shareRoom.roomType, RoomConfig.RoomTypeEnum.Grab.type);
            onRequestNetwork(activity, params, isGrab ? "/api/grab/room/share" : "/api/user/share/rooms", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    final String roomShareTitle = jsonObject.optString("shareTitle");
                    final String roomShareContent = jsonObject.optString("shareContent");
                    String openAppLink = jsonObject.optString("openAppLink");
                    String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                    if (isGrab) {
                        BranchShare branchShare = new BranchShare();
                        // Room shares pass false for the mode-turn flag because ShareRoom carries
                        // no such value.
                        branchShare.generateRobSingRankingBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(), shareUrl, openAppLink, roomShareTitle, roomShareContent, shareIconUrl, shareRoom.roomId, false, shareRoom.roomMode, true, new BranchShareTools.CallBack() {
                            @Override
                            public void onGenerateLinkSuccess(String url) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onCopyLinkSuccessful(url);
                                }
                            }

                            @Override
                            public void onGenerateLinkFailed(int code) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onCopyLinkSuccessful(shareUrl);
                                }
                            }

                        });
                    } else {
                        BranchShare branchShare = new BranchShare();
                        branchShare.generateRoomBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(),
                                shareUrl, openAppLink, roomShareTitle, roomShareContent,
                                shareIconUrl, shareRoom.roomId, shareRoom.roomMode,shareRoom.branchRoomPlayMode,true, new BranchShareTools.CallBack() {
                            @Override
                            public void onGenerateLinkSuccess(String url) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onCopyLinkSuccessful(url);
                                }
                            }

                            @Override
                            public void onGenerateLinkFailed(int code) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onCopyLinkSuccessful(shareUrl);
                                }
                            }

                        });
                    }

                }
            });
        } else if (shareOrigin == 3) {
            // Songs report the server's shareUrl directly; no link generation happens for this
            // origin.
            final ShareContract.MyWorks myWorks = getMyWorks();
            if (myWorks == null) {
                return;
            }
            params.put("songId", myWorks.songID);
            onRequestNetwork(activity, params, "/api/user/share/songs", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    if (mModelCallBack != null) {
                        mModelCallBack.onCopyLinkSuccessful(shareUrl);
                    }
                }
            });
        } else if (shareOrigin == 4) {
            final ShareContract.Party party = getParty();
            if (party == null) {
                return;
            }
            params.put("partyId", party.partyID);
            onRequestNetwork(activity, params, "/api/user/share/party", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    // shareUrl is final here and used inside the anonymous callback for the
                    // fallback; effectively-final locals in the other branches serve the same
                    // role.
                    final String shareUrl = jsonObject.optString("shareUrl");
                    String openAppLink = jsonObject.optString("openAppLink");
                    BranchShare branchShare = new BranchShare();
                    branchShare.generatePartyBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(),
                            shareUrl, openAppLink, party.partyID, true, new BranchShareTools.CallBack() {
                                @Override
                                public void onGenerateLinkSuccess(String url) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(url);
                                    }
                                }

                                @Override
                                public void onGenerateLinkFailed(int code) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(shareUrl);
                                    }
                                }

                            });
                }
            });
        } else if (shareOrigin == 6) {
            final ShareContract.RobSingRankingShortcut shortcut = getRobSingRankingShortcut();
            if (shortcut == null) {
                return;
            }
            params.put("roomId", shortcut.roomId);
            params.put("playMode", shortcut.roomMode);
            onRequestNetwork(activity, params, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    final String partyShareTitle = jsonObject.optString("shareTitle");
                    final String partyShareContent = jsonObject.optString("shareContent");
                    String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                    String openAppLink = jsonObject.optString("openAppLink");
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateRobSingRankingBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, shortcut.roomId, shortcut.isModeTurn, shortcut.roomMode, true, new BranchShareTools.CallBack() {
                        @Override
                        public void onGenerateLinkSuccess(String url) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(url);
                            }
                        }

                        @Override
                        public void onGenerateLinkFailed(int code) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(shareUrl);
                            }
                        }

                    });
                }
            });
        } else if (shareOrigin == 7) {
            final ShareContract.RobSingRankingPopup popup = getRobSingRankingPopup();
            if (popup == null) {
                return;
            }
            params.put("roomId", popup.roomId);
            params.put("playMode", popup.roomMode);
            onRequestNetwork(activity, params, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    final String partyShareTitle = jsonObject.optString("shareTitle");
                    final String partyShareContent = jsonObject.optString("shareContent");
                    String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                    String openAppLink = jsonObject.optString("openAppLink");
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateRobSingRankingBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, popup.roomId, popup.isModelTurn, popup.roomMode, true, new BranchShareTools.CallBack() {
                        @Override
                        public void onGenerateLinkSuccess(String url) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(url);
                            }
                        }

                        @Override
                        public void onGenerateLinkFailed(int code) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(shareUrl);
                            }
                        }

                    });
                }
            });
        } else if (shareOrigin == 9) {
            final ShareContract.Mood mood = getMood();
            if (mood == null) {
                return;
            }
            // This write to the stored Mood persists after the copy. A later onMoodTypeShare with
            // the same object sends COPY_LINK as its channel unless the type is set again.
            mood.type = OtherConfig.ShareType.COPY_LINK;
            params.put("feedId", mood.feedId);
            // Because mood.type was just set, this puts the COPY_LINK value in place of the
            // default "copyLink" entry.
            params.put("shareTo", mood.type.getShareTypeValue());
            onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    final String partyShareTitle = jsonObject.optString("shareTitle");
                    final String partyShareContent = jsonObject.optString("shareContent");
                    String openAppLink = jsonObject.optString("openAppLink");
                    String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateMoodBranchShareLink(activity, mood.type.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, mood.feedId, true, new BranchShareTools.CallBack() {
                        @Override
                        public void onGenerateLinkSuccess(String url) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(url);
                            }
                        }

                        @Override
                        public void onGenerateLinkFailed(int code) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(shareUrl);
                            }
                        }

                    });
                }

            });
        } else if (shareOrigin == 18){
            final ShareContract.MoodSpecial mood = getMoodSpecial();
            if (mood == null) {
                return;
            }
            // Same mutation as the origin 9 branch, applied to the stored MoodSpecial.
            mood.type = OtherConfig.ShareType.COPY_LINK;
            params.put("feedId", mood.feedId);
            params.put("shareTo", mood.type.getShareTypeValue());
            onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    final String partyShareTitle = jsonObject.optString("shareTitle");
                    final String partyShareContent = jsonObject.optString("shareContent");
                    String openAppLink = jsonObject.optString("openAppLink");
                    String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateMoodBranchShareLink(activity, mood.type.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, mood.feedId, true, new BranchShareTools.CallBack() {
                        @Override
                        public void onGenerateLinkSuccess(String url) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(url);
                            }
                        }

                        @Override
                        public void onGenerateLinkFailed(int code) {
                            if (mModelCallBack != null) {
                                mModelCallBack.onCopyLinkSuccessful(shareUrl);
                            }
                        }

                    });
                }

            });
        } else if (shareOrigin == 11) {
            final ShareContract.VideoAd share = getVideoAd();
            if (share == null) {
                return;
            }
            params.put("videoId", share.videoId);
            params.put("shareTo", OtherConfig.ShareType.COPY_LINK.getShareTypeValue());
            onRequestNetwork(activity, params, "/api/advert/video/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    // The video endpoint answers with "link" rather than shareUrl, and that value
                    // is copied as is.
                    String link = jsonObject.optString("link");
                    if (mModelCallBack != null) {
                        mModelCallBack.onCopyLinkSuccessful(link);
                    }
                }
            });
        } else if (shareOrigin == 12) {
            final ShareContract.GoodsShare share = getGoodsShare();
            if (share == null) {
                return;
            }
            if (mModelCallBack != null) {
                // Goods links need no request: the stored like value is reported directly,
                // synchronously, if a callback is set.
                mModelCallBack.onCopyLinkSuccessful(share.like);
            }
        } else if (shareOrigin == 15) {
            final ShareContract.GuessShare share = getGuessShare();
            if (share == null) {
                return;
            }
            params.put("roomId", share.roomId);
            params.put("shareTo",OtherConfig.ShareType.COPY_LINK.getShareTypeValue());

            onRequestNetwork(activity, params, "/v3/api/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    String shareTitle = jsonObject.optString("shareTitle");
                    String shareContent = jsonObject.optString("shareContent");
                    String openAppLink = jsonObject.optString("openAppLink");
                    // The room's play mode picks the join type sent with the link: Guess gives
                    // "wordplay", GuessSong gives "songquiz", and any other or unknown mode gives
                    // "chat".
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum lookPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(share.roomModeType);
                    String join_type = null;
                    if (lookPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess){
                        join_type = "wordplay";
                    } else  if (lookPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong){
                        join_type = "songquiz";
                    }else{
                        join_type = "chat";
                    }
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateVoiceChatRoomBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(),
                            shareUrl, openAppLink, shareTitle, shareContent,
                            null, share.roomId , join_type,true, new BranchShareTools.CallBack() {
                                @Override
                                public void onGenerateLinkSuccess(String url) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(url);
                                    }
                                }

                                @Override
                                public void onGenerateLinkFailed(int code) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(shareUrl);
                                    }
                                }
                            });
                }
            });
        } else if (shareOrigin == 29) {
            final ShareContract.SingerDuelInviteShare singerDuelInviteShare = getSingerDuelInviteShare();
            if (singerDuelInviteShare == null) {
                return;
            }

            // Only shareTo is posted. The singer-duel payload gates this branch, but its inviteId
            // and styleId are not sent.
            params.put("shareTo", OtherConfig.ShareType.COPY_LINK.getShareTypeValue());
            onRequestNetwork(activity, params, "/v3/api/singerduel/match/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    String shareTitle = jsonObject.optString("shareTitle");
                    String shareContent = jsonObject.optString("shareContent");
                    String openAppLink = jsonObject.optString("openAppLink");
                    BranchShare branchShare = new BranchShare();
                    // Null icon, room id and join type are passed because this response is not
                    // tied to a voice-chat room.
                    branchShare.generateVoiceChatRoomBranchShareLink(activity, OtherConfig.ShareType.COPY_LINK.getShareTypeValue(),
                            shareUrl, openAppLink, shareTitle, shareContent,
                            null, null, null, true, new BranchShareTools.CallBack() {
                                @Override
                                public void onGenerateLinkSuccess(String url) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(url);
                                    }
                                }

                                @Override
                                public void onGenerateLinkFailed(int code) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onCopyLinkSuccessful(shareUrl);
                                    }
                                }
                            }
                    );
                }
            });
        } else if (shareOrigin == 30) {
            // A gallery link is copied straight from the server's shareUrl with no link
            // generation.
            params.put("userId", artworkCuratorId);
            onRequestNetwork(activity, params, "/v3/api/drawguess/gallery/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
                @Override
                public void onResponseSuccess(JSONObject jsonObject) {
                    String shareUrl = jsonObject.optString("shareUrl");
                    if (mModelCallBack != null) {
                        mModelCallBack.onCopyLinkSuccessful(shareUrl);
                    }
                }
            });
        }
    }


    @Override
    public void onShareRoom(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.ShareRoom shareRoom = getShareRoom();
        if (shareRoom == null) {
            return;
        }
        final boolean isGrab = TextUtils.equals(shareRoom.roomType, RoomConfig.RoomTypeEnum.Grab.type);
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                // shareCode is forwarded untouched to the callback in every branch; it is not part
                // of the generated link.
                String shareCode = jsonObject.optString("shareCode");
                final String roomShareTitle = jsonObject.optString("shareTitle");
                final String roomShareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                if (isGrab) {
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateRobSingRankingBranchShareLink(activity, channel.getShareTypeValue(), shareUrl,
                            openAppLink, roomShareTitle,
                            roomShareContent, shareIconUrl,
                            shareRoom.roomId, false, shareRoom.roomMode,true, new BranchShareTools.CallBack() {
                                @Override
                                public void onGenerateLinkSuccess(String url) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onRoomShareSuccessful(channel, url, shareRoom.roomType,
                                                shareCode, roomShareTitle, roomShareContent, shareIconUrl);
                                    }
                                }

                                @Override
                                public void onGenerateLinkFailed(int code) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onRoomShareSuccessful(channel, shareUrl, shareRoom.roomType,
                                                shareCode, roomShareTitle, roomShareContent, shareIconUrl);
                                    }
                                }

                            });
                } else {
                    BranchShare branchShare = new BranchShare();
                    branchShare.generateRoomBranchShareLink(activity, channel.getShareTypeValue(), shareUrl,
                            openAppLink, roomShareTitle,
                            roomShareContent, shareIconUrl,
                            shareRoom.roomId, shareRoom.roomMode,shareRoom.branchRoomPlayMode,true, new BranchShareTools.CallBack() {
                                @Override
                                public void onGenerateLinkSuccess(String url) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onRoomShareSuccessful(channel, url, shareRoom.roomType,
                                                shareCode, roomShareTitle, roomShareContent, shareIconUrl);
                                    }
                                }

                                @Override
                                public void onGenerateLinkFailed(int code) {
                                    if (mModelCallBack != null) {
                                        mModelCallBack.onRoomShareSuccessful(channel, shareUrl, shareRoom.roomType, shareCode,
                                                roomShareTitle, roomShareContent, shareIconUrl);
                                    }
                                }

                            });
                }

            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onRoomShareFailed(code, msg);
                }
            }
        }).
                interfaceName(isGrab ? "/api/grab/room/share" : "/api/user/share/rooms").
                httpMethodEnum(HttpMethodEnum.POST).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                param("roomId", shareRoom.roomId).
                param("shareTo", channel.getShareTypeValue()).
                isShowToast(true).
                buildOwn().enqueue();
    }

    @Override
    public void loadImage(final Activity activity, String imageUrl, final ShareContract.ImageLoadCallBack loadCallBack) {
        ImageLoader.ins().loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (failReason != null && failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                    // try-with-resources closes the raw resource stream once the drawable has
                    // decoded it, including when decoding throws.
                    try (InputStream in = activity.getResources().openRawResource(R.raw.party_share_default)) {
                        BitmapDrawable drawable = new BitmapDrawable(in);
                        Bitmap bitmap = drawable.getBitmap();
                        if (loadCallBack != null) {
                            loadCallBack.onComplete(bitmap);
                        }

                    } catch (Exception e) {
                        // If even the bundled image fails, the error is only logged and
                        // loadCallBack is not called.
                        LogUtil.d("tag", "加载网络图片出现问题,很奇怪本地也加载失败了,无能为力了" + e);
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadCallBack != null) {
                    loadCallBack.onComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void onMyWorks(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.MyWorks share = getMyWorks();
        if (share == null || channel == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<String>() {
            @Override
            protected void onRequestSuccess(String shareUrl) {
                if (mModelCallBack != null) {
                    mModelCallBack.onMyWorksShareSuccessful(channel, shareUrl, share);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onMyWorksShareFailed(code, msg);
                }
            }

            @Override
            protected String onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // The null fallback means a response without shareUrl reaches onRequestSuccess as
                // null rather than as an empty string.
                return data.optString("shareUrl", null);
            }

        })
                .interfaceName("/api/user/share/songs")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("songId", share.songID)
                .param("shareTo", channel.getShareTypeValue())
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    @Override
    public void onParty(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.Party share = getParty();
        if (share == null || channel == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                BranchShare branchShare = new BranchShare();
                branchShare.generatePartyBranchShareLink(activity, channel.getShareTypeValue(),
                        shareUrl, openAppLink, share.partyID, true, new BranchShareTools.CallBack() {
                            @Override
                            public void onGenerateLinkSuccess(String url) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onPartyShareSuccessful(channel, url, partyShareTitle, partyShareContent);
                                }
                            }

                            @Override
                            public void onGenerateLinkFailed(int code) {
                                if (mModelCallBack != null) {
                                    mModelCallBack.onPartyShareSuccessful(channel, shareUrl, partyShareTitle, partyShareContent);
                                }
                            }

                        });
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onPartyShareFailed(code, msg);
                }
            }

        })
                .isShowToast(true)
                .interfaceName("/api/user/share/party")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("partyId", share.partyID)
                .param("shareTo", channel.getShareTypeValue()).buildOwn().enqueue();
    }


    @Override
    public void onRobSingRankingPopup(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.RobSingRankingPopup share = getRobSingRankingPopup();
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", share.roomId);
        params.put("playMode", share.roomMode);
        params.put("shareTo", channel.getShareTypeValue());
        onRequestNetwork(activity, params, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                String openAppLink = jsonObject.optString("openAppLink");
                BranchShare branchShare = new BranchShare();
                branchShare.generateRobSingRankingBranchShareLink(activity, channel.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, share.roomId, share.isModelTurn, share.roomMode, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onRobSingRankingPopupRequestSuccessful(channel, url, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onRobSingRankingPopupRequestSuccessful(channel, shareUrl, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onRobSingRankingPopupRequestFailed(channel, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    @Override
    public void onMood(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.Mood share = getMood();
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", share.feedId);
        params.put("shareTo", channel.getShareTypeValue());
        onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                BranchShare branchShare = new BranchShare();
                branchShare.generateMoodBranchShareLink(activity, channel.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, share.feedId, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onMoodRequestSuccessful(channel, share, url, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onMoodRequestSuccessful(channel, share, shareUrl, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onMoodRequestFailed(channel, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    @Override
    public void onMoodSpecial(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.MoodSpecial share = getMoodSpecial();
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", share.feedId);
        params.put("shareTo", channel.getShareTypeValue());
        onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                final String partyShareTitle = jsonObject.optString("shareTitle");
                final String partyShareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                BranchShare branchShare = new BranchShare();
                branchShare.generateMoodBranchShareLink(activity, channel.getShareTypeValue(), shareUrl, openAppLink, partyShareTitle, partyShareContent, shareIconUrl, share.feedId, true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onMoodSpecialRequestSuccessful(channel, share, url, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onMoodSpecialRequestSuccessful(channel, share, shareUrl, partyShareTitle, partyShareContent, shareIconUrl);
                        }
                    }

                });
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onMoodSpecialRequestFailed(channel, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    @Override
    public void onVideoAd(final Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.VideoAd share = getVideoAd();
        if (share == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", share.videoId);
        params.put("shareTo", channel.getShareTypeValue());
        onRequestNetwork(activity, params, "/api/advert/video/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String link = jsonObject.optString("link");
                    String icon = jsonObject.optString("icon");
                    String title = jsonObject.optString("title");
                    String desc = jsonObject.optString("desc");
                    if (mModelCallBack != null) {
                        mModelCallBack.onVideoAdRequestSuccessful(channel, share.videoId, link, icon, title, desc);
                    }
                }
            }

        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String msg) {
                if (mModelCallBack != null) {
                    mModelCallBack.onVideoAdRequestFailed(channel, V2ShareManager.ShareError.ERROR);
                }
            }
        });
    }

    @Override
    public void goodsShare(Activity activity, OtherConfig.ShareType channel) {
        if (channel == null) {
            return;
        }
        if (goodsShare == null) {
            return;
        }

        ShareContract.ShareChannel shareChannel = goodsShare.getFlavourValue(channel);
        if (shareChannel == null) {
            return;
        }
        if (mModelCallBack != null) {
            mModelCallBack.onGoodsRequestSuccessful(channel, goodsShare.like, goodsShare.price, shareChannel.picture, shareChannel.text, shareChannel.title);
        }
    }

    @Override
    public void guessShare(Activity activity, final OtherConfig.ShareType channel) {
        HashMap<String, String> params = new HashMap<>();
        if (guessShare==null) {
            return;
        }
        params.put("shareTo", channel.getShareTypeValue());
        params.put("roomId", guessShare.roomId);
        onRequestNetwork(activity, params, "/v3/api/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {

            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String shareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum lookPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(guessShare.roomModeType);
                String join_type = null;
                if (lookPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess){
                    join_type = "wordplay";
                } else  if (lookPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong){
                    join_type = "songquiz";
                }else{
                    join_type = "chat";
                }
                BranchShare branchShare = new BranchShare();
                branchShare.generateVoiceChatRoomBranchShareLink(activity, channel.getShareTypeValue(),
                        shareUrl, openAppLink, shareTitle, shareContent,
                        null, guessShare.roomId , join_type,true, new BranchShareTools.CallBack() {
                    @Override
                    public void onGenerateLinkSuccess(String url) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onGuessShareRequestSuccessful(channel, url,shareTitle,shareContent,guessShare.roomModeType);
                        }
                    }

                    @Override
                    public void onGenerateLinkFailed(int code) {
                        if (mModelCallBack != null) {
                            mModelCallBack.onGuessShareRequestSuccessful(channel, shareUrl, shareTitle,shareContent,guessShare.roomModeType);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onRequestPartyFriendsNetworkSendClawDollPrimitive(Activity activity, final ShareContract.ClawDollPrimitive share, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        IMManagerParty mIm = IMManagerParty.instance();
        if (clawDollPrimitive == null || mIm == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", share.roomId);
        // prizeId is sent only when non-empty, so a share without a prize carries just roomId plus
        // the destination keys.
        if (!TextUtils.isEmpty(share.prizeId)) {
            params.put("prizeId", share.prizeId);
        }
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/api/portal/rooms/share", HttpMethodEnum.PUT, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject data) {
                if (data != null) {
                    String img_url = data.optString("image");
                    String sure_url = data.optString("shareUrl");
                    String share_title = data.optString("shareTitle");
                    String share_content = data.optString("shareContent");
                    IMManagerParty mIM;
                    if (users == null && group != null) {
                        mIM = IMManagerParty.instance();
                        mIM.getExtChat().groupMessageSender(group).sendClawDoll(img_url, sure_url, share_title, share_content);
                    } else if (users != null && users.length != 0) {
                        mIM = IMManagerParty.instance();
                        mIM.getExtChat().getMessageSender().sendClawDoll(users[0], img_url, sure_url, share_title, share_content);
                    }
                    // The hint toast follows any non-null response, including the case where
                    // neither group nor users selected a send branch.
                    ToastUtils.showText(R.string.private_chat_share_send_hint);
                } else {
                    LogUtil.d("--------娃娃机分享房间 json为空了 ----");
                }
            }
        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int code, String errorHint) {

            }
        }, ServerConfig.getDollAPI());
    }

    @Override
    public void guessResultShare(Activity activity, final OtherConfig.ShareType channel) {
        ShareContract.GuessResultShare share = getGuessResultShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGuessResultShareRequestSuccessful(channel, share);
        onGuessResultCallback(activity, share.roomId, share.playId, channel.getShareTypeValue(), share.content);
    }

    @Override
    public void guessSongResultShare(Activity activity, final OtherConfig.ShareType channel) {
        ShareContract.GuessResultShare share = getGuessResultShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGuessResultShareRequestSuccessful(channel, share);
        onGuessSongResultCallback(activity, share.roomId, share.playId, channel.getShareTypeValue());
    }

    @Override
    public void guessDrawResultShare(Activity activity, final OtherConfig.ShareType channel) {
        ShareContract.GuessResultShare share = getGuessResultShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGuessResultShareRequestSuccessful(channel, share);
        onGuessDrawResultCallback(activity, share.roomId, share.playId, channel.getShareTypeValue());
    }

    @Override
    public void singerDuelResultShare(Activity activity, OtherConfig.ShareType channel) {
        ShareContract.GuessResultShare share = getGuessResultShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGuessResultShareRequestSuccessful(channel, share);
        onSingerDuelResultCallback(activity, share.roomId, share.playId, channel.getShareTypeValue());
    }

    @Override
    public void sharkBiteResultShare(Activity activity, final OtherConfig.ShareType channel) {
        ShareContract.GuessResultShare share = getGuessResultShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGuessResultShareRequestSuccessful(channel, share);
        onSharkBiteResultCallback(activity, share.roomId, share.playId, channel.getShareTypeValue());
    }

    @Override
    public void guessDrawArtworkShare(final FragmentActivity activity, final OtherConfig.ShareType shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareTo", shareTo.getShareTypeValue());
        params.put("userId", artworkCuratorId);
        onRequestNetwork(activity, params, "/v3/api/drawguess/gallery/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String shareContent = jsonObject.optString("shareContent");
                String shareIconUrl = jsonObject.has("shareIconUrl") ? jsonObject.optString("shareIconUrl") : null;
                mModelCallBack.onArtworkShareRequestSuccessful(shareTo, shareUrl, shareTitle, shareContent, shareIconUrl);

            }
        });
    }


    @Override
    public void onRequestPartyFriendsNetworkFriend(Activity activity, HttpRequestBuilder.IHttpRequestSuccessListener successListener, HttpRequestBuilder.IHttpRequestFailedListener failedListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "recentlyPlayers");
        onRequestNetwork(activity, params, "/v3/api/guess/invite/users", HttpMethodEnum.GET, successListener, failedListener);
    }


    @Override
    public void onRequestPartyFriendsNetworkSendInvitation(final Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        HashMap<String, String> params = new HashMap<>();
        params.put("partyId", party.partyID);
        buildShareToMap(group, users, params);

        onRequestNetwork(activity, params, "/api/party/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                boolean sendSuccess = true;
                if (users == null && group != null) {
                    String messageText = ChatMessageTextUtil.createJoinPartyInvitationColorText(activity, BaseUserConfig.ins().getUserNickname(), party.partyName, party.partyTime);
                    String sureGoUrl = new WebIntentCreator().buildPrivateChatJoinPartyIntent(party.partyDetailUrl).generatePrivateChatRoomShareString();
                    MultiLanguageString languageString = null;
                    // Today's parties show only the hour and minute (HH_mm); other days use the
                    // longer tMM_dd_hh_mm pattern, with a different string resource for each.
                    if (TimeFormat.isTodayByServerTime(party.partyTime)) {
                        languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_party_invitation_color_text_today, BaseUserConfig.ins().getUserNickname(), party.partyName, TimeFormat.getTime(party.partyTime, TimeFormat.Pattern.HH_mm));
                        if (languageString != null) {
                            // RichTextManager.replace is applied to each of the four language
                            // variants (cn, tw, hk, en) so that every variant has its markup
                            // processed.
                            languageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, languageString.cn),
                                    RichTextManager.getInstance().replace(activity, languageString.tw),
                                    RichTextManager.getInstance().replace(activity, languageString.hk),
                                    RichTextManager.getInstance().replace(activity, languageString.en));
                        }
                    } else {
                        languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_party_invitation_color_text_other_day, BaseUserConfig.ins().getUserNickname(), party.partyName, TimeFormat.getTime(party.partyTime, TimeFormat.Pattern.tMM_dd_hh_mm));
                        if (languageString != null) {
                            languageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, languageString.cn),
                                    RichTextManager.getInstance().replace(activity, languageString.tw),
                                    RichTextManager.getInstance().replace(activity, languageString.hk),
                                    RichTextManager.getInstance().replace(activity, languageString.en));
                        }
                    }
                    IMManagerParty.instance().getExtChat().groupMessageSender(group).sendTextMessage(messageText, sureGoUrl, languageString, activity.getString(R.string.invitation_party_push_text));
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                } else {
                    sendSuccess = IMManagerParty.instance().getExtChat().getMessageSender().sendInvitation(activity, party.partyID, party.partyName, party.partyTime, party.partyDetailUrl, users);
                    if (sendSuccess) {
                        ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                    }
                }

            }
        });
    }

    @Override
    public void onRequestPartyFriendsNetworkSendMood(Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feedId", mood.feedId);
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }
                if (group != null && users == null) {
                    im.getExtChat().groupMessageSender(group).sendMood(mood.feedId, mood.picture, mood.user);
                    ToastUtils.showText(R.string.private_chat_share_send_hint);
                } else if (users != null && users.length != 0) {
                    im.getExtChat().getMessageSender().sendMood(mood.feedId, mood.picture, mood.user, users);
                    ToastUtils.showText(R.string.private_chat_share_send_hint);
                }
            }

        });
    }

    @Override
    public void onRequestPartyFriendsNetworkSendMoodSpecial(Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        HashMap<String, String> params = new HashMap<>();
        if (moodSpecial == null) {
            return;
        }
        params.put("feedId", moodSpecial.feedId);
        String userIdsStr = null;
        if (users != null) {
            Integer[] userIds = new Integer[users.length];
            for (int i = 0; i < users.length; i++) {
                userIds[i] = users[i].getUserId();
            }
            // Arrays.toString gives the bracketed, comma-and-space form: users with IDs 7 and 42
            // give "[7, 42]".
            userIdsStr = Arrays.toString(userIds);
            params.put("inviteUserIds", userIdsStr);
        }
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/v2/api/feeds/chorus/invite", HttpMethodEnum.POST, null);
        IMManagerParty im = IMManagerParty.instance();
        if (im == null) {
            return;
        }
        if (group != null && users == null) {
            im.getExtChat().groupMessageSender(group).sendMood(moodSpecial.feedId, moodSpecial.picture, true, moodSpecial.user);
            ToastUtils.showText(R.string.private_chat_invitation_send_hint);
        } else if (users != null && users.length != 0) {
            im.getExtChat().getMessageSender().sendMood(moodSpecial.feedId, moodSpecial.picture, true, moodSpecial.user, users);
            ToastUtils.showText(R.string.private_chat_invitation_send_hint);
        }
    }


    @Override
    public ShareContract.ShareAccompany getAccompanyShare() {
        return shareAccompany;
    }

    @Override
    public ShareContract.ShareAccompanyGroup getAccompanyGroupShare() {
        return shareAccompanyGroup;
    }

    @Override
    public void onRequestPartyFriendsAccompanyShare(Activity activity, final BaseUserEntity[] users, final AbsChatGroupEntity chatGroup) {
        HashMap<String, String> params = new HashMap<>();
        if (shareAccompany == null) {
            return;
        }
        params.put("beatId", String.valueOf(shareAccompany.accompanyId));
        BaseUserEntity shareTargetUser = null;
        if (chatGroup != null) {
            buildShareToMap(chatGroup, users, params);
        } else {
            params.put("shareTo", "partyFriend");
            if (users != null && users.length > 0) {
                shareTargetUser = users[0];
            }
            if (shareTargetUser != null) {
                params.put("userId", shareTargetUser.getUserIdString());
            }
        }
        final BaseUserEntity userEntity = shareTargetUser;
        onRequestNetwork(activity, params, "/api/beats/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }
                if (chatGroup != null) {
                    im.getExtChat().groupMessageSender(chatGroup).sendAccompany(shareAccompany.accompanyId, shareAccompany.name, shareAccompany.singerName, shareAccompany.singerAvatar);
                    ToastUtils.showText(R.string.share_success);
                } else if (im.getExtChat().getMessageSender().sendAccompany(shareAccompany.accompanyId, shareAccompany.name, shareAccompany.singerName, shareAccompany.singerAvatar, userEntity)) {
                    ToastUtils.showText(R.string.share_success);
                }
            }
        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errorCode, String errorHint) {
                ToastUtils.showText(R.string.share_failed);
            }
        });
    }

    @Override
    public void onRequestPartyFriendsAccompanyGroupShare(Activity activity, final BaseUserEntity[] users, final AbsChatGroupEntity chatGroup) {
        HashMap<String, String> params = new HashMap<>();
        params.put("playlistId", String.valueOf(shareAccompanyGroup.playlistId));
        BaseUserEntity shareTargetUser = null;
        if (chatGroup != null) {
            buildShareToMap(chatGroup, users, params);
        } else {
            params.put("shareTo", "partyFriend");
            if (users != null && users.length > 0) {
                shareTargetUser = users[0];
            }
            if (shareTargetUser != null && shareAccompanyGroup != null) {
                params.put("toTargetId", shareTargetUser.getUserIdString());
            } else {
                return;
            }
        }
        final BaseUserEntity userEntity = shareTargetUser;
        onRequestNetwork(activity, params, "/api/user/playlist/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }
                if (chatGroup != null) {
                    im.getExtChat().groupMessageSender(chatGroup).sendAccompanyGroup(shareAccompanyGroup.groupType, shareAccompanyGroup.playlistId, shareAccompanyGroup.name, shareAccompanyGroup.cover,
                            shareAccompanyGroup.beatNum, shareAccompanyGroup.collectNum, shareAccompanyGroup.groupUserName, shareAccompanyGroup.groupUserAvatar);
                    ToastUtils.showText(R.string.share_success);
                } else if (im.getExtChat().getMessageSender().sendAccompanyGroup(shareAccompanyGroup.groupType, shareAccompanyGroup.playlistId, shareAccompanyGroup.name, shareAccompanyGroup.cover,
                        shareAccompanyGroup.beatNum, shareAccompanyGroup.collectNum, shareAccompanyGroup.groupUserName, shareAccompanyGroup.groupUserAvatar, userEntity)) {
                    ToastUtils.showText(R.string.share_success);
                }
            }
        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errorCode, String errorHint) {
                ToastUtils.showText(R.string.share_failed);
            }
        });
    }

    @Override
    public void onRequestPartyRoomAccompanyShare(Activity activity) {
        final ShareContract.ShareAccompany share = shareAccompany;
        if (share == null) {
            return;
        }
        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager == null) {
            return;
        }
        final ConfigurationManager configurationManager = manager.getConfigurationManager();
        HashMap<String, String> params = new HashMap<>();
        params.put("beatId", String.valueOf(share.accompanyId));
        params.put("shareTo", "room");
        // roomId is taken from the room's ConfigurationManager at request time; the message built
        // later reads the same manager again.
        params.put("roomId", configurationManager.getRoomId());
        onRequestNetwork(activity, params, "/api/beats/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }
                MemberAccompanyShareMessage message =
                        new MemberAccompanyShareMessage.Builder(share.accompanyId, share.name, share.singerName, share.singerAvatar, 2)
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setRoomId(configurationManager.getRoomId())
                                .setRoomCode(configurationManager.getRoomCode())
                                .setRoomType(configurationManager.getRoomType().type)
                                .setPendantUrl(BaseUserConfig.ins().getUserDressPendantUri())
                                .setLocation(BaseUserConfig.ins().getChatLocation())
                                .setSenderRole(configurationManager.getIdentity().chatMessageRoleValue)
                                .setFamilyNameplate(BaseUserConfig.ins().buildChatFamilyEntity(configurationManager.getFamilyId()))
                                .setUserFamilyRole(BaseUserConfig.ins().buildChatFamilyRoleEntity(configurationManager.getFamilyId()))
                                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                                .build();
                // The message goes to the room's group id, not the room id, and
                // sendMessageWithTransferSelf is the only send call in this path.
                im.sendMessageWithTransferSelf(configurationManager.getGroupId(), message);
                ToastUtils.showText(R.string.share_success);
            }
        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errorCode, String errorHint) {
                ToastUtils.showText(R.string.share_failed);
            }
        });
    }

    @Override
    public void onRequestPartyRoomAccompanyGroupShare(Activity activity) {
        final ShareContract.ShareAccompanyGroup share = shareAccompanyGroup;
        if (share == null) {
            return;
        }
        RoomManager manager = RoomManager.currentNullableInstance();
        if (manager == null) {
            return;
        }
        final ConfigurationManager configurationManager = manager.getConfigurationManager();
        HashMap<String, String> params = new HashMap<>();
        params.put("playlistId", String.valueOf(share.playlistId));
        params.put("shareTo", "room");
        params.put("toTargetId", configurationManager.getRoomId());
        onRequestNetwork(activity, params, "/api/user/playlist/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }

                MemberAccompanyGroupShareMessage message =
                        new MemberAccompanyGroupShareMessage.Builder(share.groupType, share.playlistId, share.cover, share.name, share.beatNum, share.collectNum,
                                share.groupUserName, share.groupUserAvatar, 2)
                                .setSender(BaseUserConfig.ins().newUserEntity())
                                .setRoomId(configurationManager.getRoomId())
                                .setRoomCode(configurationManager.getRoomCode())
                                .setRoomType(configurationManager.getRoomType().type)
                                .setPendantUrl(BaseUserConfig.ins().getUserDressPendantUri())
                                .setLocation(BaseUserConfig.ins().getChatLocation())
                                .setSenderRole(configurationManager.getIdentity().chatMessageRoleValue)
                                .setFamilyNameplate(BaseUserConfig.ins().buildChatFamilyEntity(configurationManager.getFamilyId()))
                                .setUserFamilyRole(BaseUserConfig.ins().buildChatFamilyRoleEntity(configurationManager.getFamilyId()))
                                .setSendTime(TimeFormat.getServerTimeMillisByLocal())
                                .build();
                im.sendMessageWithTransferSelf(configurationManager.getGroupId(), message);
                ToastUtils.showText(R.string.share_success);
            }
        }, new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errorCode, String errorHint) {
                ToastUtils.showText(R.string.share_failed);
            }
        });
    }

    @Override
    public ShareContract.GroupPhotoShare getGroupPhotoShare() {
        return groupPhotoShare;
    }

    @Override
    public ShareContract.FamilyShareImage getFamilyShareImage() {
        return familyShareImage;
    }

    @Override
    public void groupPhotoShare(Activity activity, final OtherConfig.ShareType channel) {
        final ShareContract.GroupPhotoShare share = getGroupPhotoShare();
        if (share == null || channel == null) {
            return;
        }

        mModelCallBack.onGroupPhotoRequestSuccessful(channel, share);
        onGroupPhotoShareCallback(activity, share, channel.getShareTypeValue());
    }

    @Override
    public void onRequestFamilyShareImage(final FragmentActivity activity, final BaseUserEntity[] user, AbsChatGroupEntity group) {
        if (familyShareImage == null) {
            return;
        }

        if (group == null) {
            C2CMessageSender chatHelper = IMManagerParty.instance().getExtChat().getMessageSender();
            if (chatHelper != null && user.length != 0) {
                chatHelper.sendImage(familyShareImage, user[0]);
                ToastUtils.showText(R.string.share_success);
            }
        } else {
            GroupMessageSender sender = IMManagerParty.instance().getExtChat().groupMessageSender(group);
            if (sender != null) {
                sender.sendImage(familyShareImage);
                ToastUtils.showText(R.string.share_success);
            }
        }
    }

    @Override
    public void onRequestGuessDrawShareArtwork(Activity activity, final BaseUserEntity[] users, final AbsChatGroupEntity chatGroup) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareTo", "partyFriend");
        params.put("userId", artworkCuratorId);
        onRequestNetwork(activity, params, "/v3/api/drawguess/gallery/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String shareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                if (chatGroup == null) {
                    C2CMessageSender messageSender = IMManagerParty.instance().getExtChat().getMessageSender();
                    if (users.length != 0) {
                        messageSender.sendGuessDrawArtwork(shareUrl, shareTitle, shareContent, openAppLink, users[0]);
                        ToastUtils.showText(R.string.share_success);
                    }
                } else {
                    GroupMessageSender sender = IMManagerParty.instance().getExtChat().groupMessageSender(chatGroup);
                    if (sender != null) {
                        sender.sendGuessDrawArtwork(shareUrl, shareTitle, shareContent, openAppLink);
                        ToastUtils.showText(R.string.share_success);
                    }
                }
            }
        });
    }


    @Override
    public void onRequestPartyFriendsNetworkRankingPopupSendGrab(Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", robSingRankingPopup.roomId);
        params.put("playMode", robSingRankingPopup.roomMode);
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty im = IMManagerParty.instance();
                if (im == null) {
                    return;
                }

                if (group != null && users == null) {
                    GroupMessageSender sender = IMManagerParty.instance().getExtChat().groupMessageSender(group);
                    int userId = sender.getUserId();
                    // The empty first argument and the "privateChatInvite" marker are passed as
                    // fixed values to build the share string for both group and direct sends.
                    String shareString = new WebIntentCreator().
                            buildPrivateChatRoomShareIntent("", robSingRankingPopup.roomId, robSingRankingPopup.roomType, "privateChatInvite", userId).
                            generatePrivateChatRoomShareString();
                    sender.sendGrab(shareString, robSingRankingPopup.roomMode, robSingRankingPopup.roomId);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                } else if (users != null && users.length != 0) {
                    C2CMessageSender sender = IMManagerParty.instance().getExtChat().getMessageSender();
                    int userId = sender.getUserId();
                    String shareString = new WebIntentCreator().
                            buildPrivateChatRoomShareIntent("", robSingRankingPopup.roomId, robSingRankingPopup.roomType, "privateChatInvite", userId).
                            generatePrivateChatRoomShareString();
                    sender.sendGrab(shareString, robSingRankingPopup.roomMode, robSingRankingPopup.roomId, users);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }

            }
        });
    }

    @Override
    public void onRequestPartyFriendsNetworkRoomSendGrab(Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        final IMManagerParty im = IMManagerParty.instance();
        HashMap<String, String> params = new HashMap<>();
        params.put("roomCode", shareRoom.roomCode);
        params.put("roomId", shareRoom.roomId);
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/api/user/share/rooms", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (im == null) {
                    return;
                }

                if (group != null && users == null) {

                    String messageText = ChatMessageTextUtil.createRoomInvitationColorText(activity, shareRoom.roomCode, shareRoom.roomType);
                    String openAppLink = jsonObject.optString("openAppLink");
                    MultiLanguageString languageString = null;
                    // Grab rooms use the grab invitation text and all other room types the generic
                    // one; both insert roomCode.
                    if (RoomConfig.RoomTypeEnum.Grab.compare(shareRoom.roomType)) {
                        languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_grab_room_invitation_color_text, shareRoom.roomCode);
                    } else {
                        languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_room_invitation_color_text, shareRoom.roomCode);
                    }
                    if (languageString != null) {
                        languageString =
                                new MultiLanguageString(RichTextManager.getInstance().replace(activity, languageString.cn),
                                        RichTextManager.getInstance().replace(activity, languageString.tw),
                                        RichTextManager.getInstance().replace(activity, languageString.hk),
                                        RichTextManager.getInstance().replace(activity, languageString.en));
                    }
                    IMManagerParty.instance().getExtChat().groupMessageSender(group).sendTextMessage(messageText, openAppLink, languageString, activity.getString(R.string.private_chat_invite_notice_content));
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                } else if (users != null && users.length != 0) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendInvitation(activity,
                            shareRoom.roomCode, shareRoom.roomId, shareRoom.roomType, users);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }
            }

        });
    }

    @Override
    public void onRequestPartyFriendsNetworkSendVideoAd(Activity activity, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        final IMManagerParty im = IMManagerParty.instance();
        HashMap<String, String> params = new HashMap<>();
        if (videoAd == null) {
            return;
        }
        params.put("videoId", videoAd.videoId);
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/api/advert/video/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String link = jsonObject.optString("link");
                    String icon = jsonObject.optString("icon");
                    String title = jsonObject.optString("title");
                    String desc = jsonObject.optString("desc");
                    if (im != null) {
                        if (group != null && users == null) {
                            im.getExtChat().groupMessageSender(group).sendVideoAd(title, icon, desc, link);
                            ToastUtils.showText(R.string.private_chat_share_send_hint);
                        } else if (users != null && users.length != 0) {
                            im.getExtChat().getMessageSender().sendVideoAd(title, icon, desc, link, users);
                            ToastUtils.showText(R.string.private_chat_share_send_hint);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPartyFriendsNetworkSendGoodsShare(final Activity activity, final BaseUserEntity[] users) {
        IMManagerParty im = IMManagerParty.instance();
        if (im == null) {
            return;
        }
        if (goodsShare == null) {
            return;
        }
        if (users == null || users.length == 0) {
            return;
        }
        ShareContract.ShareChannel shareChannel = goodsShare.getFlavourValue(OtherConfig.ShareType.APP);
        if (shareChannel == null) {
            return;
        }
        IMManagerParty.instance().getExtChat().getMessageSender().sendGoodsShare(shareChannel.title, shareChannel.picture, goodsShare.price, goodsShare.like, users);
        ToastUtils.showText(R.string.private_chat_share_send_hint);
    }

    @Override
    public void onRequestPartyFriendsNetworkSendClaws(Activity activity, ShareContract.Claws share, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        IMManagerParty mIm = IMManagerParty.instance();
        if (claws == null || mIm == null) {
            return;
        }
        if (group != null && users == null) {
            IMManagerParty.instance().getExtChat().groupMessageSender(group).sendClaws(claws.text, claws.link, claws.style);
            ToastUtils.showText(R.string.private_chat_invitation_send_hint);
        } else if (users != null && users.length != 0) {
            IMManagerParty.instance().getExtChat().getMessageSender().sendClaws(users[0], claws.text, claws.link, claws.style);
            ToastUtils.showText(R.string.private_chat_invitation_send_hint);
        }
    }

    @Override
    public void onRequestPartyFriendsNetworkSendWebShare(Activity activity, ShareContract.WebShare share, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        IMManagerParty mIm = IMManagerParty.instance();
        if (webShare == null || mIm == null) {
            return;
        }
        if (group != null && users == null) {
            /*暂只实现私信分享功能*/
            ToastUtils.showText(R.string.share_group_tips);
        } else if (users != null && users.length != 0) {
            IMManagerParty.instance().getExtChat().getMessageSender().sendWebShare(users[0], share);
            ToastUtils.showText(R.string.private_chat_share_send_hint);
        }
    }

    @Override
    public void onRequestPartyFriendsNetworkSendGuessShare(final Activity activity, final ShareContract.GuessShare share, final BaseUserEntity[] users, AbsChatGroupEntity group) {
        if(share==null){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", share.roomId);
        buildShareToMap(group, users, params);
        onRequestNetwork(activity, params, "/v3/api/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if(jsonObject==null){
                    return;
                }
                String openUrl = jsonObject.optString("openAppLink");
                if (group != null && users == null) {
                    String messageText = ChatMessageTextUtil.createChatRoomInvitationColorText(share.roomModeType,share.roomSeatMode,share.roomName);
                    MultiLanguageString languageString = null;
                    if(activity!=null){
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(share.roomModeType);
                        // Singer-duel rooms are titled by seat mode instead of room name. An
                        // unknown seat-mode name falls back to SINGER_DUEL_1V1, and the title is
                        // skipped only if the lookup returns null.
                        if(mode== VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel){
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(share.roomSeatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1);
                            if(seatMode!=null){
                                String seatModeName = activity.getString(seatMode.localNameRes);
                                languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.singer_duel_room_share_title, seatModeName);
                            }
                        }else{
                            // mode.name is a string resource id, resolved through the Activity so
                            // the title follows the current locale.
                            String modeName = activity.getString(mode.name);
                            languageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.chat_room_share_title, modeName, share.roomName);
                        }
                        if (languageString != null) {
                            languageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, languageString.cn),
                                    RichTextManager.getInstance().replace(activity, languageString.tw),
                                    RichTextManager.getInstance().replace(activity, languageString.hk),
                                    RichTextManager.getInstance().replace(activity, languageString.en));
                        }
                    }
                    IMManagerParty.instance().getExtChat().groupMessageSender(group)
                            .sendTextMessage(messageText, openUrl, languageString,null);
                } else if (users != null && users.length != 0) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendChatRoomInvitation(share.roomModeType,share.roomSeatMode,share.roomName,
                            share.roomId, RoomConfig.RoomTypeEnum.VoiceChat.type , openUrl,users);
                }
                ToastUtils.showText(R.string.private_chat_invitation_send_hint);
            }
        });
    }

    @Override
    public void onGrabShareCallback(Activity activity, String roomId, String playMode, String type, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("playMode", playMode);
        params.put("type", type);
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/api/grab/room/share/callback", HttpMethodEnum.POST, null);
    }

    @Override
    public void onDressShareCallback(Activity activity, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/api/dress/share/callback", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    int goldNum = jsonObject.optInt("goldNum");
                    BaseUserConfig.ins().setGoldCoinNum(goldNum);
                }
            }

        });
    }

    @Override
    public ShareContract.GuessResultShare getGuessResultShare() {
        return guessResultShare;
    }

    @Override
    public ShareContract.ClawDollPrimitive getClawDollPrimitive() {
        return clawDollPrimitive;
    }

    @Override
    public void onGuessResultCallback(Activity activity, String roomId, String playId, String shareTo, String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("playId", playId);
        params.put("type", "score");
        params.put("shareTo", shareTo);
        params.put("content", content);
        onRequestNetwork(activity, params, "/api/guess/room/share/callback", HttpMethodEnum.POST, null);
    }

    @Override
    public void onGuessSongResultCallback(Activity activity, String roomId, String playId, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("playId", playId);
        params.put("type", "score");
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/v3/api/songquiz/score/share", HttpMethodEnum.POST, null);
    }

    @Override
    public void onGuessDrawResultCallback(Activity activity, String roomId, String playId, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("playId", playId);
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/v3/api/drawguess/score/share", HttpMethodEnum.POST, null);
    }

    @Override
    public void onSingerDuelResultCallback(Activity activity, String roomId, String playId, String shareTo) {
        HashMap<String,String> params = new HashMap<>();
        params.put("roomId",roomId);
        params.put("playId",playId);
        params.put("shareTo",shareTo);
        onRequestNetwork(activity, params, "/v3/api/singerduel/score/share", HttpMethodEnum.POST, null);
    }

    @Override
    public void onSharkBiteResultCallback(Activity activity, String roomId, String playId, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("playId", playId);
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/v3/api/sharkbite/score/share", HttpMethodEnum.POST, null);
    }

    @Override
    public void onGroupPhotoShareCallback(Activity activity, ShareContract.GroupPhotoShare share, String shareTo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", share.roomId);
        params.put("shareTo", shareTo);
        onRequestNetwork(activity, params, "/api/room/group/photo/share", HttpMethodEnum.POST, null);
    }

    /**
     * Overload without a failure listener: a network error is not passed back to the caller beyond
     * the builder's own toast setting.
     */
    private void onRequestNetwork(Activity activity, HashMap<String, String> params, String interfaceName, HttpMethodEnum httpMethodEnum, HttpRequestBuilder.IHttpRequestSuccessListener successListener) {
        onRequestNetwork(activity, params, interfaceName, httpMethodEnum, successListener, null);
    }

    /**
     * Overload that sends to the default server by passing a null host.
     */
    private void onRequestNetwork(Activity activity, HashMap<String, String> params, String interfaceName,
                                  HttpMethodEnum httpMethodEnum, HttpRequestBuilder.IHttpRequestSuccessListener successListener,
                                  HttpRequestBuilder.IHttpRequestFailedListener listener) {
        onRequestNetwork(activity, params, interfaceName, httpMethodEnum, successListener, listener, null);
    }

    /**
     * Builds and executes every request that goes through onRequestNetwork. Each such request
     * shows toasts and the default loading indicator. An empty or null host falls back to
     * ServerConfig.getSerAPI(), so only the claw-doll share targets another host.
     */
    private void onRequestNetwork(Activity activity, HashMap<String, String> params, String interfaceName,
                                  HttpMethodEnum httpMethodEnum, HttpRequestBuilder.IHttpRequestSuccessListener successListener,
                                  HttpRequestBuilder.IHttpRequestFailedListener listener, String host) {
        HttpRequestBuilder builder = new HttpRequestBuilder(activity).
                httpRequestSuccessListener(successListener).
                httpRequestFailedListener(listener).
                isShowToast(true).
                interfaceName(interfaceName).
                httpMethodEnum(httpMethodEnum).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).
                param(params).
                host(TextUtils.isEmpty(host) ? ServerConfig.getSerAPI() : host);
        HttpRequestTask httpRequestBuilder = builder.build();
        httpRequestBuilder.execute();
    }

    /**
     * Writes the destination keys. Group type 1 gives shareTo group with shareGroupId, type 2
     * gives vipGroup with shareGroupId, and any other group type gives partyFriend without a group
     * id. With no group, non-null users give partyFriend. With both null, params stay unchanged,
     * so an earlier shareTo remains. For example, a group of type 2 with id "g9" adds shareGroupId
     * g9 and shareTo vipGroup.
     */
    private void buildShareToMap(AbsChatGroupEntity chatGroup, BaseUserEntity[] users, HashMap<String, String> params) {
        if (chatGroup != null) {
            // This local hides the chatGroupId field; the value comes only from the group entity
            // passed in.
            String chatGroupId = chatGroup.getGroupId();
            int chatGroupType = chatGroup.getGroupType();
            if (chatGroupType == 1) {
                params.put("shareGroupId", chatGroupId);
                params.put("shareTo", "group");
            } else if (chatGroupType==2) {
                params.put("shareGroupId", chatGroupId);
                params.put("shareTo", "vipGroup");
            } else {
                params.put("shareTo", "partyFriend");
            }
        } else if (users != null) {
            params.put("shareTo", "partyFriend");
        }
    }
}
