/*
 * Drives a friend-picker screen that sends one kind of payload to a chosen friend, where the kind
 * is set by the integer "from" extra of the launching intent. onIViewReceivedIntent stores that
 * code in shareOrigin, keeps the matching "info" payload in a single field and picks the button
 * labels. onIViewCreated then styles the header from the same code. Friend pages are requested
 * through the model, whose results arrive through the IModelCallBack methods this class
 * implements, and inviteFriends routes a picked friend to the model request for that code. The
 * search screen is opened with the same extras, and its OK result is passed on to this screen's
 * caller.
 */
package com.pelnoren.chunk.controller.activity.share.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.chat.give.GiveDialog;
import com.pelnoren.chunk.controller.activity.chat.wish.WishDialog;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the presenter and the model's callback target; the link between them is made by
 * mModel.setModelCallBack(this) at the end of onIViewReceivedIntent.
 */
public class ShareInvitePresenter extends ShareInviteContract.IPresenter implements ShareInviteContract.IModelCallBack {

    /**
     * Payload holders, one per share code; onIViewReceivedIntent fills at most one of them and the
     * rest stay null, so every later switch reads only the field that matches shareOrigin.
     */
    private ShareContract.ShareRoom room;
    private ShareContract.Party party;
    private ShareContract.Mood mood;
    private ShareContract.Wish wish;
    private ShareContract.Give give;
    private ShareContract.RedEnvelop redEnvelop;
    private ShareContract.RobSingRankingPopup robSingRankingPopup;
    private ShareContract.RobSingRankingShortcut robSingRankingShortcut;
    private ShareContract.Claws claws;
    private ShareContract.ShareAccompany shareAccompany;
    private ShareContract.ShareAccompanyGroup shareAccompanyGroup;
    private ShareContract.VideoAd videoAd;
    private ShareContract.WebShare webShare;
    /**
     * Plain string payload used only for code 30, carried under its own "artworkCuratorId" extra
     * rather than "info".
     */
    private String artworkCuratorId;
    private ShareContract.GoodsShare goodsShare;
    private ShareContract.FamilyShareImage familyShareImage;
    private ShareContract.MoodSpecial moodSpecial;
    private ShareContract.ClawDollPrimitive clawDollPrimitive;
    private ShareContract.ChatGroup chatGroup;
    private ShareContract.GuessShare guessShare;

    /**
     * Request code for the search activity; handleActivityResult relays only results that carry
     * it.
     */
    private final int OPEN_CODE = 0x123;

