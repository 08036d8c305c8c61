/*
 * Declares the MVP contract of the share-invite screen: the view methods the activity implements,
 * the presenter operations it calls, the model requests, and the callback for model results.
 * IModel gets an IModelCallBack through setModelCallBack. Several callback methods mirror view
 * methods, such as requestInviteFriendSucceed and requestInviteFriendFailed, so the same offset
 * and list can be passed on to the screen.
 */
package com.pelnoren.chunk.controller.activity.share.invite;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.model.user.social.FriendsInfo;

import java.util.ArrayList;

public interface ShareInviteContract {
    /**
     * Screen side, typed with FragmentActivity as its context; the invite activity is its
     * implementation.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * 请求可邀请好友列表失败
         */
        void requestInviteFriendFailed(int offset,String msg);
        /**
         * 请求可邀请好友列表成功
         */
        void requestInviteFriendSucceed(int offset,ArrayList<FriendsInfo> mFriendsInfos);

        void setWhiteBackgroundEmptyView();

        /**
         * The activity passes this value to the top bar as its title resource.
         */
        void setWhiteBackgroundTopView(int rightRes);

        void setDarkBackgroundTopView();

        void onUpdateSelected(FriendsInfo info);

        /**
         * The activity forwards both values unchanged to both of its adapters.
         */
        void onSelectText(int count, int size);

        /**
         * The activity ignores size and only makes its top-right view visible.
         */
        void showRightTextView(int size);
    }

    /**
     * An abstract class rather than an interface, so it can extend the base presenter type with
     * both contract types bound.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<ShareInviteContract.IView, ShareInviteContract.IModel> {

        /**
         * 从指定位置开始请求好友列表
         */
        public abstract void requestInviteFriend(int curPage);

        /**
         * 通过搜索的方式请求更多的朋友
         */
        public abstract void requestInviteFriend(String s,int offset);

        /**
         * 分享给指定用户
         */
        public abstract void inviteFriends(FriendsInfo info);

        public abstract void openShareInviteSearchActivity();

        /**
         * The activity compares this value with 1000, 1001 and 26 to decide whether group chats
         * are left out of the recent tab.
         */
        public abstract int getShareOrigin();
    }

    /**
     * Request side of the contract. Most send methods take the calling activity, one ShareContract
     * payload and the target FriendsInfo; the guess-draw share takes a title string instead of a
     * payload.
     */
    interface IModel extends MVPFrameContract.IModel {

        /**
         * Registers the receiver for this model's results; it must be set before requests if their
         * outcome is to reach anyone.
         */
        void setModelCallBack(IModelCallBack modelCallBack);

        /**
         * 猜游戏
         */
        void onRequestPartyFriendsNetworkSendGuessShare(Activity activity,ShareContract.GuessShare guessShare, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendInvitation(Activity activity,ShareContract.Party socialCommand, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendMood(Activity activity,ShareContract.Mood mood, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendMoodSpecial(Activity activity,ShareContract.MoodSpecial moodSpecial, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendGive(final Activity activity,ShareContract.Give give, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendClaws(final Activity activity,ShareContract.Claws claws, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendGoods(final Activity activity, ShareContract.GoodsShare goods, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendRedEnvelop(Activity context,ShareContract.RedEnvelop obj, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendClawDollPrimitive(Activity activity,ShareContract.ClawDollPrimitive clawDollPrimitive,FriendsInfo info);

        void onRequestPartyFriendsNetworkSendVideoAd(Activity activity, ShareContract.VideoAd videoAd, FriendsInfo info);

        void onRequestPartyFriendsAccompanyGroupShare(Activity activity,ShareContract.ShareAccompanyGroup shareAccompany, FriendsInfo info);

        void onRequestPartyFriendsAccompanyShare(Activity activity,ShareContract.ShareAccompany shareAccompany, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendWebShare(Activity context,ShareContract.WebShare obj, FriendsInfo info);

        void onRequestPartyFriendsNetworkRoomSendGrab(Activity activity, ShareContract.ShareRoom shareRoom, FriendsInfo info);

        void onRequestPartyFriendsNetworkRankingShortcutSendGrab(Activity activity,ShareContract.RobSingRankingShortcut shortcut, FriendsInfo info);

        void onRequestPartyFriendsNetworkRankingPopupSendGrab(Activity activity,ShareContract.RobSingRankingPopup popup, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendWish(final Activity context,ShareContract.Wish wish, FriendsInfo info);

        void onRequestPartyChatGroupInvite(FragmentActivity activity, ShareContract.ChatGroup chatGroup, FriendsInfo info);

        /**
         * Requests one page of invitable friends from an offset, with a text-filtered variant
         * below. The activity always uses its current item count as the offset.
         */
        void requestInviteFriend(Activity activity, int offset);

        void requestInviteFriend(Activity activity, String text, int offset);


        void onRequestSendGuessDrawArtworkShare(FragmentActivity activity, FriendsInfo info, String title);

        /**
         * V2 requests take the same arguments as the two requestInviteFriend methods above.
         */
        void requestInviteFriendV2(Activity activity, int offset);

        void requestInviteFriendV2(Activity activity, String text, int offset);

        void onRequestPartyFamilyImageGroupShare(FragmentActivity activity, ShareContract.FamilyShareImage shareImage, FriendsInfo info);
    }

    /**
     * Model-to-presenter callback covering coin and network error tips, gift and wish sends, the
     * friends page results, red-envelope revert and selection changes.
     */
    interface IModelCallBack{

        /**
         * 请求失败时的金币错误提示
         */
        void onRequestPartyFriendsNetworkGoldCoinsErrorTips();

        void onRequestPartyFriendsNetworkSendGive(ShareContract.Give give, FriendsInfo info);

        void onRequestPartyFriendsNetworkSendWish(ShareContract.Wish wish, FriendsInfo info);

        /**
         * 请求失败时的网络错误提示
         */
        void onRequestPartyFriendsNetworkErrorTips();

        /**
         * data carries the request offset; the activity's matching view method replaces the list
         * when it is 0 and appends otherwise.
         */
        void requestInviteFriendSucceed(final int data, final ArrayList<FriendsInfo> list);

        /**
         * On the view side, the activity ignores both values and decides its state only from how
         * many items are already shown.
         */
        void requestInviteFriendFailed(final int resCode, final String resMsg);

        void onRevertPartyFriendsNetworkSendRedEnvelop(FriendsInfo info);

        void onChangeSelected(FriendsInfo info);
    }

}
