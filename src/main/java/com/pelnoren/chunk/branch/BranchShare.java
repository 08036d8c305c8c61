/*
 * Builds share links for parties, rooms, moods, works, goods, video ads, copied links and user
 * cards, all through the one BranchShareTools fetched from BranchManager in the constructor.
 * Direct shares pass their URL straight to shareTools.generateLink. Party, mood and room shares
 * first call generateJumpQuickLink, which requests a jump code carrying the app link under
 * jumpData and, on success, appends that code to the web link as the branchJump query parameter.
 * The final share link is then built from that combined URL, or from the plain web link if the
 * jump code fails. When the activity is null or finishing, or the channel string is null, each
 * method returns without invoking any callback; the three room wrappers leave that check to
 * roomBranchShareLink.
 */
package com.pelnoren.chunk.branch;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.branch.analysis.BranchShareTools;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;

import java.util.HashMap;

public class BranchShare {

    /**
     * Set once in the constructor and final, so every link request from this instance goes through
     * the tools object returned by BranchManager.ins() at construction.
     */
    private final BranchShareTools shareTools;

    public BranchShare() {
        shareTools = BranchManager.ins().getShareTools();
    }

    /***
     * 派对分享链接生成
     * @param activity
     * @param shareType
     * @param webLink
     * @param openAppLink
     * @param partyId
     * @param isShareAll
     * @param modelCallBack
     */
    public void generatePartyBranchShareLink(
            Activity activity,
            final String shareType,
            final String webLink,
            String openAppLink,
            final String partyId,
            final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        // When this guard returns, modelCallBack is never invoked, so a caller waiting on it
        // receives neither success nor failure.
        if (activity == null || activity.isFinishing() || shareType == null) {
            return;
        }
        // Party shares send a null tag with the jump-code request, and partyId is the business id
        // for both the jump code and the final link.
        generateJumpQuickLink(activity, webLink, BranchConfig.ShareConfig.PARTY_SHARE_JUMP, shareType, partyId, null, openAppLink, new BranchShareTools.CallBack() {
            @Override
            public void onGenerateLinkSuccess(String link) {
                // On success, link is webLink with the branchJump parameter added, and it takes
                // the place of webLink in the party share.
                shareTools.generateLink(activity, partyId, BranchConfig.ShareConfig.PARTY_SHARE, shareType, link, isShareAll, modelCallBack);
            }

            @Override
            public void onGenerateLinkFailed(int errCode) {
                // On failure, the share falls back to the unmodified webLink, so a share link is
                // still produced; errCode is not forwarded.
                shareTools.generateLink(activity, partyId, BranchConfig.ShareConfig.PARTY_SHARE, shareType, webLink, isShareAll, modelCallBack);
            }
        });
    }

    /***
     *
     * 抢唱房间、转蛋房间分享链接生成
     *
     * @param activity
     * @param shareType
     * @param webLink
     * @param openAppLink
     * @param shareTitle
     * @param shareContent
     * @param shareIconUrl
     * @param roomId
     * @param isTurnRoom
     * @param roomShareMode 根据角色对应的分享模式决定房间标签
     * @param isShareAll
     * @param back
     */

    public void generateRobSingRankingBranchShareLink(
            Activity activity,
            final String shareType,
            final String webLink,
            String openAppLink,
            final String shareTitle,
            final String shareContent,
            final String shareIconUrl,
            final String roomId,
            final boolean isTurnRoom,
            final String roomShareMode,
            final boolean isShareAll,
            final BranchShareTools.CallBack back
    ) {
        // Choosing the tag: a turn room always gets turn_room_share. Otherwise, a manager or owner
        // share mode gives pk_room, a visitor or unknown mode gives match_room, and any other mode
        // gives an empty tag. For example, isTurnRoom false with the owner's mode yields pk_room.
        roomBranchShareLink(activity, BranchConfig.ShareConfig.GRAB_SHARE,
                BranchConfig.ShareConfig.GRAB_SHARE_JUMP,
                shareType,
                webLink,
                openAppLink,
                shareTitle,
                shareContent,
                shareIconUrl,
                roomId,
                isTurnRoom ? BranchConfig.ShareTags.TURN_ROOM_SHARE : (TextUtils.equals(RoomConfig.RoleEnum.MANAGER.grabRoomShareMode, roomShareMode) || TextUtils.equals(RoomConfig.RoleEnum.OWNER.grabRoomShareMode, roomShareMode)) ? BranchConfig.ShareTags.PK_ROOM : (TextUtils.equals(RoomConfig.RoleEnum.VISITOR.grabRoomShareMode, roomShareMode) || TextUtils.equals(RoomConfig.RoleEnum.UNKNOWN.grabRoomShareMode, roomShareMode)) ? BranchConfig.ShareTags.MATCH_ROOM : ""
                , isShareAll, back);
    }