    /**
     * Set to -1 when the "from" extra is missing; -1 matches no case in any switch here, so the
     * default title is shown and inviteFriends sends nothing.
     */
    private int shareOrigin;
    /**
     * String resource ids for a friend's button in its two states, handed to the view in
     * onIViewCreated; these defaults stay for codes whose case does not replace them.
     */
    private int unselected = R.string.yet_share;
    private int selected = R.string.share;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isSavedInstanceState, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isSavedInstanceState, savedInstanceState);
        if (intent != null) {
            shareOrigin = intent.getIntExtra("from", -1);

            // Each case reads the payload under the key the launcher used and, for some codes,
            // swaps in other button labels; codes 19 and 20 share one payload type and one field.
            switch (shareOrigin) {
                case 0:
                    room = intent.getParcelableExtra("info");
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    break;
                case 11:
                    videoAd = intent.getParcelableExtra("info");
                    break;
                case 9:
                    mood = intent.getParcelableExtra("info");
                    break;
                case 4:
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    party = intent.getParcelableExtra("info");
                    break;
                case 1000:
                    wish = intent.getParcelableExtra("info");
                    unselected = R.string.wish_text;
                    selected = R.string.wish_text;
                    break;
                case 1001:
                    give = intent.getParcelableExtra("info");
                    unselected = R.string.give_text;
                    selected = R.string.give_text;
                    break;
                case 1002:
                    redEnvelop = intent.getParcelableExtra("info");
                    unselected = R.string.choice;
                    selected = R.string.choice;
                    break;
                case 7:
                    robSingRankingPopup = intent.getParcelableExtra("info");
                    break;
                case 6:
                    // Code 6 carries no parcelable, so the shortcut object is built here from two
                    // string extras; openShareInviteSearchActivity splits it back into the same
                    // two extras.
                    robSingRankingShortcut = new ShareContract.RobSingRankingShortcut();
                    robSingRankingShortcut.roomMode = intent.getStringExtra("roomMode");
                    robSingRankingShortcut.roomId = intent.getStringExtra("roomId");
                    break;
                case 13:
                    claws = intent.getParcelableExtra("info");
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    break;
                case 14:
                    webShare = intent.getParcelableExtra("info");
                    break;
                case 19:
                case 20:
                    shareAccompany = intent.getParcelableExtra("info");
                    unselected = R.string.yet_share;
                    selected = R.string.share;
                    break;
                case 21:
                    shareAccompanyGroup = intent.getParcelableExtra("info");
                    unselected = R.string.yet_share;
                    selected = R.string.share;
                    break;
                case 30:
                    artworkCuratorId = intent.getStringExtra("artworkCuratorId");
                    unselected = R.string.yet_share;
                    selected = R.string.share;
                    break;
                case 17:
                    clawDollPrimitive = intent.getParcelableExtra("info");
                    unselected = R.string.yet_share;
                    selected = R.string.share;
                    break;
                case 26:
                    chatGroup = intent.getParcelableExtra("info");
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    break;
                case 24:
                    familyShareImage = intent.getParcelableExtra("info");
                    unselected = R.string.yet_share;
                    selected = R.string.share;
                    break;
                case 15:
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    guessShare = intent.getParcelableExtra("info");
                    break;
                case 12:
                    goodsShare = intent.getParcelableExtra("info");
                    break;
                case 18:
                    unselected = R.string.private_chat_invitation_already_btn_text;
                    selected = R.string.private_chat_invitation_btn_text;
                    moodSpecial = intent.getParcelableExtra("info");
                    break;
                default:
                    break;
            }
        }

        // Runs whether or not an intent arrived, so model callbacks reach this presenter in every
        // case.
        mModel.setModelCallBack(this);
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Header style depends only on shareOrigin; codes 1000 to 1002 also switch the empty view
        // to the white style, and any code not listed falls to the invitation title.
        switch (shareOrigin) {
            case 6:
            case 7:
                mView.setDarkBackgroundTopView();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 19:
            case 20:
            case 21:
            case 24:
                mView.setWhiteBackgroundTopView(R.string.share_friend_invite_text);
                break;
            case 1001:
                mView.setWhiteBackgroundTopView(R.string.please_select_gift_object);
                mView.setWhiteBackgroundEmptyView();
                break;
            case 1000:
                mView.setWhiteBackgroundTopView(R.string.please_select_wish_object);
                mView.setWhiteBackgroundEmptyView();
                break;
            case 1002:
                mView.setWhiteBackgroundTopView(R.string.room_compere_red_select_designated_followers);
                mView.setWhiteBackgroundEmptyView();
                break;
            default:
                mView.setWhiteBackgroundTopView(R.string.private_chat_invitation_title);
                break;
        }
        if (shareOrigin == 1000) {
            mView.showRightTextView(R.string.wish_text);
        }
        // Hands over the label ids chosen in onIViewReceivedIntent, or the field defaults when
        // that method set none.
        mView.onSelectText(unselected, selected);
    }


    @Override
    public void requestInviteFriend(int page) {
        // Codes 1000, 1001 and 1002 load friends through the V2 model request; every other code,
        // including -1, uses the first request. The page number is passed through unchanged.
        if (shareOrigin != 1001 && shareOrigin != 1000 && shareOrigin != 1002) {
            mModel.requestInviteFriend(mView.onProvideViewInstance(), page);
        } else {
            mModel.requestInviteFriendV2(mView.onProvideViewInstance(), page);
        }
    }

    @Override
    public void requestInviteFriend(String keywords, int page) {
        // Keyword search follows the same split by code as the paged request above.
        if (shareOrigin != 1001 && shareOrigin != 1000 && shareOrigin != 1002) {
            mModel.requestInviteFriend(mView.onProvideViewInstance(), keywords, page);
        } else {
            mModel.requestInviteFriendV2(mView.onProvideViewInstance(), keywords, page);
        }
    }

    @Override
    public int getShareOrigin() {
        return shareOrigin;
    }

    /**
     * Model callback for a loaded page; mView is cast to the contract's IView to reach this
     * method, so the view object must implement that interface.
     */
    @Override
    public void requestInviteFriendSucceed(int page, ArrayList<FriendsInfo> result) {
        ((ShareInviteContract.IView) mView).requestInviteFriendSucceed(page, result);
    }

    /**
     * Failures go to the view with the same page number, so it can tell which page did not load.
     */
    @Override
    public void requestInviteFriendFailed(int page, String failedMessage) {
        mView.requestInviteFriendFailed(page, failedMessage);
    }

    @Override
    public void onChangeSelected(FriendsInfo friend) {
        mView.onUpdateSelected(friend);
    }

    @Override
    public void onRequestPartyFriendsNetworkSendWish(ShareContract.Wish wish, FriendsInfo friend) {
        // Wish counter is reset on a new day, otherwise capped by the gold shop's max wish count
        JSONObject obj = getJson();
        // Null means no counter record was stored yet or the stored text failed to parse; both
        // cases take the else branch and start a fresh count of 1.
        if (obj != null) {
            // The stored time marks when the current count began; increments below rewrite it
            // unchanged, so the window is tied to the first counted wish, not the latest one.
            long time = obj.optLong("time");
            if (!TimeFormat.formatJudgeWhetherDayOrNot(time)) {
                // Starts a new record at the server-based local time with index 1, which counts
                // the wish about to be shown.
                toJson(TimeFormat.getServerTimeMillisByLocal(), 1);
                WishDialog.show(mView.onProvideViewInstance(), friend, wish);
            } else {
                // index is the number of wishes already shown in the current window; optInt gives
                // 0 if the key is missing.
                int index = obj.optInt("index");
                // Fallback cap used when no package info or gold shop is available; otherwise the
                // gold shop's value replaces it, whatever its size.
                int maxNum = 10;
                PackageInfo info = BaseUserConfig.ins().getPackageInfo();
                if (info != null) {
                    GoldShop goldShop = info.getGoldShop();
                    if (goldShop != null) {
                        maxNum = goldShop.getMaxWishNum();
                    }
                }

                // Example with a cap of 10: a stored index of 9 passes, is saved as 10 and the
                // dialog opens; on the next call 10 is not below 10, so only the limit toast
                // appears.
                if (index < maxNum) {
                    toJson(time, index + 1);
                    WishDialog.show(mView.onProvideViewInstance(), friend, wish);
                } else {
                    ToastUtils.showText(R.string.wish_make_upper_limit);
                }
            }
        } else {
            toJson(TimeFormat.getServerTimeMillisByLocal(), 1);
            WishDialog.show(mView.onProvideViewInstance(), friend, wish);
        }
    }

    /**
     * Reads the wish counter record from helper storage under "gold_shop_share_index". It returns
     * null both when nothing is stored and when the text is not valid JSON, since the parse error
     * is dropped.
     */
    public JSONObject getJson() {
        JSONObject json = null;
        String string = HelperUtils.getHelperInstance().getSValue("gold_shop_share_index", null);
        if (string != null) {
            try {
                json = new JSONObject(string);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Replaces the whole counter record with the given time and index. Any exception is swallowed,
     * and the callers open the wish dialog regardless of whether the write succeeded.
     */
    public void toJson(long time, int index) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("time", time);
            obj.put("index", index);
            HelperUtils.getHelperInstance().setValue("gold_shop_share_index", obj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * No counter or limit applies here, unlike the wish path; the give dialog opens straight away
     * for the picked friend.
     */
    @Override
    public void onRequestPartyFriendsNetworkSendGive(ShareContract.Give give, FriendsInfo friend) {
        GiveDialog.show(mView.onProvideViewInstance(), friend, give);
    }

    /**
     * Shows the toast only while the view still provides an activity; otherwise the tip is
     * dropped.
     */
    @Override
    public void onRequestPartyFriendsNetworkErrorTips() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null) {
            ToastUtils.showText(activity.getString(R.string.party_already_has_dress));
        }
    }

    @Override
    public void onRequestPartyFriendsNetworkGoldCoinsErrorTips() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null) {
            // Cancelable dialog whose confirm action opens the account screen and whose cancel
            // button has no action attached.
            DialogHint.make(DialogConfig.Type.Cancelable, activity, activity.getString(R.string.gift_box_need_recharge), R.string.common_recharge, () -> {
                try {
                    // Looks up the topmost activity at click time instead of using the captured
                    // one, and skips it when it is finishing; any exception while opening is
                    // ignored.
                    Activity activity1 = ActivityStack.getTop();
                    if (activity1 != null && !activity1.isFinishing()) {
                        UserAccountActivity.Companion.open(activity1, 1, null);
                    }
                } catch (Exception ignored) {
                }
            }, R.string.cancel, null).show();
        }
    }

    /**
     * The red envelope path ends here by returning the picked friend under "info" with RESULT_OK
     * through the view's finish handling, so the result goes back to the screen that started this
     * one.
     */
    @Override
    public void onRevertPartyFriendsNetworkSendRedEnvelop(FriendsInfo friendsInfo) {
        Intent intent = new Intent();
        intent.putExtra("info", friendsInfo);
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
    }

    @Override
    public void inviteFriends(FriendsInfo friend) {
        // A null friend is ignored before any request is made.
        if (friend == null) {
            return;
        }
        // Each code calls the model method for its own payload field, passing the current activity
        // first; code 30 passes its string id after the friend, and codes with no case do nothing.
        switch (shareOrigin) {
            case 0:
                mModel.onRequestPartyFriendsNetworkRoomSendGrab(mView.onProvideViewInstance(), room, friend);
                break;
            case 4:
                mModel.onRequestPartyFriendsNetworkSendInvitation(mView.onProvideViewInstance(), party, friend);
                break;
            case 9:
                mModel.onRequestPartyFriendsNetworkSendMood(mView.onProvideViewInstance(), mood, friend);
                break;
            case 1000:
                mModel.onRequestPartyFriendsNetworkSendWish(mView.onProvideViewInstance(), wish, friend);
                break;
            case 1001:
                mModel.onRequestPartyFriendsNetworkSendGive(mView.onProvideViewInstance(), give, friend);
                break;
            case 1002:
                mModel.onRequestPartyFriendsNetworkSendRedEnvelop(mView.onProvideViewInstance(), redEnvelop, friend);
                break;
            case 7:
                mModel.onRequestPartyFriendsNetworkRankingPopupSendGrab(mView.onProvideViewInstance(), robSingRankingPopup, friend);
                break;
            case 6:
                mModel.onRequestPartyFriendsNetworkRankingShortcutSendGrab(mView.onProvideViewInstance(), robSingRankingShortcut, friend);
                break;
            case 13:
                mModel.onRequestPartyFriendsNetworkSendClaws(mView.onProvideViewInstance(), claws, friend);
                break;
            case 14:
                mModel.onRequestPartyFriendsNetworkSendWebShare(mView.onProvideViewInstance(), webShare, friend);
                break;
            case 19:
            case 20:
                mModel.onRequestPartyFriendsAccompanyShare(mView.onProvideViewInstance(), shareAccompany, friend);
                break;
            case 21:
                mModel.onRequestPartyFriendsAccompanyGroupShare(mView.onProvideViewInstance(), shareAccompanyGroup, friend);
                break;
            case 30:
                mModel.onRequestSendGuessDrawArtworkShare(mView.onProvideViewInstance(), friend, artworkCuratorId);
                break;
            case 11:
                mModel.onRequestPartyFriendsNetworkSendVideoAd(mView.onProvideViewInstance(), videoAd, friend);
                break;
            case 12:
                mModel.onRequestPartyFriendsNetworkSendGoods(mView.onProvideViewInstance(), goodsShare, friend);
                break;
            case 24:
                mModel.onRequestPartyFamilyImageGroupShare(mView.onProvideViewInstance(), familyShareImage, friend);
                break;
            case 17:
                mModel.onRequestPartyFriendsNetworkSendClawDollPrimitive(mView.onProvideViewInstance(), clawDollPrimitive, friend);
                break;
            case 26:
                mModel.onRequestPartyChatGroupInvite(mView.onProvideViewInstance(), chatGroup, friend);
                break;
            case 18:
                mModel.onRequestPartyFriendsNetworkSendMoodSpecial(mView.onProvideViewInstance(), moodSpecial, friend);
                break;
            case 15:
                mModel.onRequestPartyFriendsNetworkSendGuessShare(mView.onProvideViewInstance(), guessShare, friend);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        super.handleActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the search screen is relayed; its intent goes unchanged to
        // onReceivedFinishInstructions, the same route the red envelope pick takes.
        if (requestCode == OPEN_CODE && resultCode == Activity.RESULT_OK) {
            mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void openShareInviteSearchActivity() {
        // The activity from the view is used both as the intent's context and to start the search,
        // so it is needed here.
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, ShareInviteSearchActivity.class);
        // Repacks the code and payload under the same keys and layout that onIViewReceivedIntent
        // reads, so the search screen gets the intent form this screen received.
        intent.putExtra("from", shareOrigin);
        switch (shareOrigin) {
            case 0:
                intent.putExtra("info", room);
                break;
            case 4:
                intent.putExtra("info", party);
                break;
            case 9:
                intent.putExtra("info", mood);
                break;
            case 1000:
                intent.putExtra("info", wish);
                break;
            case 1001:
                intent.putExtra("info", give);
                break;
            case 1002:
                intent.putExtra("info", redEnvelop);
                break;
            case 7:
                intent.putExtra("info", robSingRankingPopup);
                break;
            case 6:
                // Code 6 is split back into its two string extras instead of one "info"
                // parcelable.
                intent.putExtra("roomMode", robSingRankingShortcut.roomMode);
                intent.putExtra("roomId", robSingRankingShortcut.roomId);
                break;
            case 13:
                intent.putExtra("info", claws);
                break;
            case 14:
                intent.putExtra("info", webShare);
                break;
            case 19:
            case 20:
                intent.putExtra("info", shareAccompany);
                break;
            case 21:
                intent.putExtra("info", shareAccompanyGroup);
                break;
            case 30:
                // Code 30 again uses its own key, matching where onIViewReceivedIntent read it.
                intent.putExtra("artworkCuratorId", artworkCuratorId);
                break;
            case 11:
                intent.putExtra("info", videoAd);
                break;
            case 12:
                intent.putExtra("info", goodsShare);
                break;
            case 24:
                intent.putExtra("info", familyShareImage);
                break;
            case 17:
                intent.putExtra("info", clawDollPrimitive);
                break;
            case 26:
                intent.putExtra("info", chatGroup);
                break;
            case 18:
                intent.putExtra("info", moodSpecial);
                break;
            case 15:
                intent.putExtra("info", guessShare);
                break;
            default:
                break;
        }
        // Started for a result with OPEN_CODE so that handleActivityResult can pick out the reply.
        activity.startActivityForResult(intent, OPEN_CODE);
    }
}
