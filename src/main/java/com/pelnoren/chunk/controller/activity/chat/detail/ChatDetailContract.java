/*
 * Declares the MVP contract for the chat detail screen: an abstract presenter, a model interface
 * and a view interface. The presenter takes UI events and calls into the model. The model reports
 * back through its subscriber and callback interfaces, and the view receives onReceived
 * instructions. There is no behavior here. Every implementation must match these signatures, so
 * changing one forces changes in the presenter, model and view classes alike.
 */
package com.pelnoren.chunk.controller.activity.chat.detail;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.cp.CpInviteCardDialog;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.chat.detail.ConversationMessagesResponseEntity;
import com.pelnoren.chunk.model.cp.CoupleData;
import com.pelnoren.chunk.model.cp.CoupleInviteCardInfo;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;

import java.util.List;
import java.util.Map;

public interface ChatDetailContract {

    /**
     * Bound to IView and IModel through MVPFrameContract's generic presenter, so subclasses get
     * that base's wiring and must implement every abstract method below.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        /**
         * The Map<String, Boolean> result matches the String[] launcher from
         * IView.onProvideActivityResultLauncher; this is the shape of AndroidX's
         * multiple-permission contract, so the two must stay paired.
         */
        public abstract ActivityResultCallback<Map<String, Boolean>> onProvideActivityResultCallback();

        public abstract void loadMessages();

        public abstract void loadMoreMessages();

        public abstract void saveTextWithoutNotifyView(String text);

        public abstract void sendSavedText();

        public abstract void requestOpenCamera();

        public abstract void requestSendPicture();

        /**
         * The send flag lets one entry point handle both calls that send the sticker and calls
         * that do not.
         */
        public abstract void sendStickerMessage(TextureInfo texture, int playTime, boolean send);

        public abstract void processStickerBuyVipClicked();

        /**
         * Identifies the duel by both a numeric duelId and a gid string, together with the new
         * status and a play time.
         */
        public abstract void updateSingerDuelInviteStatus(long duelId, String gid, int status, int playTime);

        public abstract void onItemClickedOpenUserHomePage(BaseUserEntity targetUser);

        public abstract void openCpHouse();

        public abstract void tryShareMood();

        public abstract void onMessageClicked(View view, PrivateAbstractMessage message);

        public abstract void onMessageLongClicked(PrivateAbstractMessage message);

        public abstract boolean queryMessageIsSending(PrivateAbstractMessage message);

        public abstract void onMessageResendClicked(PrivateAbstractMessage message);

        public abstract void onWebUrlClicked(String url);

        public abstract void updateMessageReadStatus(PrivateAbstractMessage message);

        public abstract void openMore();

        public abstract void openGiftPanel();

        public abstract void openSelfUserPanel();

        public abstract void openTargetUserInformation();

        public abstract void openTargetUserHomePage();

        /**
         * Overloaded: this form takes no argument, while the next takes an explicit
         * BaseUserEntity.
         */
        public abstract void openTargetUserPanel();

        public abstract void openTargetUserPanel(BaseUserEntity targetUser);

        public abstract boolean shouldShowImmersiveHint(BaseUserEntity targetUser);

        public abstract void addAttention();

        public abstract void buyVip();