    /***
     * 生成房间的分享链接
     *
     * @param activity
     * @param shareType
     * @param webLink
     * @param openAppLink
     * @param shareTitle
     * @param shareContent
     * @param shareIconUrl
     * @param roomId
     * @param summary
     * @param tag         根据房间类型 设置房间的标签
     * @param isShareAll
     * @param back
     */
    public void generateRoomBranchShareLink(
            Activity activity, String shareType, String webLink, String openAppLink,
            final String shareTitle, final String shareContent, final String shareIconUrl,
            final String roomId, String summary, final String tag, final boolean isShareAll, final BranchShareTools.CallBack back) {
        // Uses the ROOM_SHARE / ROOM_SHARE_JUMP source pair, with the caller's tag sent unchanged
        // to both the jump code and the share link.
        roomBranchShareLink(activity, BranchConfig.ShareConfig.ROOM_SHARE, BranchConfig.ShareConfig.ROOM_SHARE_JUMP, shareType, webLink, openAppLink, shareTitle, shareContent, shareIconUrl, roomId, tag, isShareAll, back);

    }

    /**
     * 生成房间的Branch分享链接
     *
     * @param activity
     * @param sourceName     分享的模块
     * @param jumpSourceName 分享模块的跳转短信码
     * @param shareType
     * @param webLink
     * @param openAppLink
     * @param shareTitle
     * @param shareContent
     * @param shareIconUrl
     * @param business       分享模块对应的编号，比如房间编号
     * @param tag            房间类型标签
     * @param isShareAll
     * @param modelCallBack
     */
    private void roomBranchShareLink(
            Activity activity,
            final String sourceName,
            final String jumpSourceName,
            final String shareType,
            final String webLink,
            String openAppLink,
            final String shareTitle,
            final String shareContent,
            final String shareIconUrl,
            final String business,
            final String tag,
            final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        // This guard runs before any link request, so when it returns neither the jump-code
        // callback nor modelCallBack fires.
        if (activity == null || activity.isFinishing() || shareType == null) {
            return;
        }
        // business and tag are also sent with the jump-code request, so the jump code and the
        // final link carry the same id and tag.
        generateJumpQuickLink(activity, webLink, jumpSourceName, shareType, business, tag, openAppLink, new BranchShareTools.CallBack() {
            @Override
            public void onGenerateLinkSuccess(String link) {
                // This generateLink overload also carries the title, content, icon and tag; the
                // two branches differ only in the URL they pass.
                shareTools.generateLink(activity, business, sourceName, shareType, link, shareTitle, shareContent, shareIconUrl, tag, isShareAll, modelCallBack);
            }

            @Override
            public void onGenerateLinkFailed(int errCode) {
                // If the jump code fails, the share falls back to the plain webLink with the same
                // title, content, icon and tag.
                shareTools.generateLink(activity, business, sourceName, shareType, webLink, shareTitle, shareContent, shareIconUrl, tag, isShareAll,
                        modelCallBack);
            }

        });
    }

    /***
     * 心情分享链接生成，生成失败时使用原分享链接
     *
     * @param activity
     * @param shareType
     * @param shareUrl   分享文案链接
     * @param openAppLink
     * @param titile
     * @param desc
     * @param picUrl
     * @param moodId
     * @param isShareAll
     * @param modelCallBack
     */

