/*
 * Lets a user share content or send invitations to one friend or to one chat group. It also loads
 * the friend lists that those targets are picked from. Friend lists come from two paged GET
 * endpoints and are parsed into FriendsInfo objects. Each share method reads the target's
 * conversation type: 1 goes to a private chat, and 3 or 4 go to a group chat. Many share methods
 * first call a server endpoint through onRequestNetwork, with the target added by buildShareToMap,
 * and send the IM message only once the server replies. Results go to the single callback that
 * setModelCallBack stores, and most share paths finish by calling onChangeSelected on it.
 */
package com.pelnoren.chunk.controller.activity.share.invite;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ServerConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.GroupMessageSender;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.richtext.RichTextManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class keeps no state apart from the callback. It builds a new request or sender on every
 * call, so calls for different targets do not affect each other.
 */
public class ShareInviteModel implements ShareInviteContract.IModel {

    /**
     * Receives friend lists, selection changes and error tips. It stays null until
     * setModelCallBack runs, and most paths check it, so without it the network and IM work still
     * runs but nobody is told.
     */
    private ShareInviteContract.IModelCallBack nIModelCallBack;

    //v1
    @Override
    public void requestInviteFriend(Activity activity, String searchName, int fromStart) {
        // Builds the v1 friend-list request. It is a GET to /api/chat/friends with no loading
        // indicator, and it reads the "friends" array of the response.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
            @Override
            protected void onRequestSuccess(ArrayList<FriendsInfo> t) {
                if (nIModelCallBack != null) {
                    // Passes back the same fromStart this call was made with, so the receiver can
                    // tell which page offset the list answers.
                    nIModelCallBack.requestInviteFriendSucceed(fromStart, t);
                }
            }

            @Override
            protected void onRequestFailed(int nRequestCode, String requestDesc) {
                if (nIModelCallBack != null) {
                    // The failure code and text from the request layer are passed on unchanged.
                    // Nothing is retried here.
                    nIModelCallBack.requestInviteFriendFailed(nRequestCode, requestDesc);
                }
            }

            @Override
            protected ArrayList<FriendsInfo> onParseData(JSONObject json) {
                // A null body gives null rather than an empty list. A body without a usable array
                // gives an empty list.
                if (json == null) {
                    return null;
                }
                JSONArray jsondata = json.optJSONArray("friends");
                ArrayList<FriendsInfo> data = new ArrayList<>();
                // Entries that are not JSON objects are skipped. For example, [{...}, 5, {...}]
                // yields two FriendsInfo.
                if (jsondata != null && jsondata.length() > 0) {
                    int length = jsondata.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonInfo = jsondata.optJSONObject(i);
                        if (jsonInfo != null) {
                            data.add(new FriendsInfo(jsonInfo));
                        }
                    }
                }
                return data;
            }
        })
                .interfaceName("/api/chat/friends")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // The page offset is sent as text under offsetTime. For example, fromStart 20 becomes
        // "20".
        ownRequestBuilder.param("offsetTime", String.valueOf(fromStart));
        // A null or empty search name both leave the parameter out, so the server returns the
        // unfiltered list.
        if (!TextUtils.isEmpty(searchName)) {
            ownRequestBuilder.param("searchName", searchName);
        }
        // The request is queued and runs asynchronously, so this method returns before any
        // callback fires.
        ownRequestBuilder.buildOwn().enqueue();
    }

    //v2
    @Override
    public void requestInviteFriendV2(Activity activity, String searchName, int offset) {
        // This v2 variant calls /api/user/follows/v2, sends its position as "offset" and reads the
        // "list" array. It reports through the same callback methods as v1.
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(activity,
                new OwnRequest.OwnRequestCallback<ArrayList<FriendsInfo>>() {
                    @Override
                    protected void onRequestSuccess(ArrayList<FriendsInfo> t) {
                        if (nIModelCallBack != null) {
                            nIModelCallBack.requestInviteFriendSucceed(offset, t);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int nRequestCode, String requestDesc) {
                        if (nIModelCallBack != null) {
                            nIModelCallBack.requestInviteFriendFailed(nRequestCode, requestDesc);
                        }
                    }

                    @Override
                    protected ArrayList<FriendsInfo> onParseData(JSONObject json) {
                        if (json == null) {
                            return null;
                        }
                        // Only the array key differs from the v1 parser. The null and skip rules
                        // are the same.
                        JSONArray jsondata = json.optJSONArray("list");
                        ArrayList<FriendsInfo> data = new ArrayList<>();
                        if (jsondata != null && jsondata.length() > 0) {
                            int length = jsondata.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonInfo = jsondata.optJSONObject(i);
                                if (jsonInfo != null) {
                                    data.add(new FriendsInfo(jsonInfo));
                                }
                            }
                        }
                        return data;
                    }
                })
                .interfaceName("/api/user/follows/v2")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset", String.valueOf(offset));
        if (!TextUtils.isEmpty(searchName)) {
            // URL encoding of parameter values is turned on only in the branch that adds the
            // search text.
            ownRequestBuilder.param("search", searchName).setURLParamValueURLEncode(true);
        }
        // Like v1, it is queued asynchronously, and the result arrives through
        // requestInviteFriendSucceed or requestInviteFriendFailed.
        ownRequestBuilder.buildOwn().enqueue();
    }

    @Override
    public void requestInviteFriend(Activity activity, int fromStart) {
        // An overload with no search filter. It delegates with a null name, so no search parameter
        // is sent.
        requestInviteFriend(activity, null, fromStart);
    }

    @Override
    public void requestInviteFriendV2(Activity activity, int offset) {
        // The no-search form of v2. The offset is still sent.
        requestInviteFriendV2(activity, null, offset);
    }

    @Override
    public void onRequestPartyFriendsNetworkSendRedEnvelop(Activity activity, ShareContract.RedEnvelop model, FriendsInfo info) {
        // Only private-chat targets (type 1) are handed to the callback. Null info and group
        // targets are ignored, and no request is made here.
        if (info != null && info.getConversationType() == 1) {
            nIModelCallBack.onRevertPartyFriendsNetworkSendRedEnvelop(info);
        }
    }

    @Override
    public void onRequestPartyFriendsNetworkSendWebShare(Activity activity, ShareContract.WebShare webShare, FriendsInfo model) {
        // The IM manager is fetched before the checks, so a missing manager aborts the same way as
        // a missing share or target.
        IMManagerParty imManagerParty = IMManagerParty.instance();
        if (webShare == null || imManagerParty == null || model == null) {
            return;
        }
        // Whether the target has a chat group decides the route. With a group, an image-text group
        // message is sent. Without one, a one-to-one web share is sent. The conversation type is
        // not consulted here.
        AbsChatGroupEntity groupEntity = model.getChatGroup();
        if (groupEntity != null) {
            GroupMessageSender groupMessageSender = imManagerParty.getExtChat().groupMessageSender(groupEntity);
            // The title and description are joined directly, so the message text is the title
            // immediately followed by the description.
            groupMessageSender.sendImageTextMessage(webShare.cover, webShare.title + webShare.describe, webShare.link);
            ToastUtils.showText(R.string.private_chat_share_send_hint);
        } else {
            imManagerParty.getExtChat().getMessageSender().sendWebShare(model, webShare);
            ToastUtils.showText(R.string.private_chat_share_send_hint);
        }
        // Runs after either branch has sent, so the receiver can update the selection state of
        // this target.
        if (nIModelCallBack != null) {
            nIModelCallBack.onChangeSelected(model);
        }
    }

    /**
     * Adds the target fields that the share endpoints expect. For example, a type-4 entry whose
     * group id is "g1" adds shareGroupId=g1 and shareTo=group. A null model adds nothing.
     */
    private void buildShareToMap(FriendsInfo model, HashMap<String, String> map) {
        if (null == model) {
            return;
        }
        int shareType = model.getConversationType();
        // Type 4 accepts any AbsChatGroupEntity. If the group is missing, neither key is added.
        if (shareType == 4) {
            AbsChatGroupEntity groupEntity = model.getChatGroup();
            if (groupEntity != null) {
                map.put("shareGroupId", groupEntity.getGroupId());
                map.put("shareTo", "group");
            }
        } else if (shareType == 3) {
            // Expects type-3 entries to carry a VIPChatGroupEntity. Any other group class makes
            // this cast throw.
            VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) model.getChatGroup();
            if (vipChatGroupEntity != null) {
                map.put("shareGroupId", vipChatGroupEntity.getGroupId());
                map.put("shareTo", "vipGroup");
            }
        } else if (shareType == 1) {
            // Private targets add only shareTo. Types other than 1, 3 and 4 add no keys, so the
            // request carries no target.
            map.put("shareTo", "partyFriend");
        }
    }

    @Override
    public void onRequestPartyFriendsNetworkSendGuessShare(Activity activity, ShareContract.GuessShare model, FriendsInfo info) {
        // A null room or null target stops before any request is made.
        if (model == null || info == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("roomId", model.roomId);
        buildShareToMap(info, map);
        // Posts to /v3/api/room/share. The invitation is sent only after the server answers,
        // because it needs the openAppLink from the reply.
        onRequestNetwork(activity, map, "/v3/api/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                // A missing field yields an empty string under org.json's optString, so the
                // message still goes out, with an empty link.
                String url = jsonObject.optString("openAppLink");
                // Type 1 sends a private room invitation. Every other type is treated as a group
                // and uses info.getChatGroup().
                if (info.getConversationType() == 1) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendChatRoomInvitation(model.roomModeType, model.roomSeatMode, model.roomName, model.roomId, RoomConfig.RoomTypeEnum.VoiceChat.type, url, info);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                } else { //群聊
                    // The main text is built from the mode, seat mode and room name. It needs no
                    // activity, so it is always available for the group message.
                    String text = ChatMessageTextUtil.createChatRoomInvitationColorText(model.roomModeType, model.roomSeatMode, model.roomName);
                    MultiLanguageString multiLanguageString = null; //副文本
                    // The secondary multi-language text is built only when an activity is present.
                    // Otherwise the group message goes out with a null subtitle.
                    if (activity != null) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(model.roomModeType);
                        MultiLanguageString lanRes = null;
                        // SingerDuel rooms put the seat mode's local name into
                        // singer_duel_room_share_title. Every other mode puts the play-mode name
                        // and the room name into chat_room_share_title.
                        if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode scoreSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(model.roomSeatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1);
                            // If the seat mode cannot be resolved from the server name, lanRes
                            // stays null and no subtitle is attached.
                            if (scoreSeatMode != null) {
                                String playModeStr = activity.getString(scoreSeatMode.localNameRes);
                                lanRes = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.singer_duel_room_share_title, playModeStr);
                            }
                        } else {
                            String playModeStr = activity.getString(voiceRoomPlayModeEnum.name);
                            lanRes = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.chat_room_share_title, playModeStr, model.roomName);
                        }
                        // Each of the four language variants (cn, tw, hk, en) goes through the
                        // same RichTextManager replacement, so they stay consistent.
                        if (lanRes != null)
                            multiLanguageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, lanRes.cn),
                                    RichTextManager.getInstance().replace(activity, lanRes.tw),
                                    RichTextManager.getInstance().replace(activity, lanRes.hk),
                                    RichTextManager.getInstance().replace(activity, lanRes.en));
                    }
                    // The last argument is null here. The party and room paths pass a push-text
                    // string in that slot.
                    IMManagerParty.instance().getExtChat().groupMessageSender(info.getChatGroup()).sendTextMessage(text, url, multiLanguageString, null);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }
                // The selection callback runs after either branch has sent, and it runs only when
                // the response was non-null.
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(info);
                }
            }
        });
    }

    /**
     * Shares a claw-doll room with a PUT to /api/portal/rooms/share on the host from
     * ServerConfig.getDollAPI() instead of the default API host.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendClawDollPrimitive(Activity activity, ShareContract.ClawDollPrimitive clawDollPrimitive, FriendsInfo info) {
        if (info == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("roomId", clawDollPrimitive.roomId);
        // prizeId is optional. An empty or null value leaves it out of the request.
        if (!TextUtils.isEmpty(clawDollPrimitive.prizeId)) {
            map.put("prizeId", clawDollPrimitive.prizeId);
        }
        buildShareToMap(info, map);
        // Uses the six-argument onRequestNetwork so the doll host overrides the default host.
        onRequestNetwork(activity, map, "/api/portal/rooms/share", HttpMethodEnum.PUT, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // A null reply only logs. No message is sent and no selection callback fires.
                if (jsonObject == null) {
                    LogUtil.d("--------娃娃机分享房间 json为空了 ----");
                    return;
                }

                // The image, link, title and text of the message all come from the server reply
                // rather than from the share object.
                String image = jsonObject.optString("image");
                String url = jsonObject.optString("shareUrl");
                String title = jsonObject.optString("shareTitle");
                String desc = jsonObject.optString("shareContent");
                // Routing follows the same type mapping as buildShareToMap. Other types send
                // nothing but still reach the selection callback.
                int shareType = info.getConversationType();
                if (shareType == 4) {
                    AbsChatGroupEntity groupEntity = info.getChatGroup();
                    if (groupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(groupEntity).sendClawDoll(image, url, title, desc);
                    }
                } else if (shareType == 3) {
                    VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) info.getChatGroup();
                    if (vipChatGroupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity).sendClawDoll(image, url, title, desc);
                    }
                } else if (shareType == 1) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendClawDoll(info, image, url, title, desc);
                }
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(info);
                }

            }
        }, ServerConfig.getDollAPI());
    }

    /**
     * Replaces any earlier callback. Passing null silences the paths that check it.
     */
    @Override
    public void setModelCallBack(ShareInviteContract.IModelCallBack model) {
        nIModelCallBack = model;
    }


    /**
     * Shares a party with a POST to /api/party/share. The message is built only after the server
     * replies, with the party's id, name, time and detail URL.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendInvitation(Activity activity, ShareContract.Party party, FriendsInfo model) {
        HashMap<String, String> map = new HashMap<>();
        map.put("partyId", party.partyID);
        buildShareToMap(model, map);

        onRequestNetwork(activity, map, "/api/party/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {

            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // A private target gets a dedicated invitation message that carries all party
                // fields and the recipient.
                if (model.getConversationType() == 1) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendInvitation(activity, party.partyID, party.partyName, party.partyTime, party.partyDetailUrl, model);
                } else {
                    // The group text uses the current user's nickname from BaseUserConfig as the
                    // inviter.
                    BaseUserEntity baseUserEntity = BaseUserConfig.ins().newUserEntity();
                    String messageStr = ChatMessageTextUtil.createJoinPartyInvitationColorText(activity, baseUserEntity.getNickname(), party.partyName, party.partyTime);

                    // The link that group members open is derived from the party detail URL.
                    String messageStrUrl = new WebIntentCreator().buildPrivateChatJoinPartyIntent(party.partyDetailUrl)
                            .generatePrivateChatRoomShareString();

                    MultiLanguageString multiLanguageString = null;
                    // Chooses the template and time pattern by day. A party today uses the "today"
                    // template with HH_mm. Any other day uses the other-day template with
                    // tMM_dd_hh_mm, so the date is shown too.
                    if (TimeFormat.isTodayByServerTime(party.partyTime)) {
                        multiLanguageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_party_invitation_color_text_today, baseUserEntity.getNickname(), party.partyName, TimeFormat.getTime(party.partyTime, TimeFormat.Pattern.HH_mm));
                    } else {
                        multiLanguageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_party_invitation_color_text_other_day, baseUserEntity.getNickname(), party.partyName, TimeFormat.getTime(party.partyTime, TimeFormat.Pattern.tMM_dd_hh_mm));
                    }

                    // The null check keeps a failed template lookup from reaching the
                    // RichTextManager step. The text is then sent without a subtitle.
                    if (multiLanguageString != null){
                        multiLanguageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, multiLanguageString.cn),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.tw),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.hk),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.en));
                    }
                    // The push text is invitation_party_push_text, taken from the activity's
                    // resources.
                    IMManagerParty.instance().getExtChat().groupMessageSender(model.getChatGroup()).sendTextMessage(messageStr, messageStrUrl, multiLanguageString, activity.getString(R.string.invitation_party_push_text));
                }
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(model);
                }
            }
        });
    }

    /**
     * Shares a ranking-popup grab room with a POST to /api/grab/room/share carrying roomId and
     * playMode, plus the share target.
     */
    @Override
    public void onRequestPartyFriendsNetworkRankingPopupSendGrab(Activity activity, ShareContract.RobSingRankingPopup robSingRankingPopup, FriendsInfo model) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomId", robSingRankingPopup.roomId);
        map.put("playMode", robSingRankingPopup.roomMode);
        buildShareToMap(model, map);
        onRequestNetwork(activity, map, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                int type = model.getConversationType();
                // For a private target, the link records the recipient's user id. For a group, the
                // next branch records the group sender's user id instead.
                if (type == 1) {
                    IMManagerParty imManagerParty = IMManagerParty.instance();
                    // Without an IM manager, nothing is sent, but the selection callback below
                    // still fires.
                    if (imManagerParty != null) {
                        //分享个人跳转链接部分
                        String privateChatUrl = new WebIntentCreator().buildPrivateChatRoomShareIntent("", robSingRankingPopup.roomId, robSingRankingPopup.roomType, "privateChatInvite", model.getUserId())
                                .generatePrivateChatRoomShareString();
                        IMManagerParty.instance().getExtChat().getMessageSender().sendGrab(privateChatUrl, robSingRankingPopup.roomMode, robSingRankingPopup.roomId, model);
                    }

                } else if (type == 3 ||
                        type == 4) { // 分享群组或者家族
                    // Types 3 and 4 share one branch. They are read as the base
                    // AbsChatGroupEntity, so no cast is needed here.
                    AbsChatGroupEntity groupEntity = model.getChatGroup();
                    if (groupEntity != null) {
                        GroupMessageSender groupMessageSender =
                                IMManagerParty.instance().getExtChat().groupMessageSender(groupEntity);
                        // If no sender can be made, nothing is sent and the callback still runs.
                        if (groupMessageSender != null) {

                            //分享群组跳转链接部分
                            int shareFromUserId = groupMessageSender.getUserId();
                            // The link is built with an empty room code and the popup's own room
                            // type.
                            String privateChatUrl = new WebIntentCreator().buildPrivateChatRoomShareIntent("", robSingRankingPopup.roomId, robSingRankingPopup.roomType, "privateChatInvite", shareFromUserId)
                                    .generatePrivateChatRoomShareString();

                            groupMessageSender.sendGrab(privateChatUrl, robSingRankingPopup.roomMode, robSingRankingPopup.roomId);
                        }
                    }
                }
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(model);
                }
            }
        });
    }

    /**
     * Shares a feed post with a GET to /v2/api/feed/share using feedId and the target fields. The
     * IM message follows the server reply.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendMood(Activity activity, ShareContract.Mood mood, FriendsInfo model) {
        HashMap<String, String> map = new HashMap<>();
        map.put("feedId", mood.feedId);
        buildShareToMap(model, map);
        onRequestNetwork(activity, map, "/v2/api/feed/share", HttpMethodEnum.GET, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // The type-to-route mapping is the same as for claw dolls: 4 goes to any group, 3
                // to the VIP cast, 1 to private chat. Other types send nothing.
                int shareType = model.getConversationType();
                if (shareType == 4) {
                    AbsChatGroupEntity groupEntity = model.getChatGroup();
                    if (groupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(groupEntity).sendMood(mood.feedId, mood.picture, mood.user);
                    }
                } else if (shareType == 3) {
                    VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) model.getChatGroup();
                    if (vipChatGroupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity).sendMood(mood.feedId, mood.picture, mood.user);
                    }
                } else if (shareType == 1) {
                    // The private sender takes an array of recipients, and here the array holds
                    // just this one target.
                    IMManagerParty.instance().getExtChat().getMessageSender().sendMood(mood.feedId, mood.picture, mood.user, new BaseUserEntity[]{model});
                }
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(model);
                }
            }
        });
    }

    /**
     * Sends a chorus invitation for a feed. Unlike the other paths, the IM message does not wait
     * for the server.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendMoodSpecial(Activity activity, ShareContract.MoodSpecial model, FriendsInfo info) {
        HashMap<String, String> map = new HashMap<>();
        map.put("feedId", model.feedId);
        // A null target skips both the request and the message, and no callback fires.
        if (info != null) {
            // The invited ids are sent as bracketed list text. For example, user id 42 becomes
            // "[42]".
            map.put("inviteUserIds", Arrays.toString(new Integer[]{info.getUserId()}));
            buildShareToMap(info, map);
            // The null listener means the reply is ignored. The message below is sent straight
            // away, whether the server accepts the invitation or not.
            onRequestNetwork(activity, map, "/v2/api/feeds/chorus/invite", HttpMethodEnum.POST, null);
            int shareType = info.getConversationType();
            if (shareType == 1) {
                // The extra true argument is passed only by this method's three sends. The private
                // branch shows no toast, unlike the two group branches.
                IMManagerParty.instance().getExtChat().getMessageSender().sendMood(model.feedId, model.picture, true, model.user, new BaseUserEntity[]{info});
            } else if (shareType == 4) {
                AbsChatGroupEntity groupEntity = info.getChatGroup();
                if (groupEntity != null) {
                    IMManagerParty.instance().getExtChat().groupMessageSender(groupEntity).sendMood(model.feedId, model.picture, true, model.user);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }
            } else if (shareType == 3) {
                VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) info.getChatGroup();
                if (vipChatGroupEntity != null) {
                    IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity).sendMood(model.feedId, model.picture, true, model.user);
                    ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                }
            }
            if (nIModelCallBack != null) {
                nIModelCallBack.onChangeSelected(info);
            }
        }
    }

    /**
     * Shares a room with a POST to /api/user/share/rooms carrying roomCode and roomId. The message
     * is built in the reply handler.
     */
    @Override
    public void onRequestPartyFriendsNetworkRoomSendGrab(Activity activity, ShareContract.ShareRoom model, FriendsInfo info) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomCode", model.roomCode);
        map.put("roomId", model.roomId);
        buildShareToMap(info, map);
        onRequestNetwork(activity, map, "/api/user/share/rooms", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                int shareType = info.getConversationType();
                if (shareType == 1) {
                    // A private target gets an invitation built from the room code, id and type.
                    IMManagerParty.instance().getExtChat().getMessageSender().sendInvitation(activity, model.roomCode, model.roomId, model.roomType, info);
                } else {
                    // The group branch builds the text, the link and the subtitle before it
                    // chooses a sender. This work is wasted only when no sender is found.
                    String messageStr = ChatMessageTextUtil.createRoomInvitationColorText(activity, model.roomCode, model.roomType);
                    //分享聊天室跳转链接部分
                    int shareFromUserId = BaseUserConfig.ins().getUserIdInt();
                    // The link records the current user's id from BaseUserConfig as the sharer,
                    // with privateChatInvite as its source tag.
                    String privateChatUrl = new WebIntentCreator().buildPrivateChatRoomShareIntent(model.roomCode, model.roomId, model.roomType, "privateChatInvite", shareFromUserId)
                            .generatePrivateChatRoomShareString();

                    MultiLanguageString multiLanguageString = null;
                    // Grab rooms use join_grab_room_invitation_color_text. All other room types
                    // use join_room_invitation_color_text. Both are filled with the room code.
                    if (RoomConfig.RoomTypeEnum.Grab.compare(model.roomType)) {
                        multiLanguageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_grab_room_invitation_color_text, model.roomCode);
                    } else {
                        multiLanguageString = new RoomConfig.NoneStaticUtils().getMultiLanguageString(activity, R.string.join_room_invitation_color_text, model.roomCode);
                    }
                    if (multiLanguageString != null){
                        multiLanguageString = new MultiLanguageString(RichTextManager.getInstance().replace(activity, multiLanguageString.cn),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.tw),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.hk),
                                RichTextManager.getInstance().replace(activity, multiLanguageString.en));
                    }

                    // Only types 4 and 3 resolve a sender. Type 4 here expects a
                    // FamilyChatGroupEntity, and any other group class makes the cast throw.
                    GroupMessageSender groupMessageSender = null;
                    if (shareType == 4) {
                        FamilyChatGroupEntity familyChatGroupEntity = (FamilyChatGroupEntity) info.getChatGroup();
                        if (familyChatGroupEntity != null) {
                            groupMessageSender = IMManagerParty.instance().getExtChat().groupMessageSender(familyChatGroupEntity);
                        }
                    } else if (shareType == 3) {
                        VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) info.getChatGroup();
                        if (vipChatGroupEntity != null) {
                            groupMessageSender = IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity);
                        }
                    }
                    if (groupMessageSender != null) {
                        // The push text for group members is private_chat_invite_notice_content.
                        groupMessageSender.sendTextMessage(messageStr, privateChatUrl, multiLanguageString, activity.getString(R.string.private_chat_invite_notice_content));
                    }
                }
                // Fires even when no group sender was found and nothing was sent.
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(info);
                }
            }
        });
    }

    /**
     * Shares a ranking-shortcut grab room. It matches the popup path except that the room type is
     * always the Grab type.
     */
    @Override
    public void onRequestPartyFriendsNetworkRankingShortcutSendGrab(Activity activity, ShareContract.RobSingRankingShortcut robSingRankingShortcut, FriendsInfo model) {
        HashMap<String, String> map = new HashMap<>();
        map.put("roomId", robSingRankingShortcut.roomId);
        // playMode takes the shortcut's roomMode, the same value that goes into the grab message.
        map.put("playMode", robSingRankingShortcut.roomMode);
        buildShareToMap(model, map);
        onRequestNetwork(activity, map, "/api/grab/room/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                int type = model.getConversationType();
                if (type == 1) {
                    IMManagerParty imManagerParty = IMManagerParty.instance();
                    if (imManagerParty != null) {
                        //分享个人跳转链接部分
                        String privateChatUrl = new WebIntentCreator().buildPrivateChatRoomShareIntent("", robSingRankingShortcut.roomId, RoomConfig.RoomTypeEnum.Grab.type, "privateChatInvite", model.getUserId())
                                .generatePrivateChatRoomShareString();
                        // Unlike the popup path, this uses the local manager reference for the
                        // send.
                        imManagerParty.getExtChat().getMessageSender().sendGrab(privateChatUrl, robSingRankingShortcut.roomMode, robSingRankingShortcut.roomId, model);
                    }
                } else {
                    // Covers every type other than 1. Only 4 (cast to the family group) and 3
                    // (cast to the VIP group) produce a sender.
                    GroupMessageSender groupMessageSender = null;
                    if (type == 4) {
                        FamilyChatGroupEntity familyChatGroupEntity = (FamilyChatGroupEntity) model.getChatGroup();
                        if (familyChatGroupEntity != null) {
                            groupMessageSender =
                                    IMManagerParty.instance().getExtChat().groupMessageSender(familyChatGroupEntity);
                        }
                    } else if (type == 3) {
                        VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) model.getChatGroup();
                        if (vipChatGroupEntity != null) {
                            groupMessageSender =
                                    IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity);
                        }
                    }

                    if (groupMessageSender != null) {

                        //分享群组跳转链接部分
                        int shareFromUserId = groupMessageSender.getUserId();
                        // The group link carries the group sender's user id, not the recipient's.
                        String privateChatUrl = new WebIntentCreator().buildPrivateChatRoomShareIntent("", robSingRankingShortcut.roomId, RoomConfig.RoomTypeEnum.Grab.type, "privateChatInvite", shareFromUserId)
                                .generatePrivateChatRoomShareString();

                        groupMessageSender.sendGrab(privateChatUrl, robSingRankingShortcut.roomMode, robSingRankingShortcut.roomId);
                    }

                }
                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(model);
                }
            }
        });
    }


    /**
     * Shares a video ad. Only private targets (type 1) are accepted. Null arguments and group
     * targets return at once.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendVideoAd(Activity activity, ShareContract.VideoAd videoAd, FriendsInfo model) {
        IMManagerParty imManagerParty = IMManagerParty.instance();
        HashMap<String, String> map = new HashMap<>();
        if (videoAd == null || model == null || model.getConversationType() != 1) {
            return;
        }
        map.put("videoId", videoAd.videoId);
        // shareTo is fixed to partyFriend rather than filled by buildShareToMap, because only
        // type-1 targets get this far.
        map.put("shareTo", "partyFriend");
        // Posts to /api/advert/video/share. The message is built from the link, icon, title and
        // desc of the reply.
        onRequestNetwork(activity, map, "/api/advert/video/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // A null reply sends nothing and fires no callback.
                if (jsonObject == null) {
                    return;
                }
                String link = jsonObject.optString("link");
                String icon = jsonObject.optString("icon");
                String title = jsonObject.optString("title");
                String desc = jsonObject.optString("desc");
                // The manager captured when the method started decides whether to send. The
                // selection callback fires only inside this check.
                if (imManagerParty != null) {
                    IMManagerParty.instance().getExtChat().getMessageSender()
                            .sendVideoAd(title, icon, desc, link, model);
                    if (nIModelCallBack != null) {
                        nIModelCallBack.onChangeSelected(model);
                    }
                }
            }
        });
    }

    /**
     * Shares a shop item to a private chat. No server call is made, and group targets are ignored
     * without a callback.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendGoods(Activity activity, ShareContract.GoodsShare goodsShare, FriendsInfo model) {
        IMManagerParty imManagerParty = IMManagerParty.instance();
        if (goodsShare == null || imManagerParty == null || model == null) {
            return;
        }

        if (model.getConversationType() == 1) {
            // The title and picture come from the APP flavour channel, while price and like come
            // from the share object itself.
            ShareContract.ShareChannel shareChannel = goodsShare.getFlavourValue(OtherConfig.ShareType.APP);
            if (shareChannel != null) {
                IMManagerParty.instance().getExtChat().getMessageSender().sendGoodsShare(shareChannel.title, shareChannel.picture, goodsShare.price, goodsShare.like, model);
            }
            // Fires even when no APP channel exists and nothing was sent.
            if (nIModelCallBack != null) {
                nIModelCallBack.onChangeSelected(model);
            }
        }
    }

    /**
     * Sends a claws message straight away, with no server call.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendClaws(Activity activity, ShareContract.Claws claws, FriendsInfo model) {
        IMManagerParty imManagerParty = IMManagerParty.instance();
        if (model == null || claws == null || imManagerParty == null) {
            return;
        }
        if (model.getConversationType() == 1) {
            IMManagerParty.instance().getExtChat().getMessageSender()
                    .sendClaws(model, claws.text, claws.link, claws.style);
        } else {
            // Non-private targets send only when a chat group is present. The callback below fires
            // either way.
            AbsChatGroupEntity chatGroupEntity = model.getChatGroup();
            if (chatGroupEntity != null) {
                IMManagerParty.instance().getExtChat().groupMessageSender(chatGroupEntity).sendClaws(claws.text, claws.link, claws.style);
            }
        }
        if (nIModelCallBack != null) {
            nIModelCallBack.onChangeSelected(model);
        }
    }

    /**
     * Makes no request and sends no message. A private target with a callback set is handed to
     * onRequestPartyFriendsNetworkSendWish, and everything else is ignored.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendWish(Activity activity, ShareContract.Wish wish, FriendsInfo model) {
        if (model != null
                && model.getConversationType() == 1
                && nIModelCallBack != null) {
            nIModelCallBack.onRequestPartyFriendsNetworkSendWish(wish, model);
        }
    }

    /**
     * Gives a shop product to a private friend with a PUT to /api/gold/shop/give, showing the
     * default loading indicator. Group targets and a null model return at once.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendGive(Activity activity, ShareContract.Give give, FriendsInfo model) {
        if (model == null || model.getConversationType() != 1) {
            return;
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object t) {
                // Success is reported with the original give object and target, not with data from
                // the reply.
                if (nIModelCallBack != null) {
                    nIModelCallBack.onRequestPartyFriendsNetworkSendGive(give, model);
                }
            }

            @Override
            protected void onRequestFailed(int nRequestCode, String requestDesc) {
                if (nIModelCallBack != null) {
                    // Only the two codes registered with filterErrorCode are turned into tip
                    // callbacks. Any other failure reaches no callback here.
                    if (nRequestCode == 600053) {
                        nIModelCallBack.onRequestPartyFriendsNetworkErrorTips();
                    } else if (nRequestCode == 450003) { //金币不足
                        nIModelCallBack.onRequestPartyFriendsNetworkGoldCoinsErrorTips();
                    }
                }
            }
        })
                .interfaceName("/api/gold/shop/give")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(600053,
                        450003)
                .param("receiveUserId", String.valueOf(model.getUserId()));
        // receiveUserId is always sent, and productId only when a give object is present.
        if (null != give) {
            builder.param("productId", String.valueOf(give.productId));
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Shares an accompaniment track with a POST to /api/beats/share. It sends beatId, the
     * recipient's userId string and the share target.
     */
    @Override
    public void onRequestPartyFriendsAccompanyShare(Activity activity, ShareContract.ShareAccompany shareAccompany, FriendsInfo model) {
        if (null == model || null == shareAccompany) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        // The accompaniment id is turned into text. For example, 7 becomes "7".
        params.put("beatId", String.valueOf(shareAccompany.accompanyId));
        params.put("userId", model.getUserIdString());
        buildShareToMap(model, params);
        onRequestNetwork(activity, params, "/api/beats/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty iMManagerParty = IMManagerParty.instance();
                if (null != iMManagerParty) {
                    // Type 1 goes to private chat. Any other type goes to the group, and only when
                    // a chat group exists.
                    if (model.getConversationType() == 1) {
                        iMManagerParty.getExtChat().getMessageSender()
                                .sendAccompany(shareAccompany.accompanyId, shareAccompany.name, shareAccompany.singerName, shareAccompany.singerAvatar, model);
                    } else {
                        AbsChatGroupEntity chatGroupEntity = model.getChatGroup();
                        if (chatGroupEntity != null) {
                            iMManagerParty.getExtChat()
                                    .groupMessageSender(chatGroupEntity)
                                    .sendAccompany(shareAccompany.accompanyId, shareAccompany.name, shareAccompany.singerName, shareAccompany.singerAvatar);
                        }
                    }
                    // The callback is reached only when the IM manager is present at reply time.
                    if (nIModelCallBack != null) {
                        nIModelCallBack.onChangeSelected(model);
                    }
                }
            }
        });
    }

    /**
     * Shares a playlist with a POST to /api/user/playlist/share carrying playlistId and the target
     * fields.
     */
    @Override
    public void onRequestPartyFriendsAccompanyGroupShare(Activity activity, ShareContract.ShareAccompanyGroup shareAccompanyGroup, FriendsInfo model) {
        if (null == model || null == shareAccompanyGroup) {
            return;
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("playlistId", String.valueOf(shareAccompanyGroup.playlistId));
        buildShareToMap(model, params);
        onRequestNetwork(activity, params, "/api/user/playlist/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                IMManagerParty iMManagerParty = IMManagerParty.instance();
                if (null != iMManagerParty) {
                    // Type 1 goes private, type 4 goes through the family-group cast and type 3
                    // through the VIP cast. Other types send nothing but still reach the callback.
                    int type = model.getConversationType();
                    if (type == 1) {
                        iMManagerParty.getExtChat().getMessageSender()
                                .sendAccompanyGroup(shareAccompanyGroup.groupType, shareAccompanyGroup.playlistId, shareAccompanyGroup.name,
                                        shareAccompanyGroup.cover, shareAccompanyGroup.beatNum, shareAccompanyGroup.collectNum,
                                        shareAccompanyGroup.groupUserName, shareAccompanyGroup.groupUserAvatar, model);
                    } else if (type == 4) {
                        FamilyChatGroupEntity familyChatGroupEntity = (FamilyChatGroupEntity) model.getChatGroup();
                        if (familyChatGroupEntity != null) {
                            iMManagerParty.getExtChat().groupMessageSender(familyChatGroupEntity)
                                    .sendAccompanyGroup(shareAccompanyGroup.groupType, shareAccompanyGroup.playlistId, shareAccompanyGroup.name,
                                            shareAccompanyGroup.cover, shareAccompanyGroup.beatNum, shareAccompanyGroup.collectNum,
                                            shareAccompanyGroup.groupUserName, shareAccompanyGroup.groupUserAvatar);
                        }
                    } else if (type == 3) {
                        VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) model.getChatGroup();
                        if (vipChatGroupEntity != null) {
                            iMManagerParty.getExtChat().groupMessageSender(vipChatGroupEntity)
                                    .sendAccompanyGroup(shareAccompanyGroup.groupType, shareAccompanyGroup.playlistId, shareAccompanyGroup.name,
                                            shareAccompanyGroup.cover, shareAccompanyGroup.beatNum, shareAccompanyGroup.collectNum,
                                            shareAccompanyGroup.groupUserName, shareAccompanyGroup.groupUserAvatar);
                        }
                    }
                    if (nIModelCallBack != null) {
                        nIModelCallBack.onChangeSelected(model);
                    }
                }
            }
        });
    }

    /**
     * Sends a family image straight away with no server call. It returns early only for a null
     * target or a missing IM manager.
     */
    @Override
    public void onRequestPartyFamilyImageGroupShare(FragmentActivity activity, ShareContract.FamilyShareImage familyShareImage, FriendsInfo info) {
        IMManagerParty imManagerParty = IMManagerParty.instance();
        if (info == null || imManagerParty == null) {
            return;
        }
        // Type 1 goes private. Any other type goes to the group when one is present.
        if (info.getConversationType() == 1) {
            IMManagerParty.instance().getExtChat().getMessageSender().sendImage(familyShareImage, info);
        } else {
            AbsChatGroupEntity chatGroupEntity = info.getChatGroup();
            if (chatGroupEntity != null) {
                IMManagerParty.instance().getExtChat().groupMessageSender(chatGroupEntity).sendImage(familyShareImage);
            }
        }
        if (nIModelCallBack != null) {
            nIModelCallBack.onChangeSelected(info);
        }
        // This success toast appears after the send step even if a group target had no group and
        // nothing was sent.
        ToastUtils.showText(R.string.share_success);
    }

    /**
     * Invites a friend into a chat group with a POST to /v2/api/group/chat/invite. The friend is
     * sent by getId(), not getUserId().
     */
    @Override
    public void onRequestPartyChatGroupInvite(FragmentActivity activity, ShareContract.ChatGroup chatGroup, FriendsInfo friendsInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(chatGroup.groupId));
        map.put("userId", String.valueOf(friendsInfo.getId()));
        onRequestNetwork(activity, map, "/v2/api/group/chat/invite", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                // The invite message needs the server's inviteId. Without that field, no message,
                // callback or toast follows.
                if (jsonObject.has("inviteId")) {
                    String inviteId = jsonObject.optString("inviteId");
                    IMManagerParty imManagerParty = IMManagerParty.instance();
                    if (imManagerParty != null) {
                        // The message carries the group's id, name and cover, together with the
                        // server-issued invite id.
                        imManagerParty.getExtChat().getMessageSender().sendGroupInvite(friendsInfo, chatGroup.groupId, chatGroup.groupName, chatGroup.groupCover, inviteId);
                        if (nIModelCallBack != null) {
                            nIModelCallBack.onChangeSelected(friendsInfo);
                        }
                        ToastUtils.showText(R.string.private_chat_invitation_send_hint);
                    }
                }
            }
        });
    }

    /**
     * Shares a draw-and-guess gallery. shareTo is always partyFriend and the userId comes from the
     * argument, while the IM message is still routed by the target's type.
     */
    @Override
    public void onRequestSendGuessDrawArtworkShare(FragmentActivity activity, FriendsInfo info, String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("shareTo", "partyFriend");
        map.put("userId", userId);
        onRequestNetwork(activity, map, "/v3/api/drawguess/gallery/share", HttpMethodEnum.POST, new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                // All four message fields come from the reply. Missing ones become empty strings.
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String shareContent = jsonObject.optString("shareContent");
                String openAppLink = jsonObject.optString("openAppLink");
                // Routing is 4 to any group, 3 to the VIP cast and 1 to private chat. Other types
                // send nothing but still reach the callback.
                int type = info.getConversationType();
                if (type == 4) {
                    AbsChatGroupEntity groupEntity = info.getChatGroup();
                    if (groupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(groupEntity).
                                sendGuessDrawArtwork(shareUrl, shareTitle, shareContent, openAppLink);
                    }
                } else if (type == 3) {
                    VIPChatGroupEntity vipChatGroupEntity = (VIPChatGroupEntity) info.getChatGroup();
                    if (vipChatGroupEntity != null) {
                        IMManagerParty.instance().getExtChat().groupMessageSender(vipChatGroupEntity).
                                sendGuessDrawArtwork(shareUrl, shareTitle, shareContent, openAppLink);
                    }
                } else if (type == 1) {
                    IMManagerParty.instance().getExtChat().getMessageSender().sendGuessDrawArtwork(shareUrl, shareTitle, shareContent, openAppLink, info);
                }

                if (nIModelCallBack != null) {
                    nIModelCallBack.onChangeSelected(info);
                }
            }
        });
    }

    /**
     * A short form used by most share paths. A null host makes the request go to the default API
     * host.
     */
    private void onRequestNetwork(final Activity nActivity,
                                  final HashMap<String, String> map,
                                  final String interfaceName,
                                  HttpMethodEnum httpMethodEnum,
                                  final HttpRequestBuilder.IHttpRequestSuccessListener listener) {
        onRequestNetwork(nActivity, map, interfaceName, httpMethodEnum, listener, null);
    }

    /**
     * Runs every share request with error toasts on and the default loading indicator. An empty or
     * null host falls back to ServerConfig.getSerAPI(), so only the claw-doll path reaches another
     * server. The listener may be null, as with the chorus invitation, and then the reply is
     * ignored.
     */
    private void onRequestNetwork(final Activity nActivity,
                                  final HashMap<String, String> map,
                                  final String interfaceName,
                                  HttpMethodEnum httpMethodEnum,
                                  final HttpRequestBuilder.IHttpRequestSuccessListener listener,
                                  String host) {
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(nActivity);
        // The whole parameter map is attached at once and the request executes at once. Callers
        // must fill the map before calling.
        httpRequestBuilder.httpRequestSuccessListener(listener)
                .isShowToast(true)
                .interfaceName(interfaceName)
                .httpMethodEnum(httpMethodEnum)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .host(TextUtils.isEmpty(host) ? ServerConfig.getSerAPI() : host)
                .param(map).build().execute();
    }
}