        public abstract void sendMoodShareMessage(BaseMoodInfo moodInfo, boolean shouldAppendSavedText);
    }

    interface IModel extends MVPFrameContract.IModel {
        /**
         * Registered through subscribe, which returns a Subscription the caller keeps.
         * Relationship results are split into separate methods by outcome, and each one receives
         * the relationship int.
         */
        interface ChatDetailModelSubscriber {
            void updateTargetUser(BaseUserEntity targetUser);

            void onRequestAddAttentionSucceed(BaseUserEntity targetUser, int relation);

            void onRequestCanChatLevelAndSendCharmSucceed(int chatLv, int charmValue, int lvChatCount);

            void onRequestRelationshipSucceedNone(int relationship);

            void onRequestRelationshipSucceedInOwnBlacklist(int relationship);

            void onRequestRelationshipSucceedBeBlacklist(int relationship);

            void onRequestRelationshipSucceed(int relationship, BaseUserEntity targetUser, int isMineRoom);

            void onRequestRelationshipFailed(int relationship, int responseCode, String response);

            void onRequestUserPedantSucceed(int userId, String pedantString);

            void onReceivedIsOnline(int isOnline);

            void onFamilyNoticeSuccess(Boolean isNotice);

            void onFamilyNoticeSuccessFailed(int responseCode, String responseMessage);

            void onFamilyNoticeChangeSuccess();
        }

        /**
         * Success comes in main-thread and worker-thread variants. Every method carries the same
         * messagesSize and earliestMessageTime as the request, so a handler can tell which request
         * a result answers.
         */
        interface ConversationMessagesCallback {
            void onRequestSucceedMainThread(int messagesSize, long earliestMessageTime, ConversationMessagesResponseEntity responseEntity);

            void onRequestSucceedWorkerThread(int messagesSize, long earliestMessageTime, ConversationMessagesResponseEntity responseEntity);

            void onRequestFailed(int messagesSize, long earliestMessageTime, int responseCode, String responseMessage);
        }

        /**
         * Both results carry the giftId, so replies to requests for different gifts can be told
         * apart.
         */
        interface RequestGiftUrlCallback {
            void onGiftUrlRequestSuccess(String giftId, String giftUrl);

            void onGiftUrlRequestFailed(String giftId, int responseCode, String responseMessage);
        }

        Subscription subscribe(ChatDetailModelSubscriber modelSubscriber);

        String provideInitialMessageText();

        int provideFirstUnreadMessageId();

        long provideOldestMessageSendTime();

        /**
         * Trusted messages are held apart from untrusted ones. appendNewTrustedMessage reports a
         * boolean result, and the newMessage flag separates new arrivals from others.
         */
        List<PrivateAbstractMessage> provideTrustedMessages();

        int provideOldestTrustedMessageTrustType();

        String provideSavedText();

        boolean appendNewTrustedMessage(PrivateAbstractMessage trustedMessage, boolean newMessage);

        /**
         * The parameter names tie local messages to the untrusted set and server messages to the
         * trusted set. dropUntrustedMessages clears only the untrusted set.
         */
        void appendOldUntrustedLocalMessages(List<PrivateAbstractMessage> localMessages);

        void dropUntrustedMessages();

        void appendOldTrustedMessages(List<PrivateAbstractMessage> serverMessages);

        void requestConversationMessages(Context context, int messagesSize, long earliestMessageTime, ConversationMessagesCallback callback);

        void requestGiftUrl(Context context, String giftId, RequestGiftUrlCallback callback);

        /**
         * Each save method here pairs with a provide getter above: initial text, first unread id,
         * saved text and trusted messages.
         */
        void saveInitialMessageText(String initialMessageText);

        void saveFirstUnreadMessageId(int firstUnreadMessageId);

        void saveText(String savedText);

        void saveTrustedMessages(List<PrivateAbstractMessage> trustedMessages);

        /**
         * Takes no callback parameter; its outcomes line up with the onRequestRelationship methods
         * of ChatDetailModelSubscriber.
         */
        void requestRelationship(Context context, int targetUserId);

        /**
         * The couple-invitation calls report through CoupleData listeners rather than the
         * subscriber.
         */
        void requestInviteCardInfo(Context context, int targetUserId, CoupleData.InvitationCardListener invitationCardListener);

        void requestUserPedant(Context context, int targetUserId);

        void receiptCpInvitation(Context context, int invitationId, int invitationStatus, CoupleData.InvitationReceiptListener receiptCompleteListener);

        /**
         * Pairs with onRequestAddAttentionSucceed on the subscriber. businessFrom is passed
         * through as a string.
         */
        void requestAddAttention(Context context, BaseUserEntity targetUser, String businessFrom);

        /**
         * Both family-notice requests pair with the onFamilyNotice methods on the subscriber.
         */
        void requestFamilyNotice(Context context);

        void requestFamilyNoticeChange(Context context, boolean isOpen);
    }

    /**
     * The view is typed to FragmentActivity through MVPFrameContract's generic view.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        String getInputText();

        ActivityResultLauncher<String[]> onProvideActivityResultLauncher();

        void onReceivedAnchorMessageIdAndUnreadCount(int anchorMessageId, int unReadCount);

        void onReceivedRequestMessagesFailed();

        /**
         * isFirstAppend separates the first fill from later appends. onReceivedMoreMessages uses
         * isLoadMore in the same way.
         */
        void onReceivedMessages(List<AbsConversationMessage> messages, boolean isFirstAppend);

        void onReceivedRequestMoreMessagesFailed();

        void onReceivedMoreMessages(List<AbsConversationMessage> messages, boolean isLoadMore);

        void onReceivedMessageInserted(PrivateAbstractMessage message, boolean newMessage);

        void onReceivedScrollToBottomInstructions();

        void onReceivedMessageDeleted(PrivateAbstractMessage message);

        void onReceivedScrollToMessageInstructions(int messageId);

        void onReceivedMessageStatusUpdated(PrivateAbstractMessage message);

        /**
         * Takes six booleans and two ints in a fixed order. Swapping arguments of the same type
         * still compiles, so callers must follow this order exactly.
         */
        void onReceivedLockStatusChanged(boolean black, boolean disturb, boolean messages, boolean show, boolean topChoice, int level, int type);

        void onReceivedFollowStatusChanged(boolean follow);

        void onReceivedIsOnline(boolean isOnline);

        void onReceivedGiftResourceStatusChanged(String giftId, String giftUrl, int animationId);

        /** 解禁或配置更新 */
        void onReceivedConfigurations(boolean isLock, boolean textshowTime);

        void onBlacklistedOrBeDisturbListed(boolean isBlacklist);

        /**
         * The view receives the work as a Runnable, so it decides whether and when that task runs.
         */
        void onReceivedPermissionCheck(Runnable task);

        void onReceivedSavedTextChanged(String savedText);

        void onReceivedOpenTextInputInstructions();

        void onReceivedTargetUserPendant(String pendant);

        /**
         * Besides the ids and user, it takes an isEffectiveHomeUser flag, a follow source and a
         * listener for panel item clicks.
         */
        void onReceivedOpenUserPanel(int userId, BaseUserEntity target, boolean isEffectiveHomeUser, FollowConfig.FollowSource followConfig, UserPanelDialog.UserPanelListener itemClickListener);

        void onReceivedOPenOpCard(CoupleInviteCardInfo cardInfo, CpInviteCardDialog.IActionListener invitationListener);

        void onReceivedCloseSoftKeyboardInput();

        void onReceivedTargetUserInformation(BaseUserEntity targetUser);

        void onReceivedSelfInformation(BaseUserEntity selfUser, String targetUserCpState);

        /**
         * stableY is a float position, given along with whether the bottom bar should show.
         */
        void onReceivedSoftKeyboardStatusChanged(float stableY, boolean isShowBottomBar);

        void onReceivedAnimationResourceDownloadSucceed();

        void onReceivedDestroyPopupAndAnimations();

        void onReceivedShowGiftAnimation(AbsLottieAnimationEntity giftAnimationEntity);

        void onReceivedBlockStatusChanged(boolean isBlock);

        void onReceivedCpRelationChanged(boolean isCp);

    }
}