    public void generateMoodBranchShareLink(
            Activity activity,
            final String shareType,
            final String shareUrl,
            final String openAppLink,
            final String titile,
            final String desc,
            final String picUrl,
            final String moodId,
            final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        if (activity == null || activity.isFinishing() || shareType == null) {
            return;
        }
        // Mood shares use shareUrl as the base web link and, like party shares, send a null tag.
        generateJumpQuickLink(activity, shareUrl, BranchConfig.ShareConfig.MOOD_SHARE_JUMP, shareType, moodId, null, openAppLink, new BranchShareTools.CallBack() {
            @Override
            public void onGenerateLinkSuccess(String link) {
                // The overload with title, description and picture is used with a null tag in both
                // branches.
                shareTools.generateLink(activity, moodId, BranchConfig.ShareConfig.MOOD_SHARE, shareType, link, titile, desc, picUrl, null, isShareAll, modelCallBack);
            }

            @Override
            public void onGenerateLinkFailed(int errCode) {
                shareTools.generateLink(activity, moodId, BranchConfig.ShareConfig.MOOD_SHARE, shareType, shareUrl, titile, desc, picUrl, null, isShareAll, modelCallBack);
            }
        });

    }

    /***
     * webLink 直接的短信链接 ；  openAppLink app跳转链接
     *
     * @param activity
     * @param shareType
     * @param webLink
     * @param openAppLink
     * @param shareTitle
     * @param shareContent
     * @param shareIconUrl
     * @param roomId
     * @param roomGameShareType
     * @param isShareAll
     * @param modelCallBack
     */
    public void generateVoiceChatRoomBranchShareLink(
            Activity activity,
            String shareType, String webLink, String openAppLink,
            String shareTitle,
            String shareContent,
            String shareIconUrl,
            String roomId,
            String roomGameShareType,
            final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        // The room's game share type is passed as the tag under the TALK_SHARE / TALK_SHARE_JUMP
        // source pair.
        roomBranchShareLink(activity, BranchConfig.ShareConfig.TALK_SHARE,
                BranchConfig.ShareConfig.TALK_SHARE_JUMP, shareType, webLink, openAppLink, shareTitle, shareContent, shareIconUrl, roomId, roomGameShareType, isShareAll, modelCallBack);
    }

    /***
     * 功能：复制链接、分享链接生成
     *
     * @param activity
     * @param shareTypeInt 分享选择通道
     * @param shareUrl     分享链接
     * @param action       分享行为触发类型或者分享内容描述
     * @param tupi
     * @param isShareAll
     * @param back
     */
    public void generateCopyLinkBranchShare(
            Activity activity,
            final String shareTypeInt,
            String shareUrl,
            final String action,
            final String tupi,
            final boolean isShareAll,
            final BranchShareTools.CallBack back
    ) {
        // Here the source is the caller's action rather than a fixed ShareConfig value, and tupi
        // fills the business-id slot.
        if (activity == null || activity.isFinishing() || shareTypeInt == null) {
            return;
        }
        shareTools.generateLink(activity, tupi, action, shareTypeInt, shareUrl,
                isShareAll, back
        );
    }

    /***
     * 功能：生成我的作品分享
     *
     * @param activity
     * @param shareTypeInt 分享通道
     * @param shareUrl     分享链接
     * @param tupi
     * @param isShareAll
     * @param back
     */
    public void generateMyWorksBranchShareLink(
            Activity activity,
            String shareTypeInt,
            String shareUrl,
            final String tupi,
            final boolean isShareAll,
            final BranchShareTools.CallBack back
    ) {
        if (activity == null || activity.isFinishing() || shareTypeInt == null) {
            return;
        }
        // There is no jump-code step: shareUrl is used as given, with WORK_SHARE as the source.
        shareTools.generateLink(activity, tupi,
                BranchConfig.ShareConfig.WORK_SHARE, shareTypeInt, shareUrl,
                isShareAll, back
        );
    }

    /***
     * 快捷短信跳转码，成功时把跳转码拼接到 web 链接上回调
     * @param activity
     * @param webLink 默认web 分享链接
     * @param jumpDirect 分享标记
     * @param channel
     * @param business
     * @param tag
     * @param openAppLink
     * @param modelCallBack
     */
    private void generateJumpQuickLink(
            Activity activity,
            final String webLink,
            final String jumpDirect,
            String channel,
            String business,
            String tag,
            String openAppLink,
            final BranchShareTools.CallBack modelCallBack) {
        // Logs the web link and the app link at debug level before the request is made.
        LogUtil.d("BranchShare", "generateJumpQuickLink:" + webLink + "\n openAppLink:" + openAppLink);
        // A capacity of 1 fits the single jumpData entry; HashMap accepts a null openAppLink as
        // the value.
        HashMap<String, String> jumpParams = new HashMap<>(1);
        jumpParams.put(BranchDeepLinkConfig.LINK_DATA_KEY, openAppLink);
        // This overload takes jumpDirect as the source plus the parameter map, and returns a jump
        // code rather than a final share link.
        shareTools.generateLink(activity, jumpDirect, channel, business, tag, jumpParams, new BranchShareTools.CallBack() {
            @Override
            public void onGenerateLinkSuccess(String link) {
                // Appends the code to any existing query. For example, a web link with query id=1
                // and code abc ends in id=1&branchJump=abc, and Uri.Builder encodes the code.
                Uri uri = Uri.parse(webLink).buildUpon().appendQueryParameter(BranchDeepLinkConfig.WEB_PARAM_KEY, link).build();
                LogUtil.d("BranchShare", "generateJumpQuickLink \n link:" + link + "\t \n branchJump:" + uri);
                modelCallBack.onGenerateLinkSuccess(uri.toString());
            }

            @Override
            public void onGenerateLinkFailed(int errCode) {
                // Passes the error code straight to the caller, whose failure branch then falls
                // back to the plain web link.
                modelCallBack.onGenerateLinkFailed(errCode);
            }
        });
    }

    /***
     *  生成视频广告分享的链接
     * @param activity
     * @param shareTypeInt 分享通道
     * @param shareUrl     分享链接
     * @param substitute
     * @param isShareAll
     * @param modelCallBack
     */
    public void generateVideoAdBranchShareLink(
            Activity activity, String shareTypeInt, String shareUrl,
            final String substitute, final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        // Uses the same direct path as work and goods shares, with substitute as the business id
        // and VIDEO_AD_SHARE as the source.
        if (activity == null || activity.isFinishing() || shareTypeInt == null) {
            return;
        }
        shareTools.generateLink(activity, substitute,
                BranchConfig.ShareConfig.VIDEO_AD_SHARE, shareTypeInt, shareUrl,
                isShareAll, modelCallBack
        );
    }

    /***
     * 商品分享
     *
     * @param activity
     * @param shareTypeInt 分享类型
     * @param shareUrl     分享链接
     * @param substitute
     * @param isShareAll
     * @param modelCallBack
     */
    public void generateGoodsBranchShareLink(
            Activity activity, String shareTypeInt, String shareUrl, final String substitute,
            final boolean isShareAll,
            final BranchShareTools.CallBack modelCallBack
    ) {
        if (activity == null || activity.isFinishing() || shareTypeInt == null) {
            return;
        }
        // Goods share: same direct path, with GOODS_SHARE as the source.
        shareTools.generateLink(activity, substitute, BranchConfig.ShareConfig.GOODS_SHARE, shareTypeInt, shareUrl, isShareAll, modelCallBack);
    }

    /***
     * 用户信息卡片分享
     *
     * @param activity
     * @param channel
     * @param openAppLink
     * @param webLink
     * @param modelCallBack
     */
    public void generateUserCardShareLink(
            Activity activity,
            final String channel, final String openAppLink, final String webLink,
            final BranchShareTools.CallBack modelCallBack
    ) {
        // Here the null check is on channel, which takes the place of the share type.
        if (activity == null || activity.isFinishing() || channel == null) {
            return;
        }
        // openAppLink fills the business-id slot, USER_CARD_SHARE from AnalysisConfig is the
        // source, webLink is the URL, and isShareAll is always true.
        shareTools.generateLink(activity, openAppLink, BranchConfig.AnalysisConfig.USER_CARD_SHARE, channel, webLink, true, modelCallBack);
    }

}
